// Stand-in for Firebase Realtime Database's NamedNode (firebase-database is not served): a child and its name.
package com.google.firebase.database.snapshot;

public final class NamedNode {
    private final ChildKey name;
    private final Node node;

    public NamedNode(ChildKey name, Node node) {
        this.name = name;
        this.node = node;
    }

    public ChildKey getName() {
        return name;
    }

    public Node getNode() {
        return node;
    }

    @Override
    public String toString() {
        return "NamedNode{name=" + name + ", node=" + node + '}';
    }
}
