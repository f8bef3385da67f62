/*
 * Returns a continuation's intercepted form when it is a ContinuationImpl that yields one, and
 * otherwise the continuation itself, so callers always get something to resume.
 */
package coroutines.intrinsics;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Intrinsics;

class InterceptedContinuations {
    public static <T> Continuation<T> intercept(Continuation<? super T> continuation) {
        Continuation<T> result = null;

        Intrinsics.checkNotNullParameter(continuation, "<this>");
        ContinuationImpl impl = (continuation instanceof ContinuationImpl) ? (ContinuationImpl) continuation : null;

        if (impl != null) {
            Continuation<Object> intercepted = impl.intercepted();

            if (intercepted != null) {
                result = (Continuation<T>) intercepted;
            }
        }

        // If intercepted() returns null, the original continuation is returned instead of null.
        return (result == null) ? (Continuation<T>) continuation : result;
    }
}
