// Stand-in for Firebase Realtime Database's Node (firebase-database is not served): a snapshot tree.
package com.google.firebase.database.snapshot;

public interface Node extends Comparable<Node>, Iterable<NamedNode> {
    /**
     * Sorts after every other node.
     */
    Node MAX_NODE = ChildrenNode.MAX;

    enum HashVersion {
        V1,
        V2
    }

    boolean isEmpty();

    Node getPriority();

    Node getImmediateChild(ChildKey key);

    Node updateImmediateChild(ChildKey key, Node node);
}
