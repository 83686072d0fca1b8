/*
 * Holds one process-wide screen profile, created by init and read through getInstance, and maps
 * the size profile to fixed pixel dimensions. getWidth and getHeight choose a value by profile and
 * orientation and can divide it by scale. getScaleFactor compares the scaled height with 1920 in
 * portrait or 1080 in landscape, and getMultisampleCount turns that factor into a count from 2 to
 * 6. getInstance returns null until init is called, and each init call replaces the instance.
 */
package com.brirelin.movetheline;

import base.BaseTypes;

public class ScreenScale {

    private ScreenScale(BaseTypes.SizeProfile screenSize, int width, int height, boolean isPortrait, float scale) {
        this.screenSize = screenSize;
        this.portrait = isPortrait;
        this.scale = scale;
        this.width = width;
        this.height = height;

    }

    /**
     * The result depends only on profile and orientation, and a profile without a case gives 480
     * in portrait and 800 in landscape. Example: HD_1280x720 in landscape gives 1280, or 640 when
     * scaled with a scale of 2. A scale of 0 makes the float division infinite, which the int cast
     * turns into Integer.MAX_VALUE.
     */
    public int getWidth(boolean scaled) {
        int physicalWidth = 320;
        if (portrait) {
        switch (screenSize) {
            case QVGA_320x240:
                physicalWidth =  240;
                break;
            case HVGA_480x320:
                physicalWidth =  320;
                break;
            case FHD_1920x1080:
                physicalWidth =  1080;
                break;
            case HD_1280x720:
                physicalWidth =  720;
                break;
            default:
                physicalWidth =  480;
                break;
        }
        } else {
            switch (screenSize) {
                case QVGA_320x240:
                    physicalWidth =  320;
                    break;
                case HVGA_480x320:
                    physicalWidth =  480;
                    break;
                case FHD_1920x1080:
                    physicalWidth =  1920;
                    break;
                case HD_1280x720:
                    physicalWidth =  1280;
                    break;
                default:
                    physicalWidth =  800;
                    break;
            }
        }
        return scaled ? (int)(physicalWidth / scale) : physicalWidth;
    }

    /**
     * Mirrors getWidth with width and height swapped. For instance, FHD_1920x1080 in portrait
     * gives 1920, and a profile without a case gives 800 in portrait and 480 in landscape.
     */
    public int getHeight(boolean scaled) {
         int physicalHeight = 240;
        if (portrait) {
            switch (screenSize) {
                case QVGA_320x240:
                    physicalHeight = 320;
                    break;
                case HVGA_480x320:
                    physicalHeight = 480;
                    break;
                case FHD_1920x1080:
                    physicalHeight = 1920;
                    break;
                case HD_1280x720:
                    physicalHeight = 1280;
                    break;
                default:
                    physicalHeight =  800;
                    break;
            }
        } else {
            switch (screenSize) {
                case QVGA_320x240:
                    physicalHeight = 240;
                    break;
                case HVGA_480x320:
                    physicalHeight = 320;
                    break;
                case FHD_1920x1080:
                    physicalHeight = 1080;
                    break;
                case HD_1280x720:
                    physicalHeight = 720;
                    break;
                default:
                    physicalHeight = 480;
                    break;
            }
        }
        return scaled ? (int)(physicalHeight / scale) : physicalHeight;
    }

    private BaseTypes.SizeProfile screenSize;
    private float scale;
    private boolean portrait;
    private int width;
    private int height;
    private static ScreenScale instance;

    public static ScreenScale getInstance() {
        return instance;
    }

    public int getMultisampleCount() {
        // Example: a factor of 1.0 gives 2, a factor of 2.4 gives 4, and a factor of 4 gives 8,
        // which is clamped to 6. Any factor below 1 still gives 2.
        return Math.min(Math.max(2, (int) (getScaleFactor() * 2)), 6);
    }


    public int getScaledHeight() {
        return getHeight(true);
    }

    public float getScale() {
        return scale;
    }

    /**
     * Returns the raw height passed to init, unlike the profile-based getHeight.
     */
    public int getBaseHeight() {
        return height;
    }

    public int getBaseWidth() {
        return width;
    }

    public float getScaleFactor() {
        // The float cast keeps the division from truncating. Example: HD_1280x720 in landscape
        // with a scale of 2 gives 360 divided by 1080, about 0.33.
        return (float) getScaledHeight() / (portrait ?  1920 : 1080);
    }

    public static void init(BaseTypes.SizeProfile screenSize, int width, int height, boolean isPortrait, float scale) {
            // Replaces any earlier instance, so callers that already hold the old one keep stale
            // values.
            ScreenScale.instance = new ScreenScale(screenSize, width, height, isPortrait, scale);
    }
}
