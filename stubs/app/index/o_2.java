// Stand-in for Firebase Realtime Database's NodeUtilities (firebase-database is not served): JSON values to nodes.
package app.index;

import java.util.Map;

public final class o_2 {
    private o_2() {
    }

    /**
     * Null is the empty node, a String a leaf, a Map a node of children (key ".priority" sets the
     * priority). Other leaf types have no node class here.
     */
    public static n_2 a(Object value) {
        if (value == null) {
            return g_2.F();
        }
        if (value instanceof String) {
            return new StringNode((String) value, g_2.F());
        }
        if (value instanceof Map) {
            n_2 node = g_2.F();
            n_2 priority = g_2.F();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                b_2 key = b_2.fromString(String.valueOf(entry.getKey()));
                if (key.equals(b_2.n())) {
                    priority = a(entry.getValue());
                } else {
                    node = node.x(key, a(entry.getValue()));
                }
            }
            return node.M() ? node : node.x(b_2.n(), priority);
        }
        throw new IllegalArgumentException("Unsupported value: " + value.getClass().getName());
    }
}
