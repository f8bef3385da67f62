package rpc;

import i7.m_2;

import java.util.logging.Logger;

import lc.c_2;

public final class StubSupport {
    private static final Logger logger = Logger.getLogger(StubSupport.class.getName());
    static final c_2.c_3<StubType> stubTypeKey = c_2.c_3.b("internal-stub-type");
    /**
     * Read once at class load; Boolean.parseBoolean gives true only for "true", in any letter
     * case.
     */
    static boolean rejectRunnableEnv = !m_2.a(System.getenv("GRPC_CLIENT_CALL_REJECT_RUNNABLE")) && Boolean.parseBoolean(System.getenv("GRPC_CLIENT_CALL_REJECT_RUNNABLE"));

    /**
     * Holds only static members and is never instantiated.
     */
    private StubSupport() {
    }

    enum StubType {
        BLOCKING,
        FUTURE,
        ASYNC
    }
}
