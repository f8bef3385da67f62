/*
 * Carries the ad settings read from remote config: a global show flag, one Item per placement
 * identified by id, and the ad type used for downloads. Fields the source leaves out keep Java
 * defaults, so list may be null and flags false.
 */
package com.talmeria.videouget.ads.dto;

import java.util.List;

/**
 * The remote ad config (Firestore document ad/adConfig). Public fields and a no-arg constructor,
 * so the document converts straight into it.
 */
public class AdConfig {
    public boolean show;
    public List<Item> list;
    /**
     * 1: interstitial before a download, 2: rewarded for the "pro" formats, other: none.
     */
    public int downloadAdType;

    public static class Item {
        /**
         * 1 banner, 2 download interstitial, 3 download rewarded, 4 app open.
         */
        public int id;
        public boolean show;
        public String unitId;
        /**
         * Skip this ad for users who had already downloaded when ads first ran.
         */
        public boolean ovs;
        public boolean sna;
        public String arg1;
        /**
         * Clicks within 24 hours that freeze the item, and how long the freeze lasts in ms.
         */
        public int fc;
        public long ft;
    }
}
