/*
 * Public entry point that exposes continuation interception and the suspension marker by
 * delegating to package-private superclasses.
 */
package coroutines.intrinsics;

import kotlin.coroutines.Continuation;

public final class CoroutineIntrinsics extends CoroutineIntrinsicsBase {
    public static Continuation intercept(Continuation continuation) {
        return InterceptedContinuations.intercept(continuation);
    }

    public static Object getSuspendedMarker() {
        return CoroutineIntrinsicsBase.getSuspendedMarker();
    }
}
