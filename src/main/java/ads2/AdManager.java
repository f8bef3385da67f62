/*
 * Holds the app-wide ad state: one lazily built instance starts the Mobile Ads SDK, creates the
 * banner, interstitial, app-open and rewarded loaders, and reads a persisted old-user flag. A
 * Realtime Database listener on "adTrigger" refetches the Firestore document ad/adConfig, and each
 * successful parse reloads the app-open ad and the download ad chosen by downloadAdType. Until a
 * config arrives, getAvailableItem returns null, getDownloadAdType 0, isSnaEnabled false and both
 * check methods 0. Clicks reported through onAdClick can freeze an ad id in shared preferences,
 * and markRequested records request times that isRequestStale compares against.
 */
package ads2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.talmeria.videouget.MyApp;
import com.talmeria.videouget.ads.dto.AdConfig;
import com.talmeria.videouget.config.dto.BaseConfig;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.core.AppLogger;
import app.core.AppPrefs;

import ads3.AppOpenLoader;
import ads3.BannerLoader;
import ads3.InterstitialLoader;
import ads3.RewardedLoader;

public class AdManager {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed manager.
     */
    private static volatile AdManager instance;

    public BannerLoader bannerModule;

    public InterstitialLoader downloadInterstitialModule;

    public AppOpenLoader appOpenModule;

    public RewardedLoader downloadRewardedModule;

    private AdConfig adConfig;


    // 1：老用户（已有下载记录），0：新用户
    private int oldVersionStatus;

