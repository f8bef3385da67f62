/*
 * A singleton OkHttp interceptor that hands the chain straight to OkHttp's ConnectInterceptor.
 */
package interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.internal.connection.ConnectInterceptor;
import okhttp3.internal.http.RealInterceptorChain;

public final class ChainInterceptor implements Interceptor {
    public static final ChainInterceptor INSTANCE = new ChainInterceptor();

    private ChainInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // This cast throws ClassCastException for any chain that is not OkHttp's own
        // RealInterceptorChain.
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        // Continue the chain with a copy that carries a freshly opened exchange.
        return ConnectInterceptor.INSTANCE.intercept(realChain);
    }
}
