package app.index;

import com.google.firebase.database.core.utilities.Utilities;
import com.google.firebase.database.snapshot.LeafNode;
import com.google.firebase.database.snapshot.Node;

public class StringNode extends LeafNode<StringNode> {
    private final String value;

    public StringNode(String value, Node priority) {
        super(priority);
        this.value = value;
    }

    @Override
    protected LeafType getLeafType() {
        return LeafType.String;
    }

    /**
     * Ordering uses the string value alone; priority is not compared here.
     */
    @Override
    protected int compareLeafValues(StringNode other) {
        return this.value.compareTo(other.value);
    }

    @Override
    public StringNode updatePriority(Node priority) {
        return new StringNode(this.value, priority);
    }

    /**
     * V1 hashes the raw value and V2 hashes the Utilities.stringHashV2Representation result; any
     * other version throws. Under V1, value "a" yields getPriorityHash(V1) followed by "string:a".
     */
    @Override
    public String getHashRepresentation(HashVersion version) {
        String toHash;
        switch (version) {
            case V1:
                toHash = this.value;
                break;
            case V2:
                toHash = Utilities.stringHashV2Representation(this.value);
                break;
            default:
                throw new IllegalArgumentException("Invalid hash version for string node: " + version);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(getPriorityHash(version));
        sb.append("string:");
        sb.append(toHash);
        return sb.toString();
    }

    /**
     * Equality needs both the same value and the same priority. hashCode sums the same two parts, so
     * equal nodes hash alike.
     */
    public boolean equals(Object other) {
        if (!(other instanceof StringNode)) {
            return false;
        }
        StringNode otherStringNode = (StringNode) other;
        if (!this.value.equals(otherStringNode.value) || !this.priority.equals(otherStringNode.priority)) {
            return false;
        }
        return true;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    public int hashCode() {
        return this.value.hashCode() + this.priority.hashCode();
    }
}
