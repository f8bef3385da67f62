package app.index;

public class StringNode extends k_2<StringNode> {
    private final String value;

    public StringNode(String value, n_2 priority) {
        super(priority);
        this.value = value;
    }

    @Override
    protected k_2.b_2 A() {
        return k_2.b_2.String;
    }

    /**
     * Ordering uses the string value alone; priority is not compared here.
     */
    @Override
    protected int h(StringNode other) {
        return this.value.compareTo(other.value);
    }

    @Override
    public StringNode N(n_2 priority) {
        return new StringNode(this.value, priority);
    }

    /**
     * V1 hashes the raw value and V2 hashes the s8.l_2.j result; any other version throws. Under
     * V1, value "a" yields B(V1) followed by "string:a".
     */
    @Override
    public String Q(n_2.b_2 version) {
        String toHash;
        switch (version) {
            case V1:
                toHash = this.value;
                break;
            case V2:
                toHash = s8.l_2.j(this.value);
                break;
            default:
                throw new IllegalArgumentException("Invalid hash version for string node: " + version);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(B(version));
        sb.append("string:");
        sb.append(toHash);
        return sb.toString();
    }

    /**
     * Equality needs both the same value and the same o. hashCode sums the same two parts, so
     * equal nodes hash alike.
     */
    public boolean equals(Object other) {
        if (!(other instanceof StringNode)) {
            return false;
        }
        StringNode otherStringNode = (StringNode) other;
        if (!this.value.equals(otherStringNode.value) || !this.o.equals(otherStringNode.o)) {
            return false;
        }
        return true;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    public int hashCode() {
        return this.value.hashCode() + this.o.hashCode();
    }
}
