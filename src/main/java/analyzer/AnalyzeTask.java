/*
 * Parses the engine's JSON output off the UI thread and hands the outcome to ResultDelivery on the
 * UI thread. The parsed result gets the request URL and is cached in the controller when it has
 * formats.
 */
package analyzer;

import threading.AndroidUtilities;

import com.google.gson.Gson;
import com.talmeria.videouget.analyze.dto.AnalyzeDTO;

import model.LinkError;

class AnalyzeTask implements Runnable {

    final AnalyzeController controller;
    final String content;
    final String url;
    final AnalyzeController.Callback callback;

    AnalyzeTask(AnalyzeController analyzeController, String analyzeContent, String url, AnalyzeController.Callback callback) {
        controller = analyzeController;
        content = analyzeContent;
        this.url = url;
        this.callback = callback;
    }

    public void run() {
        LinkError result = null;
        try {
            // Any parse or conversion failure leaves result null, which ResultDelivery reports as
            // UNKNOWN.
            result = LinkError.fromDto(new Gson().fromJson(this.content, AnalyzeDTO.class));
            if (result != null) {
                result.url = this.url;
                if (result.formats != null && result.formats.size() > 0) {
                    controller.analyzeCache.put(this.url, result);
                }
            }
        } catch (Throwable e) {
        }
        if (callback != null) {
            AndroidUtilities.runOnUiThread(new ResultDelivery(this, result));
        }
    }

}
