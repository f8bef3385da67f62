/*
 * Shows a web page with a URL bar, a download button and a floating button that reflects analysis
 * of the page URL. When the web view reports progress on a new URL, onUrlChanged stores it and
 * starts a background analysis through analyzeUrl. analyzeUrl clears the stored outcome, sets the
 * floating button's status and asks AnalyzeController for a result. Its callbacks keep either
 * analysisResult or analysisError. Tapping the floating button runs showAnalysis, which shows a
 * dialog for the stored outcome, or queues the tap in pendingReload while loading is true.
 * NotificationCenter events, registered in onFragmentCreate and removed in onFragmentDestroy, can
 * load new input, reanalyze, switch the search engine or redraw the download badge.
 */
package browser;

import threading.AndroidUtilities;
import threading.NotificationCenter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.ActionBarView;
import com.talmeria.videouget.skeleton.BaseFragment;
import com.talmeria.videouget.skeleton.SearchToolbar;

import widgets.LineProgressView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.core.AppLogger;
import app.core.AppPrefs;
import app.core.LocaleUtils;
import app.core.ThemeColors;

import app.download.DownloadDialog;
import app.download.DownloadManager2;

import app.download3.DownloadFragment;

import app.zalbero.ZalbeRo;

import app.ui.drawable.ArrowMenuDrawable;

import app.util.AppDefaults;
import layout.LayoutParamsFactory;

import analyzer.AnalyzeController;
import analyzer.SiteUrls;
import model.LinkError;
import model.LinkInfo;

import hero.HeroModeManager;

import browser2.BrowserWebView;

import ui.search.SearchBarView;

public class BrowserFragment extends BaseFragment implements NotificationCenter.EventListener{

    private SearchBarView urlBar;
    private BrowserWebView webView;
    private ImageView downloadButton;
    private String initialUrl;
    /**
     * Last progress value reported by the web view; a drop below it marks a new load and resets
     * the bar.
     */
    private int progress;
    private ZalbeRo floatingButton;
    /**
     * Outcome of a failed or disabled analysis; showAnalysis opens an error dialog with a retry
     * for it.
     */
    private LinkInfo analysisError;
    /**
     * Outcome of a successful analysis; showAnalysis opens a DownloadDialog for it, ahead of
     * analysisError.
     */
    private LinkError analysisResult;
    /**
     * Set when a tap comes in during loading or an analysis starts with updateLoading; onError or
     * onResult clears it and calls showAnalysis once.
     */
    private boolean pendingReload;
    private boolean loading;
    /**
     * Last non-empty URL taken from the web view; it is the target of every analysis.
     */
    private String currentUrl;
    /**
     * Gives loadInput its homeUrl and searchUrl; it is reloaded on SEARCH_ENGINE_CHANGED.
     */
    private AppDefaults.SearchEngine searchEngine;
    private LineProgressView progressBar;

    /**
     * A null or empty argument leaves initialUrl null, so createView's loadInput opens the search
     * engine's home page.
     */
    public BrowserFragment(String initialUrl) {
        if (!TextUtils.isEmpty(initialUrl)) {
            this.initialUrl = initialUrl;
        }
    }

