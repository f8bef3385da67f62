package com.talmeria.videouget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import com.talmeria.videouget.worker.NotifyWorker;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hero.HeroModeManager;

@RunWith(RobolectricTestRunner.class)
public class NotifyWorkerTest {

    // I16, I13: NotifyWorker, built and started as WorkManager does, succeeds and turns hero mode
    // on, with its notification. (WorkManager 2.7.1 itself cannot run here: it calls
    // BuildCompat.isAtLeastS, which androidx.core 1.3.2 lacks.)
    @Test
    public void notifyWorkerTurnsHeroModeOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(),
                new WorkerParameters.RuntimeExtras(), 1, Executors.newSingleThreadExecutor(), null,
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(context, NotifyWorker.class.getName(), params);
        assertEquals(ListenableWorker.Result.success(), worker.startWork().get(10, TimeUnit.SECONDS));
        assertEquals(0, HeroModeManager.getInstance().mode);
        AppHost.idle();
        assertEquals(1, HeroModeManager.getInstance().mode);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(100));
    }
}
