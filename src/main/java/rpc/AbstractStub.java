package rpc;

import i7.i_2;

import java.util.concurrent.Executor;

import lc.b_2;
import lc.c_2;
import lc.d_2;

public abstract class AbstractStub<S extends AbstractStub<S>> {
    private final c_2 callOptions;
    private final d_2 channel;

    public interface StubFactory<T extends AbstractStub<T>> {
        T create(d_2 channel, c_2 callOptions);
    }

    protected abstract S create(d_2 channel, c_2 callOptions);

    /**
     * Both fields are final. Every with-method therefore returns a new stub and leaves this one
     * unchanged.
     */
    protected AbstractStub(d_2 channel, c_2 callOptions) {
        this.channel = i_2.o(channel, "channel");
        this.callOptions = i_2.o(callOptions, "callOptions");
    }

    public final c_2 getCallOptions() {
        return this.callOptions;
    }

    /**
     * The new stub is built through the subclass's create, on the same channel.
     */
    public final S withOption(b_2 option) {
        return create(this.channel, this.callOptions.l(option));
    }

    public final S withExecutor(Executor executor) {
        return create(this.channel, this.callOptions.n(executor));
    }
}
