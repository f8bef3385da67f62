/*
 * A named thread that runs an Android Looper and executes posted runnables one at a time, in
 * order. run() creates the handler before opening readyLatch. post, postDelayed and cancel wait on
 * that latch, so a call made right after construction, or before start() when start is false,
 * blocks until the handler exists. Messages go to handleMessage, which subclasses override; the
 * alias methods only forward.
 */
package threading;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.concurrent.CountDownLatch;

public class LooperThread extends Thread {
    private volatile Handler handler = null;
    private CountDownLatch readyLatch = new CountDownLatch(1);
    private static int threadCount;
    /**
     * Numbered in construction order, starting at 0.
     */
    public final int threadId = threadCount++;
    private long lastPostTime;

    public LooperThread(String threadName) {
        this(threadName, true);
    }

    public LooperThread(String threadName, boolean start) {
        setName(threadName);
        if (start) {
            start();
        }
    }

    public void handleMessage(Message inputMessage) {

    }

    public void cancel(Runnable runnable) {
        try {
            readyLatch.await();
            // Removes only those posts of this runnable that have not run yet.
            handler.removeCallbacks(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean post(Runnable runnable) {
        lastPostTime = SystemClock.elapsedRealtime();
        return postDelayed(runnable, 0);
    }

    public boolean postDelayed(Runnable runnable, long delay) {
        try {
            readyLatch.await();
        } catch (InterruptedException e) {
            // Not posted: the handler may not exist yet. The interrupt is kept for the caller.
            Thread.currentThread().interrupt();
            return false;
        }
        // A delay of zero or less becomes a plain post. The result is false when the looper is
        // quitting.
        if (delay <= 0) {
            return handler.post(runnable);
        }
        return handler.postDelayed(runnable, delay);
    }

    /**
     * Other names that callers use for post, postDelayed and cancel.
     */
    public boolean postRunnable(Runnable runnable) {
        return post(runnable);
    }

    public boolean postRunnable(Runnable runnable, long delay) {
        return postDelayed(runnable, delay);
    }

    public void postRunnableDelayed(Runnable runnable, long delay) {
        postDelayed(runnable, delay);
    }

    public void execute(Runnable runnable) {
        post(runnable);
    }

    public void schedule(Runnable runnable, long delay) {
        postDelayed(runnable, delay);
    }

    public void cancelRunnable(Runnable runnable) {
        cancel(runnable);
    }

    public void quit2() {
        // Unlike post, this does not wait on the latch, so the loop must already have started.
        handler.getLooper().quit();
    }

    private boolean dispatchMessage(Message inputMessage) {
        handleMessage(inputMessage);
        return true;
    }

    @Override
    public void run() {
        Looper.prepare();
        LooperThread me = this;
        // The handler is assigned before the latch opens, and the field is volatile, so threads
        // released by the latch see it.
        handler = new Handler(Looper.myLooper(), msg -> me.dispatchMessage(msg));
        readyLatch.countDown();
        Looper.loop();
    }
}
