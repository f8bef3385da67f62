/*
 * A WebView subclass that sets its own clients and settings when built and attaches fixed privacy
 * headers to URLs loaded through loadUrl. Its clients call the notify methods, which pass
 * progress, icon and title on to a BrowserDelegate. The stopped flag gates that relay: stopLoading
 * sets it, loadUrl and reload clear it, and destroy stops loading before tearing the view down.
 */
package browser2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;

public class BrowserWebView extends WebView {
    /**
     * Receives the relayed callbacks; it must be set before a page starts reporting, since each
     * notify method calls it directly.
     */
    private BrowserDelegate browserDelegate;
    /**
     * While true, the notify methods drop callbacks; it is set by stopLoading or setStopped(true)
     * and cleared when a load or reload starts.
     */
    private boolean stopped;

    /**
     * Only onProgress must be implemented; the icon and title callbacks do nothing unless
     * overridden.
     */
    public static abstract class BrowserDelegate {
        public abstract void onProgress(int progress);

        public void onIcon(Bitmap bitmap) {
        }

        public void onTitle(String title) {
        }
    }

    public BrowserWebView(Context context) {
        super(context);
        init();
    }

    private synchronized void init() {
        setWebViewClient(new BrowserWebViewClient(this));
        setWebChromeClient(new HistoryChromeClient(this));
        WebSettings settings = getSettings();
        settings.setSafeBrowsingEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setJavaScriptEnabled(true);
        // CookieManager.getInstance() is process-wide, so this turns off cookie acceptance for
        // every WebView in the app, not only this one.
        CookieManager.getInstance().setAcceptCookie(false);
    }

    /**
     * Builds a new map on each call, so loadUrl always sends the same three header values and no
     * caller shares a map.
     */
    private synchronized HashMap<String, String> getRequestHeaders() {
        HashMap<String, String> headers;
        headers = new HashMap();
        headers.put("DNT", "1");
        headers.put("Sec-GPC", "1");
        headers.put("X-Requested-With", "com.duckduckgo.mobile.android");
        return headers;
    }

    public synchronized void notifyIcon(Bitmap icon) {
        if (!this.stopped) {
            this.browserDelegate.onIcon(icon);
        }
    }

    public synchronized void notifyProgress(int progress) {
        if (!this.stopped) {
            this.browserDelegate.onProgress(progress);
        }
    }

    public synchronized void notifyTitle(String title) {
        if (!this.stopped) {
            this.browserDelegate.onTitle(title);
        }
    }

    @Override
    public synchronized void destroy() {
        // Stopping first also sets stopped, so callbacks that arrive during teardown do not reach
        // the delegate.
        stopLoading();
        onPause();
        clearHistory();
        setVisibility(View.GONE);
        removeAllViews();
        super.destroy();
    }

    @Override
    public synchronized void loadUrl(String url) {
        this.stopped = false;
        // Clearing stopped first lets this load's callbacks reach the delegate; only loads started
        // here carry the extra headers.
        super.loadUrl(url, getRequestHeaders());
    }

    @Override
    public synchronized void reload() {
        this.stopped = false;
        super.reload();
    }

    public void setBrowserDelegate(BrowserDelegate browserDelegate) {
        this.browserDelegate = browserDelegate;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    @Override
    public synchronized void stopLoading() {
        this.stopped = true;
        super.stopLoading();
    }
}
