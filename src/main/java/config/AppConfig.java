/*
 * Hands out one shared AppConfig, built on the first getInstance call, whose getter returns a
 * field of the BaseConfig created with it.
 */
package config;

import com.talmeria.videouget.config.dto.BaseConfig;

/**
 * The app's configuration. There is no remote source: the values are BaseConfig's defaults.
 */
public class AppConfig {

    private static volatile AppConfig instance;

    private final BaseConfig baseConfig = new BaseConfig();

    public static AppConfig getInstance() {
        // Double-checked locking: the volatile field and the second null check inside the lock
        // stop two threads that call first at the same time from each building an instance.
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    /**
     * The download walkthrough's preview image, or null when none is configured.
     */
    public String getVideoPreviewUrl() {
        return baseConfig.htdp;
    }
}
