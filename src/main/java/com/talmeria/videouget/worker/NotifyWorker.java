/*
 * Background work that switches HeroModeManager on by calling activate(true) on the UI thread.
 * doWork only posts that call and reports success at once, without waiting for it to run.
 */
package com.talmeria.videouget.worker;

import hero.HeroModeManager;
import threading.AndroidUtilities;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class NotifyWorker extends Worker {

    public NotifyWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        AndroidUtilities.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HeroModeManager.getInstance().activate(true);
            }
        });
        return Result.success();
    }
}
