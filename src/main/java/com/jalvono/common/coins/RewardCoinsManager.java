/*
 * Keeps the player's coin balance in named preferences and talks to a reward server to list and
 * claim rewards. show fetches the waiting rewards, stores them, tells the listener and announces
 * new ones, while claim asks the server to pay one reward, drops it from the waiting list and adds
 * its coins. Each server call runs on its own thread and hands its parsed answer, or null, to the
 * render thread. The player id comes from the constructor or else from the ad manager.
 */
package com.jalvono.common.coins;

import com.badlogic.gdx.Gdx;
import com.google.gson.Gson;
import com.jalvono.common.storage.ServerInfo;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import advar.AdManager;
import app.common.AppInfo;
import app.common.EventLogger;
import app.common.Preferences;
import app.common.PrefsProvider;
import config.BaseAppSettings;
import metrics.DeviceInfo;
import net.HttpRequester;

/**
 * Keeps the coin balance in the named preferences and collects rewards from the reward server.
 * Server calls run on a worker thread; their results are handled on the render thread.
 */
public class RewardCoinsManager implements CoinsManager, CoinsEarner {

    /**
     * Preference key under which the running coin total is stored as a long.
     */
    private static final String BALANCE_KEY = "coins_balance";

    private final String userId;
    private final String prefsName;
    private final PrefsProvider prefsProvider;
    private final CoinsListener listener;
    private final AppInfo appInfo;
    private final EventLogger events;
    private final HttpRequester requester;
    private final ServerInfoSource rewardServer;
    private final DeviceInfo deviceInfo;
    private final BaseAppSettings settings;
    private final Gson gson = new Gson();

    private RewardData rewardData;
    /**
     * Reward keys already named in a message; never cleared, so each reward is announced at most
     * once for the life of this object.
     */
    private final Set<String> announced = new HashSet<String>();
    /**
     * True while a show request is in flight; a second show during that time calls onReady at once
     * instead of starting another fetch.
     */
    private boolean loading;
    private AdManager adManager;

    public RewardCoinsManager(String userId, String prefsName, PrefsProvider prefsProvider, CoinsListener listener,
                              AppInfo appInfo, EventLogger events, HttpRequester requester, RewardData rewardData,
                              ServerInfoSource rewardServer, DeviceInfo deviceInfo, BaseAppSettings settings) {
        this.userId = userId;
        this.prefsName = prefsName;
        this.prefsProvider = prefsProvider;
        this.listener = listener;
        this.appInfo = appInfo;
        this.events = events;
        this.requester = requester;
        // A null start value is replaced, so getRewardData never returns null.
        this.rewardData = rewardData != null ? rewardData : new RewardData();
        this.rewardServer = rewardServer;
        this.deviceInfo = deviceInfo;
        this.settings = settings;
    }

    public void setAdManager(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public RewardData getRewardData() {
        return rewardData;
    }

    /**
     * A check already under way, an unknown player or no network ends the check at once.
     */
    @Override
    public void show() {
        String user = getUserId();
        if (loading || user == null || deviceInfo.getMode() == DeviceInfo.Mode.OFFLINE) {
            listener.onReady();
            return;
        }
        loading = true;
        // For example, package com.example.game and user 42 give the path
        // rewards/com.example.game/42, which is appended to the server URL.
        fetch("rewards/" + appInfo.getPackageId() + "/" + user, RewardData.class, new Result<RewardData>() {
            @Override
            public void done(RewardData data) {
                // Cleared first, so a failed fetch (null) still lets the next show try again;
                // onReady is called on both paths.
                loading = false;
                if (data != null) {
                    onRewardsLoaded(data);
                }
                listener.onReady();
            }
        });
    }

    /**
     * The reward leaves the waiting list once the server has answered for it; a failed call keeps
     * it there.
     */
    @Override
    public void claim(String userId, final String rewardKey) {
        fetch("claim/" + appInfo.getPackageId() + "/" + userId + "/" + rewardKey, RewardData.RewardAppData.class,
                new Result<RewardData.RewardAppData>() {
            @Override
            public void done(RewardData.RewardAppData reward) {
                if (reward == null) {
                    return;
                }
                rewardData.getWaiting().remove(rewardKey);
                if (reward.getCoins() > 0) {
                    // Falls back to the settings' initial coins when no balance is stored yet:
                    // with nothing stored, 100 initial coins and a 25-coin reward, 125 is written.
                    getPrefs().putLong(BALANCE_KEY, getPrefs().getLong(BALANCE_KEY, settings.getInitialCoins())
                            + reward.getCoins()).apply();
                    if (events != null) {
                        events.logEvent("Coins", "claim", rewardKey);
                    }
                    listener.getMessenger().showMessage(listener.getFormattedString("coins_reward_claimed",
                            reward.getCoins(), reward.getName()));
                }
            }
        });
    }

    /**
     * Only rewards not announced before are named in the message, so reopening a screen does not
     * repeat it.
     */
    private void onRewardsLoaded(RewardData data) {
        // An answer without a waiting map is swapped for an empty one, so the listener and the
        // loop below never see null.
        if (data.getWaiting() == null) {
            data = new RewardData();
        }
        rewardData = data;
        Map<String, RewardData.RewardAppData> waiting = data.getWaiting();
        listener.onRewardsLoaded(waiting);

        StringBuilder names = new StringBuilder();
        for (Map.Entry<String, RewardData.RewardAppData> e : waiting.entrySet()) {
            // Set.add returns false for keys seen before, so only new keys join the names; the
            // count in the message is still the full waiting size, e.g. three waiting with one new
            // gives 3 and a single name.
            if (announced.add(e.getKey())) {
                if (names.length() > 0) names.append(", ");
                names.append(e.getValue().getName());
            }
        }
        if (names.length() > 0) {
            listener.getMessenger().showMessage(listener.getFormattedString("coins_rewards_waiting",
                    waiting.size(), names.toString()));
        }
    }

    private String getUserId() {
        // A constructor id wins; with neither that nor an ad manager, show ends at once.
        if (userId != null) return userId;
        return adManager != null ? adManager.getId() : null;
    }

    private Preferences getPrefs() {
        return prefsProvider.getPrefs(prefsName);
    }

    private interface Result<T> {
        void done(T value);
    }

    /**
     * GETs path at the reward server and hands the parsed answer, or null on any failure, to the
     * render thread.
     */
    private <T> void fetch(String path, final Class<T> type, final Result<T> result) {
        ServerInfo server = rewardServer.getServerInfo();
        // With no server the callback still runs, with null and on the render thread, so callers
        // handle failure on a single path.
        if (server == null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    result.done(null);
                }
            });
            return;
        }
        final String url = server.getUrl() + path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                T value = null;
                // Any failure in the request or in parsing leaves value null, which the callbacks
                // treat as no answer.
                try {
                    value = gson.fromJson(requester.get(url), type);
                } catch (Exception e) {
                }
                final T answer = value;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        result.done(answer);
                    }
                });
            }
        }, "reward-server").start();
    }
}
