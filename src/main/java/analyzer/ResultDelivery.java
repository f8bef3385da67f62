/*
 * Runs on the UI thread and turns an AnalyzeTask outcome into one callback: onResult when formats
 * exist, reportNoOptions when there are none, and UNKNOWN with a log entry when parsing produced
 * nothing.
 */
package analyzer;

import app.core.AppLogger;

import model.LinkError;
import model.LinkInfo;

class ResultDelivery implements Runnable {

    final AnalyzeTask task;
    final LinkError result;
    ResultDelivery(AnalyzeTask analyzeTask, LinkError result) {
        this.task = analyzeTask;
        this.result = result;
    }

    public void run() {
        if (result != null) {
            if (result.formats == null || result.formats.size() == 0) {
                task.controller.reportNoOptions(task.callback, task.url, result.extractor);
            } else {
                task.callback.onResult(result);
            }
            return;
        }
        task.callback.onError(LinkInfo.UNKNOWN);
        AppLogger.logError(
                3007, task.url,
                task.content,
                task.controller.getRecentLog());
    }

}
