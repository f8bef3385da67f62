/*
 * A chrome client that relays progress, icon and title events to its BrowserWebView and records
 * each titled page in browser history. Recording runs on a database queue. It either inserts a new
 * row for an unseen URL or refreshes every existing row for that URL.
 */
package browser2;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.core.DatabaseHolder;
import app.history.BrowserHistory;
import app.history.BrowserHistoryDao;
import threading.MiscUtils;

import java.util.Date;

public class HistoryChromeClient extends WebChromeClient {
    private BrowserHistoryDao historyDao;
    private final BrowserWebView webView;

    public HistoryChromeClient(BrowserWebView webView) {
        this.webView = webView;
        historyDao = DatabaseHolder.getInstance().getBrowserHistoryDao();
    }

    /**
     * The work is handed to MiscUtils.dbQueue rather than run inline. With no row for the URL, it
     * inserts one with created and updated times set at insertion. Otherwise each matching row
     * gets the new title and a fresh update time, so duplicate rows stay in step.
     */
    private void recordVisit(String url, String title) {
        MiscUtils.dbQueue.execute(new Runnable() {
            @Override
            public void run() {
                BrowserHistory[] entries = historyDao.findByUrl(url);
                if (entries.length == 0) {
                    BrowserHistory history = new BrowserHistory();
                    history.gmtCreate = new Date().getTime();
                    history.gmtUpdate = new Date().getTime();
                    history.url = url;
                    history.title = title;
                    historyDao.insert(history);
                    return;
                }
                for (BrowserHistory history : entries) {
                    history.gmtUpdate = new Date().getTime();
                    history.title = title;
                    historyDao.update(history);
                }
            }
        });
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        this.webView.notifyProgress(progress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        this.webView.notifyIcon(icon);
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        this.webView.notifyTitle(title);
        // A visit is recorded whenever a title arrives, keyed by the view's current URL, so a page
        // that reports several titles updates its row each time.
        recordVisit(view.getUrl(), title);
    }
}
