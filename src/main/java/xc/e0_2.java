package xc;

import java.util.Map;

/**
 * Every method forwards its arguments unchanged to g0_2 or Kotlin's MapsKt and returns that result.
 */
public final class e0_2 {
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
        return kotlin.collections.MapsKt.emptyMap();
    }

    public static Object h(Map map, Object key) {
        return kotlin.collections.MapsKt.getValue(map, key);
    }

    public static Map j(Map map, kotlin.Pair pair) {
        return kotlin.collections.MapsKt.plus(map, pair);
    }

    public static Map l(Iterable pairs) {
        return kotlin.collections.MapsKt.toMap(pairs);
    }

    public static Map n(Map map) {
        return kotlin.collections.MapsKt.toMap(map);
    }

    public static Map o(Map map) {
        return kotlin.collections.MapsKt.toMutableMap(map);
    }
}
