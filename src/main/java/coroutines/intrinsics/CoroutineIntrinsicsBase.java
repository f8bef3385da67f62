/*
 * Supplies the Kotlin COROUTINE_SUSPENDED singleton, which suspending calls return to signal that
 * they suspended.
 */
package coroutines.intrinsics;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

class CoroutineIntrinsicsBase extends InterceptedContinuations {
    public static Object getSuspendedMarker() {
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