    private void setupActionBar(Context context) {
        urlBar = new SearchBarView(context);
        // Spans the width between 56 on the left and 88 on the right, leaving room for the back
        // arrow, the download button and the overflow menu.
        actionBar.addView(urlBar, LayoutParamsFactory.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                36, Gravity.TOP | Gravity.LEFT, 56, 0, 88, 0));
        ((FrameLayout.LayoutParams)urlBar.getLayoutParams()).topMargin =
                (ActionBarView.getCurrentActionBarHeight() - AndroidUtilities.dp(36)) / 2 + AndroidUtilities.statusBarHeight;
        // Opens SearchFragment in place with the current page URL as its pending query, so the
        // search field starts with that URL.
        urlBar.setOnClickListener(this::onUrlBarClick);
        // The badge is drawn after super.onDraw so it sits over the icon; DOWNLOAD_STATE_CHANGED
        // invalidates this view to redraw it.
        downloadButton = new ImageView(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                DownloadManager2.getInstance().drawTopBadge(this, canvas);
            }
        };
        downloadButton.setScaleType(ImageView.ScaleType.CENTER);
        downloadButton.setImageResource(R.drawable.ic_download_btn);
        // MULTIPLY tints the icon with the theme's action bar icon color.
        downloadButton.setColorFilter(new PorterDuffColorFilter(ThemeColors.getColor("actionBarDefaultIcon"), PorterDuff.Mode.MULTIPLY));
        downloadButton.setBackground(ThemeColors.createSelector(ThemeColors.getColor("actionBarDefaultSelector")));
        // The top margin set below centers the 48-high button in the bar under the status bar;
        // with a 168 px bar and dp(48) of 144 px it is 12 px plus the status bar height.
        actionBar.addView(downloadButton, LayoutParamsFactory.createFrame(48, 48,
                Gravity.TOP | Gravity.RIGHT, 0, 0, 38, 0));
        ((FrameLayout.LayoutParams)downloadButton.getLayoutParams()).topMargin =
                (ActionBarView.getCurrentActionBarHeight() - AndroidUtilities.dp(48)) / 2 + AndroidUtilities.statusBarHeight;
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentFragment(new DownloadFragment());
            }
        });

        actionBar.setBackButtonDrawable(new ArrowMenuDrawable(true));
        // The ids 2 and 3 of these sub-items are the cases matched in the click handler below; id
        // -1 closes the fragment.
        SearchToolbar more = actionBar.getMenu().addItem(0, R.drawable.ic_more_vertical);
        more.addSubItem(2, R.drawable.ic_refresh, LocaleUtils.getString(R.string.BrowserReload));
        more.addSubItem(3, R.drawable.ic_browser_forward, LocaleUtils.getString(R.string.BrowserForward));


        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                switch (id) {
                    case -1:
                        finishFragment();
                        break;
                    case 2: {
                        webView.reload();
                        break;
                    }
                    case 3: {
                        webView.goForward();
                        break;
                    }
                }
            }
        });
    }

    private void onUrlBarClick(View view) {
        presentFragment(new SearchFragment(true, webView.getUrl()), false, true);
    }

    private void loadSearchEngine() {
        // The stored preference string is mapped to a SearchEngine; loadInput relies on the result
        // being set.
        searchEngine = AppDefaults.getSearchEngine(AppPrefs.getString2("search_engine"));
    }

    private void showAnalysis()
    {
        // The tap is only remembered here; when the running analysis calls back with pendingReload
        // set, it calls showAnalysis again with loading false.
        if (loading) {
            pendingReload = true;
            floatingButton.setStatus(4);
            return;
        }

        // No dialog is shown once the activity is gone or finishing.
        if(getParentActivity() == null || getParentActivity().isFinishing()) return;

        // A stored analysisResult takes precedence over analysisError; with neither stored, a fresh analysis
        // is started and its result is shown when it finishes.
        if(analysisResult != null) {
            DownloadDialog alert = new DownloadDialog(getParentActivity(), analysisResult);
            showDialog(alert);
        }
        else if(analysisError != null) {
            AnalyzeController.getInstance().showErrorDialog(getParentActivity(), analysisError, new Runnable() {
                @Override
                public void run() {
                    // The retry runs a forced analysis that shows its outcome as soon as it
                    // arrives.
                    analyzeUrl(true, true);
                }
            });
        }
        else if(!HeroModeManager.getInstance().shouldSkip())
            analyzeUrl(true, true);
    }

    private void loadInput(String text)
    {
        String url = text;

        if(TextUtils.isEmpty(url))
        {
            webView.loadUrl(searchEngine.homeUrl);
            return;
        }
        else if (AndroidUtilities.isUrl(url))
        {
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "https://" + url;
        }
        else
        {
            // The words go in as a query value.
            try {
                url = searchEngine.searchUrl + URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Every Java runtime has UTF-8.
            }
        }
        webView.loadUrl(url);
    }

    /**
     * Never forces, so for a URL that is not a video URL it only updates the floating button and
     * starts no request.
     */
    private void refreshAnalysis(boolean updateLoading) {
        analyzeUrl(updateLoading, false);
    }

    /**
     * updateLoading marks the result to be shown as soon as it arrives. force forces a
     * real analysis even when currentUrl is not a video URL.
     */
    private void analyzeUrl(boolean updateLoading, boolean force)
    {
        // Results from the previous page are dropped first, so showAnalysis cannot show a dialog
        // for a page that is no longer loaded.
        analysisError = null;
        analysisResult = null;
        // No request here. If shouldSkip is false, the status is 2 and nothing is stored, so a
        // later tap runs a forced analysis. If shouldSkip is true, DISABLE (TB_DISABLE for YouTube
        // URLs) is stored as the error with status 1, so a tap shows its error dialog.
        if (!SiteUrls.isVideoUrl(currentUrl) && !force)
        {
            if (!HeroModeManager.getInstance().shouldSkip()) {
                floatingButton.setStatus(2);
            } else
            {
                LinkInfo disable = LinkInfo.DISABLE;
                if (SiteUrls.isYouTubeUrl(currentUrl))
                    disable = LinkInfo.TB_DISABLE;
                analysisError = disable;
                floatingButton.setStatus(1);
            }
        }
        else
        {
            // Only a request that is started answers a queued show.
            if (updateLoading) pendingReload = true;
            floatingButton.setStatus(updateLoading ? 4 : 2);
            // Analyses started in the background shake the floating button 200 ms later.
            if (!updateLoading)
                AndroidUtilities.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtilities.shakeView(floatingButton, 6f, 0);
                    }
                }, 200);
            // While loading is true, showAnalysis only queues a tap; each callback below resets it.
            loading = true;
            // Each callback clears loading before calling showAnalysis; otherwise showAnalysis
            // would queue the tap again and return without showing anything.
            AnalyzeController.getInstance().analyze(currentUrl, new AnalyzeController.Callback() {
                @Override
                public void onError(LinkInfo info) {
                    loading = false;
                    analysisError = info;
                    // Status 2 is kept when the error offers an action or is TB_BATCH_UNSUPPORTED;
                    // otherwise status 1.
                    floatingButton.setStatus(info.getAction() > 0 || info == LinkInfo.TB_BATCH_UNSUPPORTED
                            ? 2 : 1);
                    if (pendingReload) {
                        pendingReload = false;
                        showAnalysis();
                    }
                }

                @Override
                public void onResult(LinkError result) {
                    loading = false;
                    analysisResult = result;
                    floatingButton.setStatus(2);
                    if (pendingReload)
                    {
                        pendingReload = false;
                        showAnalysis();
                    }
                }

                @Override
                public void onReplaced() {
                    loading = false;
                    floatingButton.setStatus(2);
                    if (pendingReload) pendingReload = false;
                }
            });
        }
    }

    /**
     * Every new URL gets a background analysis, without a forced request, and is logged under this
     * screen's name.
     */
    private void onUrlChanged(String newUrl) {
        currentUrl = newUrl;
        urlBar.setTitle(newUrl);
        refreshAnalysis(false);
        AppLogger.logInfo(10003, getScreenName(), newUrl);
    }

    @Override
    public boolean onBackPressed() {
        // Returns false after stepping back in the page history, and true only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }

    @Override
    public boolean onFragmentCreate() {
        // createView's loadInput reads searchEngine, so it is loaded here, and kept in sync by
        // SEARCH_ENGINE_CHANGED.
        loadSearchEngine();
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.SEARCH_ENGINE_CHANGED);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.LOAD_INPUT);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.DOWNLOAD_STATE_CHANGED);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.REFRESH_ANALYSIS);

        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        // webView is null if the view was never created.
        if(webView != null)
            webView.destroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.SEARCH_ENGINE_CHANGED);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.LOAD_INPUT);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.DOWNLOAD_STATE_CHANGED);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.REFRESH_ANALYSIS);
        super.onFragmentDestroy();
    }

    @Override
    public void onEvent(int id, Object... args) {
        if(id == NotificationCenter.SEARCH_ENGINE_CHANGED)
            loadSearchEngine();
        else if(id == NotificationCenter.LOAD_INPUT)
            loadInput(String.valueOf(args[0]));
        else if(id == NotificationCenter.DOWNLOAD_STATE_CHANGED) {
            if (downloadButton != null)
                downloadButton.invalidate();
        }else if (id == NotificationCenter.REFRESH_ANALYSIS)
            refreshAnalysis(true);
    }

    /**
     * Children are added in drawing order: the web view at the bottom, then the 2-high progress
     * line and the floating button above it.
     */
    @Override
    public View createView(Context context) {
        rootView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) rootView;

        setupActionBar(context);

        webView = new BrowserWebView(context);
        frameLayout.addView(webView, LayoutParamsFactory.createFrameSimple(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));
        // The first page loads before the progress delegate is attached.
        loadInput(initialUrl);
        webView.setBrowserDelegate(new BrowserWebView.BrowserDelegate() {
            @Override
            public void onProgress(int progress) {
                // With a previous value of 100 and a new value of 10, the bar jumps to 0 without
                // animation, then animates to 0.1.
                if (progress < BrowserFragment.this.progress) progressBar.setProgress(0f, false);
                BrowserFragment.this.progress = progress;
                progressBar.setProgress(progress / 100f, true);
                String url = webView.getUrl();
                // Progress callbacks are the only place where URL changes are noticed; repeated
                // reports of the same URL are ignored.
                if (TextUtils.isEmpty(url) || url.equals(currentUrl)) return;
                onUrlChanged(url);
            }
        });

        progressBar = new LineProgressView(context);
        progressBar.setProgressColor(getThemeColor("secondary"));
        progressBar.setProgress(0f, false);
        progressBar.setIgnoreAnimation(true);
        frameLayout.addView(progressBar, LayoutParamsFactory.createFrameSimple(
                ViewGroup.LayoutParams.MATCH_PARENT, 2, Gravity.TOP));

        floatingButton = new ZalbeRo(context);
        // In right-to-left layouts the button goes to the bottom left with the 14 margin on its
        // left; otherwise it goes to the bottom right with the margin on its right.
        frameLayout.addView(floatingButton, LayoutParamsFactory.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, (LocaleUtils.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.BOTTOM,
                LocaleUtils.isRTL ? 14 : 0, 0, LocaleUtils.isRTL ? 0 : 14, 0));
        ((FrameLayout.LayoutParams)floatingButton.getLayoutParams()).bottomMargin = ZalbeRo.getFabSize();
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAnalysis();
            }
        });

        return rootView;
    }

    @Override
    public boolean onDismissDialog(Dialog dialog) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected String getScreenName() {
        return "Browser";
    }


}
