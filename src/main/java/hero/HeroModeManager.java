/*
 * Keeps the hero flag in memory and in AppPrefs. It is loaded once when the singleton is built.
 * activate writes the flag together with a start time, and refreshIfExpired checks that time
 * against the clock. Both paths that change the site list post SITES_CHANGED.
 */
package hero;

import app.core.AppPrefs;
import app.core.NotificationHelper;
import threading.NotificationCenter;

/**
 * Gate of the hero features (the tube sites). mode 1 switches them on; activate sets it and
 * records the time in pref "hero_notify_time". The mode lasts HERO_MODE_DURATION from that time
 * and is switched off at the first check after it (at load and on every resume).
 */
public class HeroModeManager {

    /**
     * 86,400,000 ms. Activated at 10:00, the mode survives a check at 09:59 the next day and is
     * cleared by one at 10:00, because isExpired uses >=.
     */
    private static final long HERO_MODE_DURATION = 24 * 60 * 60 * 1000L;

    /**
     * volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance. The second null check inside the lock stops two threads from both constructing it.
     */
    private static volatile HeroModeManager instance;

    /**
     * 0 off, 1 on. Saved in pref "hero_mode".
     */
    public int mode;

    public static HeroModeManager getInstance() {
        if (instance == null) {
            synchronized (HeroModeManager.class) {
                if (instance == null) {
                    instance = new HeroModeManager();
                }
            }
        }
        return instance;
    }

    private HeroModeManager() {
        mode = AppPrefs.getInt2("hero_mode");
        // An expired flag is cleared here without posting SITES_CHANGED, unlike refreshIfExpired.
        if (mode != 0 && isExpired()) {
            clear();
        }
    }

    /**
     * The setting "hero_skip": hides the hero features and the contact entries altogether.
     */
    public boolean shouldSkip() {
        return AppPrefs.getMainPrefs().getBoolean("hero_skip", false);
    }

    /**
     * The setting "hero_skip_ads": no contact-us ad.
     */
    public boolean shouldSkipAds() {
        return AppPrefs.getMainPrefs().getBoolean("hero_skip_ads", false);
    }

    /**
     * Switches hero mode on from now; the site list is rebuilt. showNotification also posts the
     * hero notification.
     */
    public void activate(boolean showNotification) {
        mode = 1;
        AppPrefs.putInt2("hero_mode", mode);
        // Calling activate again restarts the period from the new time.
        AppPrefs.putLong2("hero_notify_time", System.currentTimeMillis());
        // mode and both prefs are written before this post, so anything that reads them in
        // response sees mode 1.
        NotificationCenter.getInstance().postNotification(NotificationCenter.SITES_CHANGED);
        if (showNotification) {
            NotificationHelper.getInstance().showNotification();
        }
    }

    /**
     * Switches hero mode off when its time is over. Nothing changes otherwise.
     */
    public void refreshIfExpired() {
        if (mode != 0 && isExpired()) {
            clear();
            NotificationCenter.getInstance().postNotification(NotificationCenter.SITES_CHANGED);
        }
    }

    /**
     * No recorded time, a time in the future or one older than HERO_MODE_DURATION all count as
     * expired.
     */
    private boolean isExpired() {
        long activatedAt = AppPrefs.getLong2("hero_notify_time");
        long now = System.currentTimeMillis();
        // clear stores -1, which the first test catches; now < activatedAt catches a clock that
        // was turned back.
        return activatedAt < 0 || now < activatedAt || now - activatedAt >= HERO_MODE_DURATION;
    }

    private void clear() {
        mode = 0;
        AppPrefs.putInt2("hero_mode", 0);
        AppPrefs.putLong2("hero_notify_time", -1L);
    }
}
