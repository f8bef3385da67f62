package xc;

import java.util.Map;

/**
 * Every method forwards its arguments unchanged to g0_2 or h0_2 and returns that result.
 */
public final class e0_2 extends j0_2 {
    public static Map b(Map builder) {
        return g0_2.b(builder);
    }

    public static Map c() {
        return g0_2.c();
    }

    /**
     * Calculates the capacity of hashmap that would fit the expected amount of elements without any resizing.
     */
    public static int d(int expectedSize) {
        // Example: 12 gives 17.
        return g0_2.d(expectedSize);
    }

    public static Map g() {
        return h0_2.g();
    }

    public static Object h(Map map, Object key) {
        return h0_2.h(map, key);
    }

    public static Map j(Map map, wc.k_2 pair) {
        return h0_2.j(map, pair);
    }

    public static Map l(Iterable pairs) {
        return h0_2.l(pairs);
    }

    public static Map n(Map map) {
        return h0_2.n(map);
    }

    public static Map o(Map map) {
        return h0_2.o(map);
    }
}
