// Stand-in for Firebase Realtime Database's LeafNode (firebase-database is not served): a value and its priority.
package com.google.firebase.database.snapshot;

import java.util.Collections;
import java.util.Iterator;

public abstract class LeafNode<T extends LeafNode<T>> implements Node {
    public enum LeafType {
        /**
         * Only String leaves exist here, while the SDK's LeafType also has DeferredValue, Boolean
         * and Number, which sort before String.
         */
        String
    }

    protected final Node priority;

    protected LeafNode(Node priority) {
        this.priority = priority;
    }

    protected abstract LeafType getLeafType();

    protected abstract int compareLeafValues(T other);

    public abstract T updatePriority(Node priority);

    public abstract String getHashRepresentation(HashVersion version);

    public abstract Object getValue();

    /**
     * The priority part of a hash representation; empty when there is no priority.
     */
    protected String getPriorityHash(HashVersion version) {
        if (priority.isEmpty()) {
            return "";
        }
        return "priority:" + ((LeafNode<?>) priority).getHashRepresentation(version) + ":";
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public Node getPriority() {
        return priority;
    }

    @Override
    public Node getImmediateChild(ChildKey key) {
        return key.equals(ChildKey.getPriorityKey()) ? priority : EmptyNode.Empty();
    }

    @Override
    public Node updateImmediateChild(ChildKey key, Node node) {
        if (key.equals(ChildKey.getPriorityKey())) {
            return updatePriority(node);
        }
        if (node.isEmpty()) {
            return this;
        }
        return EmptyNode.Empty().updateImmediateChild(key, node).updateImmediateChild(ChildKey.getPriorityKey(), priority);
    }

    @Override
    public Iterator<NamedNode> iterator() {
        return Collections.emptyIterator();
    }

    /**
     * Leaves sort after the empty node and before nodes with children; leaves of one type by
     * value.
     */
    @SuppressWarnings("unchecked")
    @Override
    public int compareTo(Node other) {
        if (other.isEmpty()) {
            return 1;
        }
        if (!(other instanceof LeafNode)) {
            return -1;
        }
        LeafNode<?> leaf = (LeafNode<?>) other;
        if (getLeafType() != leaf.getLeafType()) {
            return getLeafType().compareTo(leaf.getLeafType());
        }
        return compareLeafValues((T) leaf);
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
