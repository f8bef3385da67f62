/*
 * Steers WebView navigation: http and https loads go ahead inside the view, every other scheme is
 * consumed, and URL changes made by script are reported through the browser view's progress
 * callback.
 */
package browser2;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps web pages inside the browser and drops links to other schemes (intent:, market:, ...),
 * so they show no error page.
 */
public class BrowserWebViewClient extends WebViewClient {
    /**
     * The browser view whose notifyProgress is called on each history update.
     */
    private final BrowserWebView webView;

    public BrowserWebViewClient(BrowserWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String scheme = request.getUrl().getScheme();
        // false lets the WebView load http(s) itself; true swallows everything else.
        return !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme);
    }

    /**
     * A page that changes its URL without loading (history.pushState) sends no progress, so the
     * current progress is reported again and the browser sees the new URL.
     */
    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        webView.notifyProgress(webView.getProgress());
    }
}
