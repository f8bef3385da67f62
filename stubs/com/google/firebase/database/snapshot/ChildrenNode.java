// Stand-in for Firebase Realtime Database's ChildrenNode (firebase-database is not served): named children and a priority.
package com.google.firebase.database.snapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class ChildrenNode implements Node {
    static final ChildrenNode MAX = new ChildrenNode() {
        @Override
        public int compareTo(Node other) {
            return other == this ? 0 : 1;
        }

        @Override
        public String toString() {
            return "<Max Node>";
        }
    };

    private final TreeMap<ChildKey, Node> children;
    private final Node priority;

    ChildrenNode() {
        this(new TreeMap<>(), EmptyNode.Empty());
    }

    private ChildrenNode(TreeMap<ChildKey, Node> children, Node priority) {
        this.children = children;
        this.priority = priority;
    }

    @Override
    public boolean isEmpty() {
        return children.isEmpty();
    }

    @Override
    public Node getPriority() {
        return priority;
    }

    @Override
    public Node getImmediateChild(ChildKey key) {
        if (key.equals(ChildKey.getPriorityKey()) && !priority.isEmpty()) {
            return priority;
        }
        Node child = children.get(key);
        return child != null ? child : EmptyNode.Empty();
    }

    /**
     * A copy with the child replaced; an empty node removes it, and an empty result is the empty
     * node.
     */
    @Override
    public Node updateImmediateChild(ChildKey key, Node node) {
        if (key.equals(ChildKey.getPriorityKey())) {
            // Keeps an empty child map with the new priority, where Firebase's ChildrenNode gives
            // the empty node.
            return new ChildrenNode(children, node);
        }
        TreeMap<ChildKey, Node> copy = new TreeMap<>(children);
        if (node.isEmpty()) {
            copy.remove(key);
        } else {
            copy.put(key, node);
        }
        return copy.isEmpty() ? EmptyNode.Empty() : new ChildrenNode(copy, priority);
    }

    @Override
    public Iterator<NamedNode> iterator() {
        List<NamedNode> named = new ArrayList<>(children.size());
        for (Map.Entry<ChildKey, Node> entry : children.entrySet()) {
            named.add(new NamedNode(entry.getKey(), entry.getValue()));
        }
        return Collections.unmodifiableList(named).iterator();
    }

    /**
     * Nodes with children sort after leaves and the empty node, and among themselves all tie.
     */
    @Override
    public int compareTo(Node other) {
        if (other.isEmpty()) {
            return isEmpty() ? 0 : 1;
        }
        if (other == MAX) {
            return -1;
        }
        return other instanceof LeafNode ? 1 : 0;
    }

    @Override
    public String toString() {
        // Prints the raw child map, not the indented tree that Firebase's ChildrenNode prints.
        return children.toString();
    }
}
