package xc;

import java.util.Map;

/**
 * Every method forwards its arguments unchanged to MapsKt__MapsJVMKt or Kotlin's MapsKt and returns
 * that result.
 */
public final class e0_2 {
    public static Map build(Map builder) {
        return MapsKt__MapsJVMKt.build(builder);
    }

    public static Map createMapBuilder() {
        return MapsKt__MapsJVMKt.createMapBuilder();
    }

    /**
     * Calculates the capacity of hashmap that would fit the expected amount of elements without any resizing.
     */
    public static int mapCapacity(int expectedSize) {
        // Example: 12 gives 17.
        return MapsKt__MapsJVMKt.mapCapacity(expectedSize);
    }

    public static Map emptyMap() {
        return kotlin.collections.MapsKt.emptyMap();
    }

    public static Object getValue(Map map, Object key) {
        return kotlin.collections.MapsKt.getValue(map, key);
    }

    public static Map plus(Map map, kotlin.Pair pair) {
        return kotlin.collections.MapsKt.plus(map, pair);
    }

    public static Map toMap(Iterable pairs) {
        return kotlin.collections.MapsKt.toMap(pairs);
    }

    public static Map toMap(Map map) {
        return kotlin.collections.MapsKt.toMap(map);
    }

    public static Map toMutableMap(Map map) {
        return kotlin.collections.MapsKt.toMutableMap(map);
    }
}
