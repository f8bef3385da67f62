/*
 * Sets up process-wide state when the app starts. onCreate stores the application context in four
 * static fields and records the screen density. initialize, called later, starts tracking
 * connectivity into networkInfo. The remaining static flags hold app lifecycle state for other
 * classes to read. The static helpers all use appContext, so they need onCreate to have run first.
 */
package com.talmeria.videouget;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import threading.AndroidUtilities;

/**
 * The Application. Its context is published under every name that the code uses.
 */
public class MyApp extends Application {

    /**
     * Volatile so that a value written on the main thread is seen by background threads.
     */
    public static volatile MyApp instance;
    public static volatile Context appContext;
    public static volatile Context context;
    public static volatile Context applicationContext;

    /**
     * The active network, kept current from connectivity broadcasts once initialize() ran.
     */
    public static volatile NetworkInfo networkInfo;

    // Written by MainActivity.
    public static volatile boolean paused;
    public static volatile boolean stopped;
    public static volatile boolean inBackground;
    public static volatile boolean overlayPermitted;
    public static volatile long backgroundSince;

    /**
     * initialize reads and writes this without locking, so calls to it must come from a single
     * thread.
     */
    private static boolean initialized;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = context = applicationContext = getApplicationContext();
        // Set before any activity is created, since Application.onCreate runs first.
        AndroidUtilities.density = getResources().getDisplayMetrics().density;
    }

    /**
     * Late set-up, run from MainActivity.onCreate; only the first call does anything.
     */
    @SuppressWarnings("deprecation")
    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        // Reads the state at once rather than waiting for the first broadcast.
        updateNetworkInfo();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNetworkInfo();
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The flags argument of registerReceiver exists from API 33, and older releases use the
        // two-argument form. The receiver is held only by the system, so it stays registered for
        // the life of the process.
        if (Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    @SuppressWarnings("deprecation")
    private static void updateNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = manager.getActiveNetworkInfo();
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkOnline() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getAppPackageName() {
        return appContext.getPackageName();
    }
}
