package analyzer;

import threading.AndroidUtilities;

import com.google.gson.Gson;
import com.talmeria.videouget.analyze.dto.AnalyzeDTO;

import model.LinkError;

/**
 * Parses the engine JSON off the UI thread and posts the outcome back to it.
 */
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
        LinkError mLinkError = null;
        try {
            // Any parse failure leaves the result null, which ResultDelivery reports as UNKNOWN.
            mLinkError = LinkError.fromDto(new Gson().fromJson(this.content, AnalyzeDTO.class));
            if (mLinkError != null) {
                mLinkError.url = this.url;
                // Only results with formats are cached, so empty ones are analyzed again next
                // time.
                if (mLinkError.formats != null && mLinkError.formats.size() > 0) {
                    controller.analyzeCache.put(this.url, mLinkError);
                }
            }
        } catch (Throwable e) {
        }
        if (callback != null) {
            AndroidUtilities.runOnUiThread(new ResultDelivery(this, mLinkError));
        }
    }

}
