/*
 * Kotlin map helpers for the JVM: building a map through a MapBuilder, sizing a HashMap for an
 * expected count, and making one-entry maps from a pair or from a map's first entry.
 */
package xc;

import java.util.Collections;
import java.util.Map;

class MapsKt__MapsJVMKt extends MapsKt__MapWithDefaultKt {
    public static <K, V> Map<K, V> build(Map<K, V> builder) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(builder, "builder");
        // builder must be a yc.d_2, or the cast throws ClassCastException.
        return ((kotlin.collections.builders.MapBuilder<K, V>) builder).build();
    }

    public static <K, V> Map<K, V> createMapBuilder() {
        // Gives a mutable map to fill; build() then finishes it into the result map.
        return new kotlin.collections.builders.MapBuilder<>();
    }

    /**
     * Calculates the capacity of hashmap that would fit the expected amount of elements without any resizing.
     */
    public static int mapCapacity(int expectedSize) {
        // Examples: -1 stays -1, 2 gives 3, 12 gives (int)(16 + 1) = 17, and 2^30 or more gives
        // Integer.MAX_VALUE.
        int size;
        // 0.75 is HashMap's default load factor, so expectedSize entries stay under the resize
        // threshold.
        if (expectedSize < 0)
            size = expectedSize;
        else if (expectedSize < 3)
            size = expectedSize + 1;
        else if (expectedSize < 1073741824)
            size = (int) ((float) expectedSize / 0.75F + 1.0F);
        else
            size = Integer.MAX_VALUE;
        return size;
    }

    public static final <K, V> Map<K, V> mapOf(kotlin.Pair<? extends K, ? extends V> pair) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(pair, "pair");
        // Collections.singletonMap returns an immutable one-entry map.
        Map<K, V> singletonMap = Collections.singletonMap(pair.getFirst(), pair.getSecond());
        // Kotlin's check that the Java call returned non-null; singletonMap never returns null, so
        // the check always passes.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(singletonMap, "singletonMap(pair.first, pair.second)");
        return singletonMap;
    }

    public static final <K, V> Map<K, V> toSingletonMap(Map<? extends K, ? extends V> map) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(map, "<this>");
        // Copies only the first entry. An empty map makes next() throw NoSuchElementException.
        Map.Entry<? extends K, ? extends V> entry = map.entrySet().iterator().next();
        // The result is a new immutable one-entry map; later changes to the source map do not
        // reach it.
        return Collections.singletonMap(entry.getKey(), entry.getValue());
    }
}
