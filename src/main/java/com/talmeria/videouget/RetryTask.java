/*
 * Retry action for the error dialog: starts analysing the callback's url again on the same
 * activity.
 */
package com.talmeria.videouget;

class RetryTask implements Runnable {
    final LinkCallback callback;

    RetryTask(LinkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.startDownload(callback.url);
    }
}
