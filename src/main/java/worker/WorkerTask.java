/*
 * Declares the single callback through which Worker2 hands shell output to the main thread.
 */
package worker;

/**
 * Receives what the shell of a {@link Worker2} prints, on the main thread, in the chunks in which
 * it arrives: a chunk may hold several lines or end inside one.
 */
public interface WorkerTask {
    void onOutput(String text);
}
