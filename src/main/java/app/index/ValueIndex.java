/*
 * Orders child nodes by their own value, with the child key as tie-breaker, and is shared as a
 * single instance.
 */
package app.index;

import com.google.firebase.database.snapshot.ChildKey;
import com.google.firebase.database.snapshot.Index;
import com.google.firebase.database.snapshot.NamedNode;
import com.google.firebase.database.snapshot.Node;

public class ValueIndex extends Index {
    /**
     * Sole instance; equals and hashCode treat every ValueIndex alike.
     */
    private static final ValueIndex INSTANCE = new ValueIndex();

    private ValueIndex() {
    }

    public static ValueIndex getInstance() {
        return INSTANCE;
    }

    @Override
    public String getQueryDefinition() {
        return ".value";
    }

    @Override
    public boolean isDefinedOn(Node node) {
        // Any node can be ordered by value, so no node is excluded.
        return true;
    }

    public boolean equals(Object o) {
        return o instanceof ValueIndex;
    }

    @Override
    public NamedNode makePost(ChildKey name, Node node) {
        return new NamedNode(name, node);
    }

    @Override
    public NamedNode maxPost() {
        // Upper sentinel: the largest key paired with the maximum node sorts after every real
        // entry.
        return new NamedNode(ChildKey.getMaxKey(), Node.MAX_NODE);
    }

    public int hashCode() {
        return 4;
    }

    /**
     * Ties on getNode() fall back to getName(), so entries differ in order unless both parts compare
     * equal.
     */
    public int compare(NamedNode one, NamedNode two) {
        int indexCmp = one.getNode().compareTo(two.getNode());
        if (indexCmp != 0) {
            return indexCmp;
        }
        return one.getName().compareTo(two.getName());
    }

    public String toString() {
        return "ValueIndex";
    }
}
