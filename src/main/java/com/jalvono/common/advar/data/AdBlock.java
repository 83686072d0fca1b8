package com.jalvono.common.advar.data;

import adcore.AdTypes.AdFormat;
import adcore.AdTypes.AdVendor;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts configured for one placement, with the block's weight and format.
 */
public class AdBlock {

    private final int weight;
    private final AdFormat format;
    private final List<AdPart> parts;
    private final AdRewardedVideoPart rewardedVideo;

    /**
     * The list is kept as given, not copied; a null list finds no parts.
     */
    public AdBlock(int weight, AdFormat format, List<AdPart> parts, AdRewardedVideoPart rewardedVideo) {
        this.weight = weight;
        this.format = format;
        this.parts = parts;
        this.rewardedVideo = rewardedVideo;
    }

    public int getWeight() {
        return weight;
    }


    public List<AdPart> getParts() {
        return parts;
    }

    public AdRewardedVideoPart getRewardedVideo() {
        return rewardedVideo;
    }

    /**
     * Parts of the vendor (null: any) that suit the key, the SDK level (0 or less: any) and the
     * user agent. With strict set a part must carry exactly the key; otherwise a part without a
     * key suits every key.
     */
    public List<AdPart> findAdParts(AdVendor vendor, String key, int sdk, boolean strict, String userAgent) {
        // Always a new list, empty when nothing matches, never null.
        List<AdPart> found = new ArrayList<AdPart>();
        if (parts == null) {
            return found;
        }
        for (AdPart part : parts) {
            if (vendor != null && part.getAdType() != vendor) {
                continue;
            }
            // Example: key "a" skips a part keyed "b" always, and a keyless part only when strict.
            if (key != null && !key.equals(part.getKey()) && (strict || part.getKey() != null)) {
                continue;
            }
            // Both bounds are inclusive. Example: sdk 21 against min 23 is skipped; a max of 0
            // leaves the top open.
            if (sdk > 0 && ((part.getMinSdk() > 0 && sdk < part.getMinSdk())
                    || (part.getMaxSdk() > 0 && sdk > part.getMaxSdk()))) {
                continue;
            }
            // Substring match; with a null user agent only parts without an agent are found.
            if (part.getAgent() != null && (userAgent == null || !userAgent.contains(part.getAgent()))) {
                continue;
            }
            found.add(part);
        }
        return found;
    }
}
