/*
 * Delivers the outcome of analysing one URL back to MainActivity. On a result it hides the
 * floating button and shows a DownloadDialog built from the result. On an error it shows
 * AnalyzeController's error dialog, whose retry action is a RetryTask that analyses the same url
 * again.
 */
package com.talmeria.videouget;

import app.download.DownloadDialog;

import analyzer.AnalyzeController;

import model.LinkInfo;
import model.LinkError;

/**
 * Callback for link analysis results.
 */
class LinkCallback implements AnalyzeController.Callback {
    final MainActivity activity;
    final String url;

    LinkCallback(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onResult(LinkError result) {
        // Showing a dialog on a finishing or destroyed activity can throw, so a late result is
        // dropped.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.setFloatingButtonVisible(false, true);
        activity.showDialog(new DownloadDialog(activity, result));
    }

    @Override
    public void onError(LinkInfo info) {
        // As in onResult: no dialog on an activity that is finishing or already destroyed.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.setFloatingButtonVisible(false, true);
        AnalyzeController.getInstance().showErrorDialog(activity, info, new RetryTask(this));
    }

    @Override
    public void onReplaced() {
        // Only hides the floating button, with no finishing check.
        activity.setFloatingButtonVisible(false, true);
    }
}
