/*
 * Base class for client stubs that hold a channel and a set of call options. The with methods
 * never change the current stub: each one builds new options from the current ones and passes them
 * to the subclass's create to make a new stub. The self type S lets those methods return the
 * concrete stub type.
 */
package rpc;

import com.google.common.base.Preconditions;

import java.util.concurrent.Executor;

import io.grpc.CallCredentials;
import io.grpc.CallOptions;
import io.grpc.Channel;

public abstract class AbstractStub<S extends AbstractStub<S>> {
    private final CallOptions callOptions;
    private final Channel channel;

    public interface StubFactory<T extends AbstractStub<T>> {
        T create(Channel channel, CallOptions callOptions);
    }

    protected abstract S create(Channel channel, CallOptions callOptions);

    protected AbstractStub(Channel channel, CallOptions callOptions) {
        // A null channel or null options throws NullPointerException with the argument's name as
        // its message.
        this.channel = Preconditions.checkNotNull(channel, "channel");
        this.callOptions = Preconditions.checkNotNull(callOptions, "callOptions");
    }

    public final CallOptions getCallOptions() {
        return this.callOptions;
    }

    public final S withCallCredentials(CallCredentials credentials) {
        // CallOptions.withCallCredentials returns a new options object, so the original stub keeps
        // its credentials.
        return create(this.channel, this.callOptions.withCallCredentials(credentials));
    }

    public final S withExecutor(Executor executor) {
        return create(this.channel, this.callOptions.withExecutor(executor));
    }
}
