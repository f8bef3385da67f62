/*
 * Exposes Kotlin array helpers to Java callers. The plain methods take every argument, while the
 * $default methods rebuild calls that left out optional arguments, and their trailing Object is
 * never read.
 */
package xc;

import java.io.IOException;
import java.util.List;

/**
 * Static facade. Each method forwards its arguments unchanged to Kotlin's ArraysKt and returns that
 * result, so range checks, exceptions and results come from that class.
 */
public final class h_2 {
    public static List asList(Object[] array) {
        return kotlin.collections.ArraysKt.asList(array);
    }

    public static byte[] copyInto(byte[] source, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
        return kotlin.collections.ArraysKt.copyInto(source, destination, destinationOffset, startIndex, endIndex);
    }

    public static Object[] copyInto(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
        return kotlin.collections.ArraysKt.copyInto(source, destination, destinationOffset, startIndex, endIndex);
    }

    /**
     * Takes copyInto's arguments plus mask and unused; each set bit of mask takes Kotlin's default for
     * its argument instead. The other $default methods add the same pair.
     */
    public static byte[] copyInto$default(byte[] source, byte[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object unused) {
        // Bit 2 defaults destinationOffset to 0, bit 4 startIndex to 0 and bit 8 endIndex to
        // source.length; e.g. mask 12 with offset 3 copies all of source into destination from
        // index 3. Other bits are ignored.
        return kotlin.collections.ArraysKt.copyInto(source, destination, (mask & 2) != 0 ? 0 : destinationOffset, (mask & 4) != 0 ? 0 : startIndex, (mask & 8) != 0 ? source.length : endIndex);
    }

    public static Object[] copyInto$default(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object unused) {
        // Same bit layout and defaults as the byte version.
        return kotlin.collections.ArraysKt.copyInto(source, destination, (mask & 2) != 0 ? 0 : destinationOffset, (mask & 4) != 0 ? 0 : startIndex, (mask & 8) != 0 ? source.length : endIndex);
    }

    public static byte[] copyOfRange(byte[] array, int startIndex, int endIndex) {
        // endIndex is exclusive, so (2, 5) copies three elements.
        return kotlin.collections.ArraysKt.copyOfRange(array, startIndex, endIndex);
    }

    public static Object[] copyOfRange(Object[] array, int startIndex, int endIndex) {
        return kotlin.collections.ArraysKt.copyOfRange(array, startIndex, endIndex);
    }

    public static void fill(int[] array, int value, int fromIndex, int toIndex) {
        kotlin.collections.ArraysKt.fill(array, value, fromIndex, toIndex);
    }

    public static void fill(Object[] array, Object value, int fromIndex, int toIndex) {
        kotlin.collections.ArraysKt.fill(array, value, fromIndex, toIndex);
    }

    public static void fill$default(Object[] array, Object value, int fromIndex, int toIndex, int mask, Object unused) {
        // Bit 2 starts the fill at 0 and bit 4 ends it at array.length; mask 6 fills the whole
        // array with value.
        kotlin.collections.ArraysKt.fill(array, value, (mask & 2) != 0 ? 0 : fromIndex, (mask & 4) != 0 ? array.length : toIndex);
    }

    public static List filterNotNull(Object[] array) {
        return kotlin.collections.ArraysKt.filterNotNull(array);
    }

    public static kotlin.ranges.IntRange getIndices(Object[] array) {
        return kotlin.collections.ArraysKt.getIndices(array);
    }

    public static int getLastIndex(Object[] array) {
        // Kotlin's lastIndex is size minus one, so -1 for an empty array.
        return kotlin.collections.ArraysKt.getLastIndex(array);
    }

    public static String joinToString$default(Object[] array, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, kotlin.jvm.functions.Function1 transform, int mask, Object unused) throws IOException {
        // Bits 1 to 32 default separator to ", ", prefix and postfix to "", limit to -1, truncated
        // to "..." and transform to null; e.g. mask 63 on {"a", "b"} gives "a, b".
        return kotlin.collections.ArraysKt.joinToString(array, (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix, (mask & 4) != 0 ? "" : postfix, (mask & 8) != 0 ? -1 : limit, (mask & 16) != 0 ? "..." : truncated, (mask & 32) != 0 ? null : transform);
    }

    public static char single(char[] array) {
        // Throws when the array is empty or holds more than one element.
        return kotlin.collections.ArraysKt.single(array);
    }

    public static Object singleOrNull(Object[] array) {
        // Returns null in the cases where single would throw.
        return kotlin.collections.ArraysKt.singleOrNull(array);
    }

    public static List toList(Object[] array) {
        return kotlin.collections.ArraysKt.toList(array);
    }

    public static List toMutableList(Object[] array) {
        return kotlin.collections.ArraysKt.toMutableList(array);
    }
}
