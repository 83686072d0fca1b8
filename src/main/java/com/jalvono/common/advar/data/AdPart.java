package com.jalvono.common.advar.data;

import adcore.AdTypes.AdVendor;

/**
 * One choice inside an ad block: the vendor that serves it, its weight and SDK range, and for
 * own-game promo parts the content to show. An SDK bound of 0 is open.
 */
public class AdPart {

    private final AdVendor adType;
    /**
     * Null suits any requested key unless the lookup is strict.
     */
    private final String key;
    private final int weight;
    /**
     * Inclusive bounds, as findAdParts compares them.
     */
    private final int minSdk;
    private final int maxSdk;
    private final String agent;
    private final String title;
    private final String text;
    private final String image;
    private final String url;

    /**
     * Values are stored as given; rewarded video parts pass null for the agent and all promo
     * content.
     */
    public AdPart(AdVendor adType, String key, int weight, int minSdk, int maxSdk, String agent,
                  String title, String text, String image, String url) {
        this.adType = adType;
        this.key = key;
        this.weight = weight;
        this.minSdk = minSdk;
        this.maxSdk = maxSdk;
        this.agent = agent;
        this.title = title;
        this.text = text;
        this.image = image;
        this.url = url;
    }

    public AdVendor getAdType() {
        return adType;
    }

    public String getKey() {
        return key;
    }

    public int getWeight() {
        return weight;
    }

    public int getMinSdk() {
        return minSdk;
    }

    public int getMaxSdk() {
        return maxSdk;
    }

    /**
     * Part of the user agent this part is meant for; null suits every agent.
     */
    public String getAgent() {
        return agent;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
