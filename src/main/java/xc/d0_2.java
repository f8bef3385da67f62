package xc;

import java.util.Map;

/**
 * f0_2.a calls h instead of get for maps of this type.
 */
interface d0_2<K, V> extends Map<K, V>, kotlin.jvm.internal.markers.KMappedMarker {
    V h(K key);
}
