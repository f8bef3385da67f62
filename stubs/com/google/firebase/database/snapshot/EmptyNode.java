// Stand-in for Firebase Realtime Database's EmptyNode (firebase-database is not served): the node with nothing in it.
package com.google.firebase.database.snapshot;

import java.util.Collections;
import java.util.Iterator;

public final class EmptyNode implements Node {
    private static final EmptyNode EMPTY = new EmptyNode();

    private EmptyNode() {
    }

    public static EmptyNode Empty() {
        return EMPTY;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public Node getPriority() {
        return this;
    }

    @Override
    public Node getImmediateChild(ChildKey key) {
        return this;
    }

    @Override
    public Node updateImmediateChild(ChildKey key, Node node) {
        if (node.isEmpty() || key.equals(ChildKey.getPriorityKey())) {
            return this;
        }
        return new ChildrenNode().updateImmediateChild(key, node);
    }

    @Override
    public Iterator<NamedNode> iterator() {
        return Collections.emptyIterator();
    }

    @Override
    public int compareTo(Node other) {
        return other.isEmpty() ? 0 : -1;
    }

    @Override
    public String toString() {
        return "<Empty Node>";
    }
}
