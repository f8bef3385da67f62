package xc;

import java.util.Map;

/**
 * MapsKt__MapWithDefaultKt.getOrImplicitDefaultNullable calls getOrImplicitDefault instead of get
 * for maps of this type.
 */
interface d0_2<K, V> extends Map<K, V>, kotlin.jvm.internal.markers.KMappedMarker {
    V getOrImplicitDefault(K key);
}
