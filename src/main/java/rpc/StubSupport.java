/*
 * Holds a CallOptions key that records a stub's kind and a flag read from the environment once,
 * when the class loads.
 */
package rpc;

import com.google.common.base.Strings;

import java.util.logging.Logger;

import io.grpc.CallOptions;

public final class StubSupport {
    private static final Logger logger = Logger.getLogger(StubSupport.class.getName());
    static final CallOptions.Key<StubType> stubTypeKey = CallOptions.Key.create("internal-stub-type");
    /**
     * True only when the variable is set, non-empty and equal to "true" ignoring case, because
     * Boolean.parseBoolean returns false for any other text.
     */
    static boolean rejectRunnableEnv = !Strings.isNullOrEmpty(System.getenv("GRPC_CLIENT_CALL_REJECT_RUNNABLE")) && Boolean.parseBoolean(System.getenv("GRPC_CLIENT_CALL_REJECT_RUNNABLE"));

    private StubSupport() {
    }

    enum StubType {
        BLOCKING,
        FUTURE,
        ASYNC
    }
}
