/*
 * Looks up a map value while telling a key stored with null apart from a key that is absent.
 */
package xc;

import java.util.Map;
import java.util.NoSuchElementException;

class MapsKt__MapWithDefaultKt {
    /**
     * Returns null only for a key stored with a null value. An absent key throws
     * NoSuchElementException. d0_2 maps answer through getOrImplicitDefault instead.
     */
    @SuppressWarnings({"ReplaceNullCheck", "unchecked"})
    public static final <K, V> V getOrImplicitDefaultNullable(Map<K, ? extends V> map, K key) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(map, "<this>");
        if (map instanceof d0_2) {
            return (V) ((d0_2) map).getOrImplicitDefault(key);
        }
        V value = map.get(key);
        // containsKey runs only after get returns null, since get returns null in both cases.
        if (value == null && !map.containsKey(key))
            throw new NoSuchElementException("Key " + key + " is missing in the map.");
        return value;
    }
}
