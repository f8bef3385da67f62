package xc;

import java.io.IOException;
import java.util.List;

/**
 * Static facade. Each method forwards its arguments unchanged to k_2 or l_2 and returns that
 * result, so range checks, exceptions and results come from those classes.
 */
public final class h_2 extends l_2 {
    public static List b(Object[] array) {
        return k_2.b(array);
    }

    public static byte[] c(byte[] source, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
        return k_2.c(source, destination, destinationOffset, startIndex, endIndex);
    }

    public static Object[] d(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
        return k_2.d(source, destination, destinationOffset, startIndex, endIndex);
    }

    /**
     * Takes c's arguments plus mask and unused, which are passed through as given. f, k and u add
     * the same pair.
     */
    public static byte[] e(byte[] source, byte[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object unused) {
        return k_2.e(source, destination, destinationOffset, startIndex, endIndex, mask, unused);
    }

    public static Object[] f(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object unused) {
        return k_2.f(source, destination, destinationOffset, startIndex, endIndex, mask, unused);
    }

    public static byte[] g(byte[] array, int startIndex, int endIndex) {
        return k_2.g(array, startIndex, endIndex);
    }

    public static Object[] h(Object[] array, int startIndex, int endIndex) {
        return k_2.h(array, startIndex, endIndex);
    }

    public static void i(int[] array, int value, int fromIndex, int toIndex) {
        k_2.i(array, value, fromIndex, toIndex);
    }

    public static void j(Object[] array, Object value, int fromIndex, int toIndex) {
        k_2.j(array, value, fromIndex, toIndex);
    }

    public static void k(Object[] array, Object value, int fromIndex, int toIndex, int mask, Object unused) {
        k_2.k(array, value, fromIndex, toIndex, mask, unused);
    }

    public static List n(Object[] array) {
        return l_2.n(array);
    }

    public static nd.c_2 p(Object[] array) {
        return l_2.p(array);
    }

    public static int q(Object[] array) {
        return l_2.q(array);
    }

    public static String u(Object[] array, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, id.l_2 transform, int mask, Object unused) throws IOException {
        return l_2.u(array, separator, prefix, postfix, limit, truncated, transform, mask, unused);
    }

    public static char v(char[] array) {
        return l_2.v(array);
    }

    public static Object w(Object[] array) {
        return l_2.w(array);
    }

    public static List y(Object[] array) {
        return l_2.y(array);
    }

    public static List z(Object[] array) {
        return l_2.z(array);
    }
}
