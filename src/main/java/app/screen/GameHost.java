/*
 * Declares what a hosting application offers a game screen: lifecycle calls, tracking, sessions,
 * notifications, dialogs, analytics, rating, links, ads, texts by id and loading of game data
 * typed by GD, alongside the AdMetrics members it extends.
 */
package app.screen;

import com.jalvono.common.storage.IGameData;

import advar.AdManager;
import analytics.AdAnalytics;
import game.Links;
import game.Rating;
import game.SessionService;
import metrics.AdMetrics;
import metrics.DeviceInfo;
import scheduling.NotificationScheduler;
import service.DialogService;
import tracking.Tracker;

/**
 * What a game screen needs from the application that hosts it: its services, texts and game data.
 */
public interface GameHost<GD extends IGameData> extends AdMetrics {

    boolean isInitialized();

    void initialize();

    void onScreenCreated();

    Object getContent();

    Tracker getTracker();

    SessionService getSessionService();

    NotificationScheduler getNotifications();

    DialogService getDialogs();

    AdAnalytics getAnalytics();

    Rating getRating();

    Links getLinks();

    /**
     * The return type is permissions.AdAnalytics, a different type from the analytics.AdAnalytics
     * that getAnalytics returns.
     */
    permissions.AdAnalytics getPermissions();

    AdManager getAdManager();

    boolean hasPendingAd();

    String getText(String id);

    String formatText(String id, Object... args);

    boolean isDialogAllowed();

    void release();

    void setWaiting(boolean waiting);

    DeviceInfo getDeviceInfo();

    /**
     * The result is in the host's own game data type GD, which the bound requires to implement
     * IGameData.
     */
    GD loadGameData();
}
