/*
 * Hosts the app's fragment stack in a FragmentLayout, with a floating button that shows while a
 * link is being analysed. Shared text and the app's own intent actions are turned into fragments
 * or a download through handleIntent. startDownload passes a URL to AnalyzeController with a
 * LinkCallback, and that callback later hides the button and opens its dialog through showDialog.
 * NotificationCenter events are registered in onCreate, dispatched in onNotification and removed
 * in onDestroy. At most one dialog is kept in the dialog field. The static recentFragments list is
 * handed to FragmentLayout.restoreStack and is read wherever the top fragment is needed.
 */
package com.talmeria.videouget;

import threading.AndroidUtilities;
import threading.NotificationCenter;
import threading.MiscUtils;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;

import com.talmeria.videouget.components.edittext.EditTextBoldCursor;
import com.talmeria.videouget.skeleton.BaseFragment;
import com.talmeria.videouget.skeleton.AlertDialog;
import com.talmeria.videouget.skeleton.FragmentLayout;
import com.talmeria.videouget.video.VideoViewer;

import app.screen.MainTabFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import app.core.StoragePermissionActivity;
import app.core.LocaleUtils;
import app.core.AppPrefs;
import app.core.RateDialogHelper;
import app.core.ThemeColors;

import analyzer.AnalyzeController;
import analyzer.SiteUrls;

import app.zalbero.ZalbeRo;

import app.download3.HelpSheetDialog;
import app.download3.DownloadFragment;

import ads2.AdManager;
import hero.HeroModeManager;
import app.playlist.MediaLibrary;
import app.playlist.PlaylistManager;
import animation.curve.CubicBezier;
import browser.BrowserFragment;
import layout.LayoutParamsFactory;
import review.ReviewManager;

public class MainActivity extends StoragePermissionActivity implements FragmentLayout.Delegate, NotificationCenter.EventListener {

    private FragmentLayout fragmentLayout;
    /**
     * The one dialog opened through showDialog. A newer call dismisses it, and onDialogDismissed
     * clears it only if it is still this dialog.
     */
    private Dialog dialog;
    private ZalbeRo floatingButton;
    /**
     * The running show or hide animation, or null when none runs. Its end listener acts only while
     * it is still the current animator.
     */
    private AnimatorSet floatingAnimator;
    /**
     * Target visibility, set as soon as an animation starts, so a second animated call with the
     * same target does nothing.
     */
    private boolean floatingVisible;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * Run in insertion order by onUserLeaveHint. Tasks must not add or remove entries while
     * running, or the for-each loop there throws ConcurrentModificationException.
     */
    private List<Runnable> userLeaveTasks = new ArrayList<>();

    /**
     * Static, so it is shared by every instance of this activity. The last element is treated as
     * the top fragment. When that top fragment is a sheet, the one beneath it is used instead.
     */
    private static ArrayList<BaseFragment> recentFragments = new ArrayList<>();
    /**
     * True between onResume and onPause.
     */
    public static boolean resumed;
    /**
     * Run once at the next onResume, then cleared.
     */
    public static Runnable pendingResumeTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyApp.initialize();
        AndroidUtilities.updateLocale(this, getResources().getConfiguration());

        // Window features must be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.Theme_VUG);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // ORing with 0xFF000000 forces full alpha, because the task header colour must be opaque.
        // For example, 0x80336699 becomes 0xFF336699. Any failure here is ignored.
        try {
            ActivityManager.TaskDescription description =
                    new ActivityManager.TaskDescription(null, null,
                            ThemeColors.getColor("actionBarDefault") | 0xFF000000);
            setTaskDescription(description);
        } catch (Throwable e) {
        }

        try {
            getWindow().setNavigationBarColor(0xFF000000);
        } catch (Throwable e) {
        }

        // The window background is set before super.onCreate and before any content view is
        // attached.
        getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        super.onCreate(savedInstanceState);
        AndroidUtilities.initWindow(this);

        FrameLayout rootLayout = new FrameLayout(this);
        setContentView(rootLayout, new ViewGroup.LayoutParams(-1, -1));

        fragmentLayout = new FragmentLayout(this, true);
        rootLayout.addView(fragmentLayout, LayoutParamsFactory.createFrame(-1, -1.0f));

        // The stack is rebuilt from the static list. Every later stack change re-applies only the
        // status-bar appearance.
        fragmentLayout.restoreStack(recentFragments);
        fragmentLayout.setFragmentStackChangedListener(() -> refreshStatusBar());
        fragmentLayout.setDelegate(this);