    private AdManager() {
        // The completion callback is empty, so nothing here waits for SDK initialization before
        // the loaders are created.
        MobileAds.initialize(MyApp.context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        List<String> testDeviceIds = Arrays.asList("6366F1B862E6F0178422BA7A47E6FCA3");
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        initAdModules();

        // Runs before the listener is registered, so oldVersionStatus is set before any config can
        // be applied.
        loadOldVersionStatus();

        listenAdTrigger();
    }

    public static AdManager getInstance() {
        // Reading the volatile field once into a local keeps the fast path to a single read; the
        // lock is taken only while no instance exists yet.
        final AdManager current = instance;
        if (current != null) {
            return current;
        } else {
            synchronized (AdManager.class) {
                if (AdManager.instance == null) {
                    AdManager.instance = new AdManager();
                }

                return AdManager.instance;
            }
        }
    }

    // 以广告id为key，保存点击次数
    private Map<Integer, Integer> clickCounts = new HashMap<>();

    /**
     * Counts clicks per ad id in memory only, so counts restart with the process; the fourth and
     * every later click of one id is logged as an error, and any exception is swallowed so the
     * click still goes on.
     */
    private void countClick(int id) {
        try {
            int clickCount = 0;
            if (clickCounts.containsKey(id) && clickCounts.get(id) != null) {
                clickCount = clickCounts.get(id);
            }
            clickCount++;
            clickCounts.put(id, clickCount);
            if (clickCount > 3) {
                AppLogger.logError(8000, id, clickCount, "!!!!!!!!");
            }
        } catch (Exception ignore) {
        }

    }

    private void loadOldVersionStatus() {
        SharedPreferences sharedPreferences = AppPrefs.getAdsPrefs();
        // -1 means the flag was never stored; once stored it is never recomputed, so a user
        // classed as new stays new even after later downloads.
        oldVersionStatus = sharedPreferences.getInt("ad_old_version_status", -1);
        if (oldVersionStatus != -1) {
            return;
        }
        // Example: a stored download_success_times of 3 gives 1, and 0 gives 0; getAvailableItem
        // then hides items with ovs set whenever the value is 1.
        oldVersionStatus = AppPrefs.getInt2("download_success_times") > 0 ? 1 : 0;
        sharedPreferences.edit().putInt("ad_old_version_status", oldVersionStatus).apply();
    }

    private void initAdModules() {
        bannerModule = new BannerLoader(this);

        downloadInterstitialModule = new InterstitialLoader(this);

        appOpenModule = new AppOpenLoader(this);

        downloadRewardedModule = new RewardedLoader(this);
    }

    private void listenAdTrigger() {
        // addValueEventListener fires once with the current value and again on every change, so
        // the config is fetched at startup and refetched on each change; the snapshot itself is
        // ignored.
        FirebaseDatabase.getInstance().getReference("adTrigger").addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                AppLogger.logError(8001, "ad trigger error", databaseError);
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                fetchAdConfig();
            }
        });
    }

    /**
     * 广告是否处于冻结状态（item 为空时也视为冻结）
     */
    private boolean isFrozen(AdConfig.Item item) {
        if (item == null) {
            return true;
        }
        SharedPreferences sharedPreferences = AppPrefs.getAdsPrefs();
        // Freeze state is kept per ad id under keys suffixed with the id, written by onAdClick.
        boolean isFreeze = sharedPreferences.getBoolean("ad_freeze" + item.id, false);
        if (!isFreeze) {
            return false;
        }
        // Once the unfreeze time has passed, the flag and the click count are cleared, so the item
        // is available again and its count starts over.
        long unfreezeTime = sharedPreferences.getLong("ad_unfreeze_time" + item.id, -1);
        long diff = unfreezeTime - System.currentTimeMillis();
        if (diff > 0) {
            return true;
        } else {
            sharedPreferences.edit().putBoolean("ad_freeze" + item.id, false).apply();
            sharedPreferences.edit().putInt("ad_freeze_click_count" + item.id, 0).apply();
        }
        return false;
    }

    private void fetchAdConfig() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        DocumentReference docRef = db
                .collection("ad")
                .document("adConfig");
        docRef.get().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        try {
                            // If conversion throws, adConfig keeps its previous value, and that
                            // previous config is applied again below.
                            adConfig = document.toObject(AdConfig.class);
                        } catch (Exception e) {
                            AppLogger.logErrorWithException(8001, e, "document to Object error");
                        }
                        if (adConfig != null) {
                            applyDownloadConfig();
                        }
                    } else {
                        AppLogger.logError(8001, "No such document");
                    }
                } else {
                    AppLogger.logError(8001, "get failed with ", task.getException());
                }
            }
        });
    }

    /**
     * appOpenModule always loads. downloadAdType 1 loads id 2, 2 loads id 3, and any other value
     * loads nothing more.
     */
    private void applyDownloadConfig() {
        appOpenModule.load();
        if(adConfig != null) {
            if(adConfig.downloadAdType == 1){
                downloadInterstitialModule.load(2);
            }else if(adConfig.downloadAdType == 2){
                downloadRewardedModule.load(3);
            }
        }
    }

    public boolean isSnaEnabled() {
        int downloadAdType = getDownloadAdType();
        // Reads the sna flag of the active download ad type; the item must also pass every
        // getAvailableItem check, otherwise the result is false.
        if (downloadAdType == 1) {
            AdConfig.Item item = getAvailableItem(2);
            if (item != null) {
                return item.sna;
            }
        } else if (downloadAdType == 2) {
            AdConfig.Item item = getAvailableItem(3);
            if (item != null) {
                return item.sna;
            }
        }
        return false;
    }

    public AdConfig.Item getAvailableItem(int id) {
        // Null unless a config exists with a non-empty list and its global show switch on.
        if (adConfig == null || adConfig.list == null || adConfig.list.size() == 0 || !adConfig.show) {
            return null;
        }
        for (AdConfig.Item item : adConfig.list) {
            // Only the first item with this id decides: if it fails a check, null is returned even
            // when a later item with the same id would pass. Example: an item with show true, a
            // unit id and ovs true is still null for an old user.
            if (item.id == id) {
                if (item.show && !TextUtils.isEmpty(item.unitId) && !isFrozen(item) && !(item.ovs && oldVersionStatus == 1)) {
                    return item;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Shows the interstitial of the given ad id when one is loaded; otherwise it starts a load
     * and shows nothing.
     */
    public void showInterstitial(Activity activity, int id) {
        downloadInterstitialModule.show(activity, id);
    }

    /**
     * Opens a support channel in its app: 1 WhatsApp, 2 Telegram. Without an app for the link
     * nothing opens.
     */
    public void openChannel(Activity activity, int channel) {
        BaseConfig config = new BaseConfig();
        Uri uri;
        if (channel == 1) {
            uri = Uri.parse("whatsapp://send?phone=" + config.whatsapp);
        } else if (channel == 2) {
            uri = Uri.parse(config.telegram);
        } else {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            AppLogger.logErrorWithException(10001, e, "no app for channel " + channel);
        }
    }

    public int getDownloadAdType() {
        if (adConfig == null) {
            return 0;
        }
        return adConfig.downloadAdType;
    }

    private Map<Integer, Long> lastRequestTimes = new HashMap<>();

    public boolean isRequestStale(int id) {
        Long requestTime = lastRequestTimes.get(id);

        // An id never passed to markRequested counts as stale.
        if (requestTime == null) {
            return true;
        }
        long now = new Date().getTime();
        // 4 hours is 14,400,000 ms; a request exactly that old is not yet stale.
        return now - requestTime > 4 * 60 * 60 * 1000;
    }

    /**
     * 获取下载插页式广告是否可以显示
     *
     * @return 1：可以显示，0：不可显示，-1：未加载
     */
    public int checkDownloadInterstitial() {
        // The gates before the counter return 0 without counting; from the counter on, every call
        // counts, including ones that end in 0 or -1.
        if (adConfig == null || adConfig.downloadAdType != 1) {
            return 0;
        }
        AdConfig.Item item = getAvailableItem(2);
        if (item == null) {
            return 0;
        }
        int downloadSuccessTimes = AppPrefs.getInt2("download_success_times");
        if (downloadSuccessTimes < 5) {
            return 0;
        }
        SharedPreferences sharedPreferences = AppPrefs.getAdsPrefs();
        int times = sharedPreferences.getInt("ad_download_interstitial_times", 0);
        times += 1;
        sharedPreferences.edit().putInt("ad_download_interstitial_times", times).apply();
        // 多少次任务完成后，显示一次插页式广告
        int interval = 2;
        try {
            if (!TextUtils.isEmpty(item.arg1)) {
                // A non-numeric arg1 keeps the default of 2; a zero or negative value lets every
                // counted call pass the gap check.
                interval = Integer.parseInt(item.arg1);
            }
        } catch (Exception ignore) {

        }
        int lastShowTimes = sharedPreferences.getInt("ad_download_interstitial_last_show_times", 0);
        // Example with interval 2: the first counted call (times 1) has no last show, so if loaded
        // it records 1 and returns 1; times 2 and 3 give gaps 1 and 2, within the interval, and
        // return 0; times 4 gives gap 3 and may show again. That allows at most one show per
        // interval + 1 counted calls.
        if (lastShowTimes != 0 && times - lastShowTimes <= interval) {
            return 0;
        }
        // Not loaded returns -1 without recording a show, so the next counted call tries again;
        // the last-show mark is written only when 1 is returned.
        boolean isLoaded = downloadInterstitialModule.isLoaded(2);
        if (!isLoaded) {
            return -1;
        }

        sharedPreferences.edit().putInt("ad_download_interstitial_last_show_times", times).apply();
        return 1;
    }

    /**
     *
     * @param duration 时长
     * @return 1：可以显示，0：不可显示，-1：未加载
     */
    public int checkRewardedAd(int duration) {
        if (adConfig == null || adConfig.downloadAdType != 2) {
            return 0;
        }
        AdConfig.Item item = getAvailableItem(3);
        if (item == null) {
            return 0;
        }
        int downloadSuccessTimes = AppPrefs.getInt2("download_success_times");
        if (downloadSuccessTimes < 5) {
            return 0;
        }
        int min = 720;
        try {
            // A missing or non-numeric arg1 makes parseInt throw and keeps 720. Example: with arg1
            // "600", a duration of 599 returns 0 and 600 goes on to the load check.
            min = Integer.parseInt(item.arg1);
        }catch (Exception ignore){}
        if (duration < min) {
            return 0;
        }

        // Unlike checkDownloadInterstitial this keeps no counter, so every qualifying call with a
        // loaded ad returns 1.
        boolean isLoaded = downloadRewardedModule.isLoaded(3);
        if (!isLoaded) {
            return -1;
        }

        return 1;
    }

    public void onAdClick(int id) {
        // The in-memory count runs for every click, but the freeze logic below runs only for ids
        // whose item is currently available, so clicks on a frozen or hidden item do not extend
        // its freeze.
        countClick(id);
        AdConfig.Item item = getAvailableItem(id);
        if (item == null) {
            return;
        }
        SharedPreferences sharedPreferences = AppPrefs.getAdsPrefs();
        long clickTime = sharedPreferences.getLong("ad_freeze_click_time" + item.id, -1);
        int clickCount = sharedPreferences.getInt("ad_freeze_click_count" + item.id, 0);
        // The click window is 24 hours (86,400,000 ms); the stored default of -1 makes the very
        // first click open a new window. A new window resets the count before this click is added.
        if (System.currentTimeMillis() - clickTime > 24 * 60 * 60 * 1000) {
            clickTime = System.currentTimeMillis();
            // 保存第一次点击的时间
            sharedPreferences.edit().putLong("ad_freeze_click_time" + item.id, clickTime).apply();
            sharedPreferences.edit().putInt("ad_freeze_click_count" + item.id, 0).apply();
            clickCount = 0;
        }
        clickCount++;
        sharedPreferences.edit().putInt("ad_freeze_click_count" + item.id, clickCount).apply();
        // An fc of 0 or less disables freezing. Example: with fc 3 and ft 3,600,000, the third
        // click in one window freezes the id for an hour from now, and isFrozen hides it from
        // getAvailableItem until then.
        if (item.fc > 0 && clickCount >= item.fc) {
            sharedPreferences.edit().putBoolean("ad_freeze" + item.id, true).apply();
            sharedPreferences.edit().putLong("ad_unfreeze_time" + item.id, System.currentTimeMillis() + item.ft).apply();
        }
        AppLogger.logInfo(8003, id);
    }


    /**
     * These log methods pass the ad id to AppLogger, each under its own event code.
     */
    public void logAdClosed(int id) {
        AppLogger.logInfo(8006, id);
    }

    public void logAdDismissed(int id) {
        AppLogger.logInfo(8009, id);
    }

    /**
     * A null error is still logged under the same code, with a marker text in place of code and
     * message.
     */
    public void logAdFailed(int id, LoadAdError adError) {
        if (adError != null) {
            AppLogger.logInfo(8002, id, adError.getCode(), adError.getMessage());
        } else {
            AppLogger.logInfo(8002, id, "adError == null");
        }
    }

    public void logAdFailedToShow(int id, AdError adError) {
        AppLogger.logInfo(8008, id, adError);
    }

    public void logAdImpression(int id) {
        AppLogger.logInfo(8004, id);
    }

    public void markRequested(int id) {
        // Stores the time isRequestStale compares against; a later call overwrites the earlier
        // time for the same id.
        lastRequestTimes.put(id, new Date().getTime());
        AppLogger.logInfo(8001, id);
    }

    public void logAdOpened(int id) {
        AppLogger.logInfo(8005, id);
    }

    public void logAdShowed(int id) {
        AppLogger.logInfo(8007, id);
    }
}
