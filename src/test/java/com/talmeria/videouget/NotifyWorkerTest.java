/*
 * Runs NotifyWorker through a real WorkManager inside the launched app and checks its effects.
 * These are the work's final state, the HeroModeManager singleton's mode set to 1, and a
 * notification under id 100 on the "Message" channel.
 */
package com.talmeria.videouget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.startup.InitializationProvider;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.talmeria.videouget.worker.NotifyWorker;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hero.HeroModeManager;

@RunWith(RobolectricTestRunner.class)
public class NotifyWorkerTest {

    // WorkManager runs NotifyWorker in the started app: hero mode on, its notification, the work done
    @Test
    public void notifyWorkerTurnsHeroModeOn() throws Exception {
        // At process start the system creates the manifest's providers (WorkManager's start-up one among them);
        // Robolectric leaves that to the test.
        Robolectric.buildContentProvider(InitializationProvider.class).create();
        MainActivity activity = AppHost.launch(null);
        // The application context gets the WorkManager instance that the initialization provider
        // just set up.
        WorkManager work = WorkManager.getInstance(activity.getApplication());
        OneTimeWorkRequest request = OneTimeWorkRequest.from(NotifyWorker.class);
        work.enqueue(request);
        WorkInfo info = null;
        // Polls up to 200 times. Each round is a 50 ms sleep for the worker's thread, then a main
        // looper idle, then a fresh read of the work info with a 5 s limit. It stops once the work
        // has succeeded and the mode reads 1.
        for (int i = 0; i < 200 && (info == null || info.getState() != WorkInfo.State.SUCCEEDED
                || HeroModeManager.getInstance().mode != 1); i++) {
            Thread.sleep(50);
            AppHost.idle();
            info = work.getWorkInfoById(request.getId()).get(5, TimeUnit.SECONDS);
        }
        // If the loop ran out, info holds the last state read, so this assertion reports how far
        // the work got.
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        assertEquals(1, HeroModeManager.getInstance().mode);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(100);
        assertNotNull(notification);
        assertEquals("Message", notification.getChannelId());
    }
}
