package xc;

import java.util.Map;
import java.util.NoSuchElementException;

class f0_2 {
    /**
     * Returns null only for a key stored with a null value. An absent key throws
     * NoSuchElementException. d0_2 maps answer through h instead.
     */
    @SuppressWarnings({"ReplaceNullCheck", "unchecked"})
    public static final <K, V> V a(Map<K, ? extends V> map, K key) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(map, "<this>");
        if (map instanceof d0_2) {
            return (V) ((d0_2) map).h(key);
        }
        V value = map.get(key);
        if (value == null && !map.containsKey(key))
            throw new NoSuchElementException("Key " + key + " is missing in the map.");
        return value;
    }
}
