// Stand-in for Firebase Realtime Database's NodeUtilities (firebase-database is not served): JSON values to nodes.
package com.google.firebase.database.snapshot;

import app.index.StringNode;

import java.util.Map;

public final class NodeUtilities {
    private NodeUtilities() {
    }

    /**
     * Null is the empty node, a String a leaf, a Map a node of children (key ".priority" sets the
     * priority). Other leaf types have no node class here.
     */
    public static Node NodeFromJSON(Object value) {
        if (value == null) {
            return EmptyNode.Empty();
        }
        if (value instanceof String) {
            return new StringNode((String) value, EmptyNode.Empty());
        }
        if (value instanceof Map) {
            Node node = EmptyNode.Empty();
            Node priority = EmptyNode.Empty();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                ChildKey key = ChildKey.fromString(String.valueOf(entry.getKey()));
                if (key.equals(ChildKey.getPriorityKey())) {
                    priority = NodeFromJSON(entry.getValue());
                } else {
                    node = node.updateImmediateChild(key, NodeFromJSON(entry.getValue()));
                }
            }
            return node.isEmpty() ? node : node.updateImmediateChild(ChildKey.getPriorityKey(), priority);
        }
        // Boolean, number and List values end here with IllegalArgumentException, while the SDK
        // turns them into nodes.
        throw new IllegalArgumentException("Unsupported value: " + value.getClass().getName());
    }
}