        // The seven observers added here must match the seven removals in onDestroy. Otherwise
        // NotificationCenter keeps calling a destroyed activity.
        NotificationCenter.getInstance().addObserver(this,
                NotificationCenter.EVENT_UPDATE_SYSTEM_BARS);
        NotificationCenter.getInstance().addObserver(this,
                NotificationCenter.EVENT_REFRESH_FRAGMENTS);
        NotificationCenter.getInstance().addObserver(this,
                NotificationCenter.EVENT_DOWNLOAD_STARTED);
        NotificationCenter.getInstance().addObserver(this,
                NotificationCenter.EVENT_SHOW_LINK_DIALOG);
        NotificationCenter.getInstance().addObserver(this,
                NotificationCenter.EVENT_SHOW_RATE_DIALOG);
        NotificationCenter.getInstance().addObserver(this,
                NotificationCenter.EVENT_SHOW_DOWNLOAD_HELP);
        NotificationCenter.getInstance().addObserver(this,
                NotificationCenter.EVENT_REQUEST_STORAGE_PERMISSION);

        // With nothing restored, the main tab screen becomes the root.
        if (fragmentLayout.stack.isEmpty()) {
            fragmentLayout.setRoot(new MainTabFragment());
            // The main screen's first show: the first-run help sheet (shown once).
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.EVENT_SHOW_DOWNLOAD_HELP);
        }

        updateAllSystemBars();

        // Floating download button
        floatingButton = new ZalbeRo(this);
        // In right-to-left locales the button sits bottom-left with a start margin of 14.
        // Otherwise it sits bottom-right with an end margin of 14. The bottom margin is then
        // overwritten with the button's own size.
        boolean isRtl = LocaleUtils.isRtl;
        rootLayout.addView(floatingButton, LayoutParamsFactory.gravityWithMargins(
                -2, -2,
                (isRtl ? Gravity.LEFT : Gravity.RIGHT) | Gravity.BOTTOM,
                isRtl ? 14 : 0, 0,
                isRtl ? 0 : 14, 0));
        ((FrameLayout.LayoutParams) floatingButton.getLayoutParams()).bottomMargin =
                ZalbeRo.getFabSize();
        // Starts hidden without animation, so floatingVisible begins false and the first animated
        // show is not skipped.
        setFloatingButtonVisible(false, false);

        // When savedInstanceState is present, restore is true, so a share or custom action is not
        // replayed after recreation. isNew is false, so the stack gets a root and is committed.
        handleIntent(getIntent(), false, savedInstanceState != null);

        try {
            String display = Build.DISPLAY;
            String user = Build.USER;
            String displayLower = display != null ? display.toLowerCase() : "";
            String userLower = user != null ? displayLower.toLowerCase() : "";
            if (displayLower.contains("flyme") || userLower.contains("flyme")) {
            }
        } catch (Exception e) {
        }

        scheduleRatingPrompt();
    }

    private void scheduleRatingPrompt() {
        // Asks for a review 2000 ms after creation, skipped if the activity is finishing by then.
        AndroidUtilities.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    ReviewManager.getInstance().launchReview(MainActivity.this, 1, null);
                }
            }
        }, 2000);
    }

    /**
     * Handles both launch intents (from onCreate) and later ones (from onNewIntent). Only the
     * onCreate path ensures a root fragment and commits the stack.
     */
    private void handleIntent(Intent intent, boolean isNew, boolean restore) {
        if (intent == null) {
            return;
        }
        // Any intent other than ACTION_MAIN closes an open video player, so the screen it asks for
        // is not hidden behind it.
        if (VideoViewer.hasInstance() && VideoViewer.getInstance().isShowing()
                && !Intent.ACTION_MAIN.equals(intent.getAction())) {
            VideoViewer.getInstance().close(false);
        }

        // Intents relaunched from recents, or seen again after state restore, carry stale actions,
        // so only fresh ones are acted on.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
                != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY && !restore) {

            // The shared text is read as a String, or as a CharSequence if no String extra exists.
            // Only the first URL-shaped substring found by WEB_URL is kept, so surrounding words
            // are dropped. No match, or no text, starts nothing.
            if (intent.getAction() != null && Intent.ACTION_SEND.equals(intent.getAction())) {
                // Handle shared text/URL
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (text == null) {
                    CharSequence charSeq = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
                    if (charSeq != null) {
                        text = charSeq.toString();
                    }
                }
                String extractedUrl = "";
                if (!TextUtils.isEmpty(text)) {
                    Matcher matcher = Patterns.WEB_URL.matcher(text);
                    if (matcher.find()) {
                        extractedUrl = matcher.group();
                    }
                }
                if (!TextUtils.isEmpty(extractedUrl)) {
                    startDownload(extractedUrl);
                }
            }

            // Finds the visible screen, skipping a sheet on top, so that a second DownloadFragment
            // is not pushed over one already shown.
            if ("com.talmeria.videouget.opendownload".equals(intent.getAction())) {
                boolean downloadShowing = false;
                BaseFragment currentFragment = recentFragments.isEmpty() ? null
                        : recentFragments.get(recentFragments.size() - 1);
                if (currentFragment != null && currentFragment.isSheet()) {
                    currentFragment = recentFragments.size() > 1
                            ? recentFragments.get(recentFragments.size() - 2) : null;
                }
                // The download screen is pushed only when it is not already the one showing,
                // directly or as the Download tab (id 1) of the MainTabFragment.
                if (currentFragment instanceof DownloadFragment
                        || (currentFragment instanceof MainTabFragment
                        && ((MainTabFragment) currentFragment).getCurrentTabId() == 1)) {
                    downloadShowing = true;
                }
                if (!downloadShowing) {
                    fragmentLayout.presentFragment(new DownloadFragment(), false, true, true);
                }
            }

            // Opens the browser screen at the tbSite address from SiteUrls.
            if ("com.talmeria.videouget.openhero".equals(intent.getAction())) {
                String heroUrl = SiteUrls.tbSite.url;
                fragmentLayout.presentFragment(new BrowserFragment(heroUrl), false, true, true);
            }
        }

        // On the onCreate path the stack is committed only after making sure it has a root. From
        // onNewIntent the layout is left as the actions above left it.
        if (!isNew) {
            if (fragmentLayout.stack.isEmpty()) {
                fragmentLayout.setRoot(new MainTabFragment());
            }
            fragmentLayout.commit();
        }
    }

    public void addUserLeaveTask(Runnable task) {
        userLeaveTasks.add(task);
    }

    public void removeUserLeaveTask(Runnable task) {
        userLeaveTasks.remove(task);
    }

    /**
     * With two or more fragments it returns true. With one or none left, the task goes to the
     * background and false is returned.
     */
    @Override
    public boolean onFragmentStackEmpty(FragmentLayout layout) {
        if (layout.stack.size() > 1) {
            return true;
        } else {
            moveTaskToBack(true);
            return false;
        }
    }

    @Override
    public boolean isBackNavigationBlocked() {
        return false;
    }

    @Override
    public void onFragmentLayoutChanged(FragmentLayout layout, boolean isOpening) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the top fragment of fragmentLayout's stack. With an empty stack they
        // are dropped.
        if (fragmentLayout.stack.size() != 0) {
            BaseFragment lastFragment = fragmentLayout.stack.get(fragmentLayout.stack.size() - 1);
            lastFragment.onResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean canSwitchFragment(BaseFragment fragment, boolean forward,
                                     boolean hasFinished, FragmentLayout layout) {
        return true;
    }

    @Override
    public void onBackPressed() {
        // An open video player takes the back press first, and the fragment stack is popped only
        // when no player is showing.
        if (VideoViewer.hasInstance() && VideoViewer.getInstance().isShowing()) {
            VideoViewer.getInstance().close(true);
        } else {
            fragmentLayout.goBack();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The locale is reapplied before super and before the player is told. Only a player that
        // already exists, found through peekInstance, receives the change.
        AndroidUtilities.updateLocale(this, newConfig);
        super.onConfigurationChanged(newConfig);
        VideoViewer instance = VideoViewer.peekInstance();
        if (instance != null) {
            instance.onConfigurationChanged(newConfig);
        }
    }

    private void updateAllSystemBars() {
        updateSystemBars(true, true);
    }

    private void refreshStatusBar() {
        updateSystemBars(true, false);
    }

    /**
     * Chooses bar appearance from the top of recentFragments, using the fragment beneath when a
     * sheet is on top. With no fragment, lightBars is false. The status bar is then light only
     * when actionBarDefault's luminance exceeds 0.7, so white (1.0) gives light and mid-grey
     * (about 0.2) does not.
     */
    private void updateSystemBars(boolean setStatusBar, boolean setNavBar) {
        BaseFragment currentFragment = recentFragments.isEmpty()
                ? null : recentFragments.get(recentFragments.size() - 1);
        if (currentFragment != null && currentFragment.isSheet()) {
            currentFragment = recentFragments.size() > 1
                    ? recentFragments.get(recentFragments.size() - 2) : null;
        }
        boolean lightBars = currentFragment != null && currentFragment.usesLightBars();
        if (setStatusBar) {
            boolean lightStatusBar;
            if (currentFragment != null) {
                lightStatusBar = currentFragment.usesLightStatusBar();
            } else {
                lightStatusBar = ColorUtils.calculateLuminance(ThemeColors.getColor(
                        "actionBarDefault")) > 0.7f;
            }
            AndroidUtilities.setWindowAppearance(getWindow(), lightStatusBar, lightBars);
        }
        if (setNavBar) {
            Window window = getWindow();
            int navColor = ThemeColors.getColor("windowBackgroundWhite");
            // The navigation bar is recoloured only when its colour changes. Its light flag is set
            // when the colour's brightness is at least 0.721.
            if (window.getNavigationBarColor() != navColor) {
                window.setNavigationBarColor(navColor);
                float brightness = AndroidUtilities.getColorBrightness(navColor);
                AndroidUtilities.setNavigationBarLight(getWindow(), brightness >= 0.721f);
            }
        }
        // The status bar colour is cleared to transparent after its appearance flags are set.
        if (setStatusBar) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released through both peekInstance and hasInstance/getInstance.
        if (VideoViewer.peekInstance() != null) {
            VideoViewer.peekInstance().release();
        }
        if (VideoViewer.hasInstance()) {
            VideoViewer.getInstance().release();
        }

        // Dismissal errors are ignored so that observer removal and super.onDestroy still run.
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
        }

        try {
            if (globalLayoutListener != null) {
                View rootView = getWindow().getDecorView().getRootView();
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
        } catch (Exception e) {
        }

        NotificationCenter.getInstance().removeObserver(this,
                NotificationCenter.EVENT_UPDATE_SYSTEM_BARS);
        NotificationCenter.getInstance().removeObserver(this,
                NotificationCenter.EVENT_REFRESH_FRAGMENTS);
        NotificationCenter.getInstance().removeObserver(this,
                NotificationCenter.EVENT_SHOW_LINK_DIALOG);
        NotificationCenter.getInstance().removeObserver(this,
                NotificationCenter.EVENT_DOWNLOAD_STARTED);
        NotificationCenter.getInstance().removeObserver(this,
                NotificationCenter.EVENT_SHOW_RATE_DIALOG);
        NotificationCenter.getInstance().removeObserver(this,
                NotificationCenter.EVENT_SHOW_DOWNLOAD_HELP);
        NotificationCenter.getInstance().removeObserver(this,
                NotificationCenter.EVENT_REQUEST_STORAGE_PERMISSION);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent, true, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before the pause event is posted, so listeners already see resumed as false.
        resumed = false;

        NotificationCenter.getInstance().postNotification(
                NotificationCenter.EVENT_ACTIVITY_PAUSED, 4096);
        MyApp.paused = true;

        // The background flags are written on stageQueue rather than the main thread.
        MiscUtils.stageQueue.post(() -> markAppBackground());

        // Fragments are paused before the player.
        fragmentLayout.pauseFragments();

        if (VideoViewer.hasInstance() && VideoViewer.getInstance().isShowing()) {
            VideoViewer.getInstance().pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // handlePermissionResult comes from the base class. When it returns false, neither the
        // fragment nor the media scans see the result.
        if (!handlePermissionResult(requestCode, permissions, grantResults)) {
            return;
        }
        if (fragmentLayout.stack.size() != 0) {
            BaseFragment lastFragment = fragmentLayout.stack.get(fragmentLayout.stack.size() - 1);
            lastFragment.onPermissionResult(requestCode, permissions, grantResults);
        }
        // Request code 4 is the storage request made in onNotification. Video and audio scans
        // start after any code-4 result, whatever was granted.
        if (requestCode == 4) {
            MediaLibrary.getInstance().startVideoScan();
            MediaLibrary.getInstance().startAudioScan();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // Run before the resume event and fragment resumes, then cleared, so it runs at most once.
        if (pendingResumeTask != null) {
            pendingResumeTask.run();
            pendingResumeTask = null;
        }

        NotificationCenter.getInstance().postNotification(
                NotificationCenter.EVENT_ACTIVITY_RESUMED, 4096);
        MyApp.paused = false;

        // The foreground flags are written on stageQueue, mirroring onPause.
        MiscUtils.stageQueue.post(() -> markAppForeground());

        // The playlists listen for the scans' results, so they start before the library does.
        PlaylistManager.getInstance();
        MediaLibrary.getInstance().scheduleVideoCheck();
        MediaLibrary.getInstance().scheduleAudioCheck();

        fragmentLayout.resumeFragments();

        if (VideoViewer.hasInstance() && VideoViewer.getInstance().isShowing()) {
            VideoViewer.getInstance().resume();
        }

        // Read again on every resume, because the overlay permission can change in system settings
        // while the app is away.
        MyApp.overlayPermitted = Settings.canDrawOverlays(this);
        HeroModeManager.getInstance().refreshIfExpired();
    }

    private static void markAppForeground() {
        MyApp.inBackground = false;
        MyApp.backgroundSince = System.currentTimeMillis();
    }

    private static void markAppBackground() {
        MyApp.inBackground = true;
        MyApp.backgroundSince = 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        MyApp.stopped = false;

        // The app-open module is asked to show on every start, including returns from the
        // background.
        AdManager.getInstance().appOpenModule.show(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApp.stopped = true;
    }

    @Override
    protected void onUserLeaveHint() {
        // Registered tasks run before the fragment layout hears that the user is leaving.
        for (Runnable task : userLeaveTasks) {
            task.run();
        }
        fragmentLayout.onUserLeave();
    }

    @Override
    public boolean canReplaceFragment(BaseFragment fragment, FragmentLayout layout) {
        return true;
    }

    public void refreshFragments(boolean clearStack) {
        // clearStack is passed for both of refreshAll's flags.
        fragmentLayout.refreshAll(clearStack, clearStack);
    }

    public void showBlankLinkDialog() {
        showLinkDialog(null);
    }

    /**
     * Builds a dialog with a multi-line input, prefilled and with the cursor at the end when
     * prefillUrl is non-empty, plus an error label below it.
     */
    public void showLinkDialog(String prefillUrl) {
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);

        EditTextBoldCursor editText = new EditTextBoldCursor(this);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        editText.setTextColor(ThemeColors.getColor(
                "windowBackgroundWhitePrimaryText"));
        editText.setHintColor(ThemeColors.getColor(
                "windowBackgroundGrayPrimaryText"));
        editText.setMinLines(5);
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setCursorColor(ThemeColors.getColor(
                "windowBackgroundWhitePrimaryText"));
        editText.setCursorSize(AndroidUtilities.dp(20.0f));
        editText.setCursorWidth(1.5f);
        editText.setPadding(AndroidUtilities.dp(8.0f), AndroidUtilities.dp(4.0f),
                AndroidUtilities.dp(8.0f), AndroidUtilities.dp(4.0f));
        editText.setBackgroundColor(ThemeColors.getColor(
                "windowBackgroundGray"));
        editText.setHint(LocaleUtils.getString(R.string.CopiedLinkHint));
        if (!TextUtils.isEmpty(prefillUrl)) {
            editText.setText(prefillUrl);
            editText.setSelection(prefillUrl.length());
        }
        container.addView(editText, LayoutParamsFactory.withMargins(
                -1, -2, 24.0f, 6.0f, 24.0f, 0.0f));

        TextView errorLabel = new TextView(this);
        errorLabel.setTextColor(ThemeColors.getColor(
                "dialogTextRed"));
        errorLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        errorLabel.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        errorLabel.setEllipsize(TextUtils.TruncateAt.END);
        errorLabel.setGravity(Gravity.LEFT);
        // INVISIBLE rather than GONE keeps the label's space, so the dialog does not change height
        // when an error appears.
        errorLabel.setVisibility(View.INVISIBLE);
        container.addView(errorLabel, LayoutParamsFactory.withMargins(
                -1, -2, 24.0f, 6.0f, 24.0f, 0.0f));

        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Any edit hides a shown error, so the message never refers to text the user has
            // already changed.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (errorLabel.getVisibility() == View.VISIBLE) {
                    errorLabel.setVisibility(View.INVISIBLE);
                }
            }
        });

        AlertDialog.DialogBuilder builder = new AlertDialog.DialogBuilder(this);
        builder.setTitle(LocaleUtils.getString(R.string.DownloadByLink));
        builder.setView(container);
        builder.setNegativeButton(LocaleUtils.getString(R.string.Cancel),
                (dialogInterface, i) -> dismissDialog(dialogInterface, i));
        builder.setPositiveButton(LocaleUtils.getString(R.string.StartDownload),
                (dialogInterface, i) -> onLinkEntered(editText, errorLabel, dialogInterface, i));

        AlertDialog dialog = builder.create();
        // Outside touches do not cancel, so a partly typed link is not lost.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDimmed(false);
        // The show listener focuses the field and opens the keyboard through
        // AndroidUtilities.runOnUiThread.
        dialog.setOnShowListener((dialogInterface) -> {
            showKeyboardOnShow(editText, dialogInterface);
        });

        // showDialog first dismisses whatever dialog was open.
        showDialog(dialog);
        editText.requestFocus();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * The text is trimmed and the first WEB_URL match is kept. Empty input, or input with no
     * match, shows URLInvalid and leaves the dialog open. Otherwise the keyboard is hidden, the
     * link is saved under "last_copy_link", the dialog is dismissed and analysis starts.
     */
    private void onLinkEntered(EditTextBoldCursor editText, TextView errorLabel,
                                DialogInterface dialogInterface, int which) {
        String inputText = editText.getText().toString().trim();
        String url = "";
        if (!TextUtils.isEmpty(inputText)) {
            Matcher matcher = Patterns.WEB_URL.matcher(inputText);
            if (matcher.find()) {
                url = matcher.group();
            }
        }
        if (TextUtils.isEmpty(url)) {
            errorLabel.setText(LocaleUtils.getString(R.string.URLInvalid));
            errorLabel.setVisibility(View.VISIBLE);
        } else {
            AndroidUtilities.hideKeyboard(editText);
            AppPrefs.putString2("last_copy_link", url);
            dialogInterface.dismiss();
            startDownload(url);
        }
    }

    private static void focusAndShowKeyboard(EditTextBoldCursor editText) {
        editText.requestFocus();
        AndroidUtilities.showKeyboard(editText);
    }

    private static void showKeyboardOnShow(EditTextBoldCursor editText, DialogInterface dialogInterface) {
        AndroidUtilities.runOnUiThread(() -> focusAndShowKeyboard(editText));
    }

    /**
     * Returns null, changing nothing, when dialog is null. Otherwise it dismisses the previous
     * dialog, ignoring errors, and installs and shows the new one. It returns the new dialog, or
     * null if show throws.
     */
    public Dialog showDialog(Dialog dialog) {
        if (dialog == null) {
            return null;
        }
        try {
            if (this.dialog != null) {
                this.dialog.dismiss();
                this.dialog = null;
            }
        } catch (Exception e) {
        }
        try {
            this.dialog = dialog;
            // Every dialog shown here gets this listener, so the field is cleared when the user
            // closes it.
            this.dialog.setOnDismissListener((dialogInterface) -> {
                onDialogDismissed(dialogInterface);
            });
            this.dialog.show();
            return this.dialog;
        } catch (Exception e) {
        }
        return null;
    }

    private void onDialogDismissed(DialogInterface dialogInterface) {
        // A replaced dialog's dismissal can arrive after its successor is stored. The identity
        // check keeps that late call from clearing the newer dialog.
        if (dialogInterface == dialog) {
            dialog = null;
        }
    }

    @Override
    public void onNotification(int id, Object... args) {
        if (id == NotificationCenter.EVENT_SHOW_LINK_DIALOG) {
            showBlankLinkDialog();
        } else if (id == NotificationCenter.EVENT_UPDATE_SYSTEM_BARS) {
            updateAllSystemBars();
        } else if (id == NotificationCenter.EVENT_REFRESH_FRAGMENTS) {
            refreshFragments(false);
        } else if (id == NotificationCenter.EVENT_DOWNLOAD_STARTED) {
            // args[0] must be an Integer. A value of 2 shows ConvertTaskAdded and any other value
            // shows DownloadStarted. The downloads screen is then pushed unless it is already the
            // last entry; unlike handleIntent, a sheet on top is not skipped.
            int kindHint = (Integer) args[0];
            String toast = LocaleUtils.getString(kindHint == 2
                    ? R.string.ConvertTaskAdded : R.string.DownloadStarted);
            Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
            BaseFragment last = recentFragments.isEmpty() ? null
                    : recentFragments.get(recentFragments.size() - 1);
            if (!(last instanceof DownloadFragment)) {
                pushFragment(new DownloadFragment());
            }
        } else if (id == NotificationCenter.EVENT_SHOW_RATE_DIALOG) {
            if (!isFinishing()) {
                RateDialogHelper.getInstance().showRateDialog(this);
            }
        } else if (id == NotificationCenter.EVENT_SHOW_DOWNLOAD_HELP) {
            // A one-shot flag. It is written before the 1000 ms delay, so the sheet is attempted
            // at most once even if the activity finishes before the delay ends.
            if (AppPrefs.getBoolean2("show_download_help")) {
                return;
            }
            AppPrefs.putBoolean2("show_download_help", true);
            AndroidUtilities.runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        new HelpSheetDialog(MainActivity.this, true).show();
                    }
                }
            }, 1000);
        } else if (id == NotificationCenter.EVENT_REQUEST_STORAGE_PERMISSION) {
            // Nothing is requested when HeroModeManager says to skip, when its mode is not 0, or
            // when read access is already granted. Otherwise the request goes out after 200 ms
            // with code 4.
            if (HeroModeManager.getInstance().shouldSkip() || HeroModeManager.getInstance().mode != 0) {
                return;
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            AndroidUtilities.runDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
                }
            }, 200);
        }
    }

    /**
     * Shows the button in status 4 with animation. The LinkCallback hides it again when a result,
     * an error or a replacement arrives.
     */
    final void startDownload(String url) {
        floatingButton.setStatus(4);
        setFloatingButtonVisible(true, true);
        AnalyzeController.getInstance().analyze(url, new LinkCallback(this, url));
    }

    /**
     * Returns at once if the button does not exist yet. The animated path returns early when
     * visible already matches the target. The immediate path always applies the final state.
     */
    final void setFloatingButtonVisible(final boolean visible, boolean animated) {
        if (floatingButton == null) {
            return;
        }
        if (animated) {
            if (visible == floatingVisible) {
                return;
            }
            // Cancelling first stops the old animation's end listener from later overriding the
            // new target.
            if (floatingAnimator != null) {
                floatingAnimator.cancel();
            }
            floatingVisible = visible;
            floatingAnimator = new AnimatorSet();
            // Over 150 ms, hiding runs alpha 1 to 0 and scale 1 to 0.1, after which the button
            // becomes GONE. Showing runs the reverse.
            floatingAnimator.playTogether(
                    ObjectAnimator.ofFloat(floatingButton, View.ALPHA, visible ? 1.0f : 0.0f),
                    ObjectAnimator.ofFloat(floatingButton, View.SCALE_X, visible ? 1.0f : 0.1f),
                    ObjectAnimator.ofFloat(floatingButton, View.SCALE_Y, visible ? 1.0f : 0.1f));
            floatingAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Visibility is applied only if this animator is still current, and then the
                    // field is cleared.
                    if (animation == floatingAnimator) {
                        floatingButton.setVisibility(visible ? View.VISIBLE : View.GONE);
                        floatingAnimator = null;
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // The button must be VISIBLE while it animates, or a show would play unseen.
                    floatingButton.setVisibility(View.VISIBLE);
                }
            });
            floatingAnimator.setDuration(150);
            floatingAnimator.setInterpolator(CubicBezier.EASE);
            floatingAnimator.start();
        } else {
            // The immediate path cancels any running animation, then sets alpha, scale and
            // visibility directly.
            if (floatingAnimator != null) {
                floatingAnimator.cancel();
            }
            floatingVisible = visible;
            if (visible) {
                floatingButton.setAlpha(1.0f);
                floatingButton.setScaleX(1.0f);
                floatingButton.setScaleY(1.0f);
                floatingButton.setVisibility(View.VISIBLE);
            } else {
                floatingButton.setAlpha(0.0f);
                floatingButton.setScaleX(0.1f);
                floatingButton.setScaleY(0.1f);
                floatingButton.setVisibility(View.GONE);
            }
        }
    }

    public void pushFragment(BaseFragment fragment) {
        // Adds the fragment with FragmentLayout.addFragment, unlike handleIntent, which uses
        // presentFragment.
        fragmentLayout.addFragment(fragment);
    }
}
