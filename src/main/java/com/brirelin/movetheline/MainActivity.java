/*
 * Android entry point that hosts the libGDX game screen and connects it to analytics, ads, coins,
 * dialogs and toasts. onCreate registers the activity with the game application, reads
 * GameSettings from its config and sets window flags. It then builds GameScreen with a setup
 * Runnable that creates the coins manager, ad manager, banner, interstitial controller, exit
 * dialog and vendor mediation, and injects all of them into the game. That Runnable reads the game
 * field, so it depends on running only after the GameScreen constructor has returned and the field
 * is set. Lifecycle callbacks forward to the ad components and Flurry sessions, and most
 * AdServices and EventLogger methods delegate to the game's host or the game application.
 */
package com.brirelin.movetheline;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalvono.android.impl.network.NetworkChangeReceiver;
import com.jalvono.common.advar.data.AdAppKey;
import com.jalvono.common.advar.data.AdBlock;
import com.jalvono.common.advar.data.AdPart;
import com.jalvono.common.advar.data.AdVarData;
import com.jalvono.common.coins.CoinsListener;
import com.jalvono.common.coins.CoinsManager;
import com.jalvono.common.coins.RewardCoinsManager;
import com.jalvono.common.coins.ServerInfoSource;
import com.jalvono.common.storage.ServerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import adcore.AdTypes.AdFormat;
import adcore.AdTypes.AdPlacement;
import adcore.AdTypes.AdRequestType;
import adcore.AdTypes.AdVendor;
import adcore.AdTypes.Platform;
import adapters.AdMobProvider;
import adapters.AndroidAdManager;
import adapters.ChartboostProvider;
import adapters.UnityProvider;
import adapters.VungleProvider;
import advar.AbstractAdController;
import advar.AdLoader;
import advar.AdManager;
import advar.AdProvider;
import advar.AdProviderFactory;
import advar.AdServices;
import advar.AdStatsReporter;
import advar.InterstitialAdapter;
import advar.StringHolder;
import analytics.AdAnalytics;
import app.common.AppInfo;
import app.common.DialogListener;
import app.common.EventLogger;
import app.common.PrefsProvider;
import app.common.TaskPoster;
import app.common.Telemetry;
import app.common.TextSink;
import base.BaseTypes;
import dialog.DialogFactory;
import dialog.DialogOverlay;
import net.HttpRequester;
import interstitial.InterstitialController;
import lifecycle.AdLifecycle;
import advar.AdHost;
import mediation.MediationController;
import nativeui.NativeDialogManager;
import metrics.DeviceInfo;
import network.NetworkInfo;
import network.NetworkListener;
import notification.LocalNotifier;
import platform.ActivityProvider;
import app.common.ContextProvider;
import promo.PromoBanner;
import promo.PromoDialog;
import tracking.ActivityTracker;
import ui.AndroidUiBridge;
import util.VendorFlag;
import viewport.ViewportConfig;
import viewport.ViewportConfigProvider;
import agent.UserAgentSource;

public class MainActivity extends AndroidApplication implements EventLogger, AdServices, NetworkListener, TextSink {

	private List<Object> pendingItems;

	/**
	 * Created inside the setup Runnable, so it stays null until that Runnable has run.
	 */
	CoinsManager coinsManager;

	/**
	 * Assigned in onCreate by a cast, so the game application's config must be a GameSettings. The
	 * lifecycle and logging methods read this field and so assume onCreate has run.
	 */
	GameSettings settings;

	private GameScreen game;

    /**
     * Stays null when interstitials are disabled, which is why onDestroy and the listener
     * registration check for that case.
     */
    PromoBanner promoBanner;

	InterstitialAdapter interstitialAd;

	AdManager adManager;

	AdLifecycle adLifecycle;

    AdLoader exitDialog;

	/**
	 * Builds the mediation controller over the configured vendor list. The factory maps each
	 * vendor to its provider adapter, each constructed with the controller, and returns null for
	 * any vendor without a case.
	 */
	private AbstractAdController buildAdProvider(final AdHost adHost) {
		final MediationController controller = new MediationController<>(adHost, settings.getAdNetworkList());

		controller.setProviderFactory(new AdProviderFactory() {
            @Override
            public AdProvider createProvider(AdVendor vendor) {
                AdProvider adapter;
                switch (vendor) {
                    case ADMOB:
                        adapter = new AdMobProvider(controller);
                        break;
                    case UNITY:
                        adapter = new UnityProvider(controller);
                        break;
                    case VUNGLE:
                        adapter = new VungleProvider(controller);
                        break;
                    case CHARTBOOST:
                        adapter = new ChartboostProvider(controller);
                        break;
                    default:
                        adapter = null;
                        break;
                }
                return adapter;
            }
        });

        // Two passes are needed because the set must hold every configured vendor before the first
        // activateVendor call receives it.
        Set<AdVendor> vendors = new HashSet<AdVendor>();

        for (VendorFlag<AdVendor, Boolean> flag : settings.getAdNetworkList()) {
            vendors.add(flag.first);
        }
        for (VendorFlag<AdVendor, Boolean> flag : settings.getAdNetworkList()) {
            // Each vendor is activated with its own flag plus the full vendor set, so a vendor
            // whose flag is false is still passed to the controller.
            controller.activateVendor(flag.first, flag.second, vendors);
        }

		return controller;
	}

	/**
	 * Assembles the ad configuration from a primary and a backup server entry, two ad blocks keyed
	 * by placement, an empty app-key map, values from settings and numeric constants passed in
	 * order. It reads game.getHost() both directly and through getPackageId, so game must already
	 * be set.
	 */
	@Override
	public AdVarData getAdVarData() {
        String packageId = getPackageId();
		int startLevel = settings.getStartLevel();
		
		List<ServerInfo> serverInfos = new ArrayList<ServerInfo>();
		serverInfos.add(new ServerInfo(settings.getPrimaryServerHost(),
				settings.getPrimaryServerPort(),
				settings.getAdVarServerPath(),
				settings.getPrimaryServerApiVersion()));
		serverInfos.add(new ServerInfo(settings.getBackupServerHost(),
				settings.getBackupServerPort(),
				settings.getAdVarConfigPath(),
				settings.getBackupServerApiVersion()));

		Map<AdPlacement, AdBlock> adBlocks = new HashMap<AdPlacement, AdBlock>();

		ArrayList<AdPart> parts = new ArrayList<AdPart>();

		adBlocks.put(AdPlacement.GAME_WIN_SCREEN_INTERSTITIAL,
				new AdBlock(100, AdFormat.INTERSTITIAL, parts , null));

		// A fresh list is created so that the interstitial block and the banner block do not share
		// one list object. Both lists are left empty.
		parts = new ArrayList<AdPart>();
		
		adBlocks.put(AdPlacement.GAME_WIN_SCREEN_BANNER,
				new AdBlock(100, AdFormat.BANNER, parts , null));
		
		Map<AdVendor, AdAppKey> appKeys = new HashMap<AdVendor, AdAppKey>();

		return new AdVarData(
				packageId, startLevel,
				serverInfos, game.getHost().getAdServerUrl(),
				settings.getAdVarStatisticUrl(),
				settings.getPromoMode(),
				settings.isSoundEnabled(),
				settings.getRetryCount(),
				settings.getTimeoutSeconds(),
				settings.getInitialCoins(),
				settings.getAppsFlyerDevKey(),
				settings.getGoogleProjectId(),
				settings.getAppsFlyerSkipLevel(),
				settings.getMopubRewardInterstitialPlacementId(),
				settings.getMopubCompletedPlacementId(),
				settings.getMopubPlayTimePlacementId(),

				5,
				5,
				30000,
				20000,
				15000,
				15000,

				30 * 1000,
				10f,
				1f,
				appKeys,
				adBlocks,
				settings.getTimerScreenHost(),
				settings.getAdmobBannerId(),
				settings.getAdmobInterstitialId(),
				settings.getInstantAppUrl(),
				settings.getBillingMarketUrl(),
				settings.getCustomAppUrl1(),
				settings.getCustomAppUrl2(),
				settings.getReimpressionsHost()
		);
	}

    /**
     * Forwards the event to the receiver's static handler first. On API 24 and above it also
     * forwards to the device info, and any exception from that second call is caught so it does
     * not propagate out of this callback.
     */
    @Override
    public void onNetworkConnected(NetworkInfo info) {
        NetworkChangeReceiver.onNetworkConnected(info);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				getDeviceInfo().onNetworkConnected(info);
			} catch (Exception e) {

			}
		}
    }

    @Override
	public void onBackPressed() {
		// When the game reports isSafeToExit as true, the press is consumed and the activity stays
		// open. Otherwise the default back handling runs.
		if(game.isSafeToExit()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Both providers hand out the activity itself as the Context.
        final ContextProvider<Context> gdxApp = getGdxApplication();

        ContextProvider appContext = new ContextProvider() {

            @Override
            public Context getContext() {
                return MainActivity.this;
            }
        };


		MTLGameApplication gameApp = getGameApplication();

		getGameApplication().getAnalytics().register(new ActivityTracker(new ActivityProvider() {
			@Override
			public Activity getActivity() {
				return MainActivity.this;
			}
		}));

		gameApp.setContextProvider(new ContextProvider() {
            @Override
            public Context getContext() {
                return MainActivity.this;
            }
        });
		// Settings must be read here, before the window-flag and analytics checks below.
		settings = (GameSettings) gameApp.getConfig();

		// The window feature and fullscreen flags are set before initialize, because Android
		// requires requestWindowFeature to be called before content is set.
		if(settings.isInterstitialEnabled()){ 
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}

        if (settings.isAnalyticsEnabled()) {
			try {
				// A failure here is printed and ignored, and the activity carries on without
				// analytics.
				new FlurryAgent.Builder().build(gdxApp.getContext(), settings.getPublisherKey());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The Handler binds to the looper of the thread that creates it, which here is onCreate's
		// main thread. As a result, toasts from showMessage are always built on that thread.
		toastHandler = new ToastHandler();
		pendingItems = new ArrayList<>();

		final AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();

		// The native dialog manager gets two posters: one posts to the Android application object,
		// the other to the libGDX render thread. Its listener checks game for null because game is
		// only assigned later in onCreate.
		if (settings.getDefaultPlatform() == Platform.NATIVE) {
			gameApp.setDialogManager(new NativeDialogManager(new TaskPoster() {
				@Override
				public void post(Runnable run) {
					getGdxApplication().post(run);
				}
			}, appContext, true, new TaskPoster() {
				@Override
				public void post(Runnable run) {
					Gdx.app.postRunnable(run);
				}
			}, new DialogListener() {
				@Override
				public void onDialogEvent(DialogListener.DialogEvent event) {
					if(game != null) {
						game.onDialogEvent(event);
					}
				}
			}));
		}

		gameApp.setEventLogger(this);
		NetworkChangeReceiver.setListener(this);

		// This sink goes both to the game application and, through injectServices, to the game.
		// The activity's own showMessage instead raises a native Android toast.
		final TextSink toastSink = new TextSink() {
			@Override
			public void showMessage(final String info) {
				// The toast is posted as a screen event on the game's queue via Gdx.app.postRunnable instead of
				// going through ToastHandler.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						game.getTimeline().show(new dialog.Toast<>(game,"toast", info));
					}
				});
			}
		};

		gameApp.setTextSink(toastSink);

		gameApp.setNotifier(new LocalNotifier(getAppSettings().getPackageId(), appContext));

        // Setup of coins, ads and dialogs, handed to the game screen
        Runnable preInitRunnable = new Runnable() {
            @Override
            public void run() {
                // Must be built before AndroidAdManager, because getCoinsProvider, which is passed
                // to that constructor, returns this field.
                coinsManager = new RewardCoinsManager(
                                                    null, "advar_reward_prefs",
                                                    getPlatformConfig(), getGameCore(), getAppSettings(), MainActivity.this,
                                                    getPreferences(),
                                                    null,
                                                    new ServerInfoSource() {
                                                        @Override
                                                        public ServerInfo getServerInfo() {
                                                            return getGameApplication().getServerInfo();
                                                        }
                                                    },
														getDeviceInfo(),
                                                    settings);


                adManager = new AndroidAdManager(gdxApp,
                              getAdHost(), getAdConfig(),
                                                getPlatformConfig(), getCoinsProvider(),
                                                getPreferences(), true,
                                                settings.getAdManagerConfig(), settings.getAdManagerExtraConfig(),
                                                settings, getAnalytics(), settings.getPromoMode(),
                                                getGameApplication().getAdStorage(),
                                                getGameApplication().getAdScheduler(),
                                                getGdxApplication()
                        );


                gameApp.setAdManager(adManager);

                // The coins manager is given the ad manager afterwards, because the ad manager did
                // not exist when the coins manager was constructed.
                if (coinsManager instanceof RewardCoinsManager) {
                    ((RewardCoinsManager) coinsManager).setAdManager(adManager);
                }

                promoBanner = null;

                if (settings.isInterstitialEnabled()) {
                    promoBanner = new PromoBanner(
                            adManager,
                                    AdPlacement.GAME_DEFAULT_BANNER,
                                    AdPlacement.GAME_DEFAULT_BANNER,
                                    CoinsManager.RewardType.NOTHING, getInputProcessor(), "data/promo/", settings, false, game, AdRequestType.SKIP);
                }


                // The false flag distinguishes this reporter from the rewarded reporter below,
                // which is built with true.
                AdStatsReporter reporter = new AdStatsReporter(
                        getPackageId(),
                        getPreferences(),
                        getGameApplication(),
                        MainActivity.this,
                        settings,
                        false
                );


                // The second-to-last argument is true unless the game uses the screen-manager
                // overlay type.
                interstitialAd = new InterstitialController(AdPlacement.GAME_WIN_SCREEN_INTERSTITIAL,
                        adManager,
                        settings,
                        getInputProcessor(),
                        reporter,
                        MainActivity.this, game, true, true, "data/promo/",
                        game, true, game, AdRequestType.SKIP, game, !(game.getOverlayType() == DialogOverlay.OverlayType.ADD_TYPE_OVERLAY_SCREEN_MANAGER), MainActivity.this);

                // Only with the debug overlay enabled is a rewarded-video placement added, with
                // its own reporter.
                if (settings.isDebugOverlayEnabled()) {

                    AdStatsReporter rewardedReporter = new AdStatsReporter(
                            getPackageId(),
                            getPreferences(),
                            getGameApplication(),
                            MainActivity.this,
                            settings,
                            true
                    );

                    interstitialAd.addPlacement(AdPlacement.GAME_DEFAULT_REWARDED_VIDEO, game, rewardedReporter, game);
                }


                AbstractAdController adRover = null;
                // When the game has ads disabled, adRover stays null, and that null is still
                // passed to both setAdController and setPrimaryController.
                if(!game.isAdsDisabled()) {
                    adRover = buildAdProvider((AdHost) interstitialAd);
                    adManager.addAdController(adRover);
                }


                interstitialAd.setAdController(adRover);
                adManager.setPrimaryController(adRover);

                // The banner is registered as a listener only when it was created above. The
                // interstitial controller and the game are always registered.
                if (settings.isInterstitialEnabled()) {
                    adManager.addAdListener(promoBanner);
                }
                adManager.addAdListener(interstitialAd);
                adManager.addAdListener(game);



                exitDialog = new PromoDialog(AdPlacement.EXIT_GAME_TEXT_DIALOG, adManager,
                        CoinsManager.RewardType.COINS, getInputProcessor(), "data/promo/", game, settings, true, game, AdRequestType.SKIP, true,
                        true);



                game.injectServices(getInputProcessor(), new AndroidUiBridge(appContext), interstitialAd, promoBanner, exitDialog, toastSink, coinsManager, MainActivity.this);


                // The NATIVE branch earlier sets a different dialog manager, so at most one of the
                // two branches sets it.
                if (settings.getDefaultPlatform() == Platform.GDX) {
                    gameApp.setDialogManager(new DialogFactory(game, "data/white_square_10x10.png", BaseTypes.dialogStyle, "confirm_dialog", "info_dialog",
                            settings.isLandscape(), GameManager.getInstance().getDialogAssets()));
                }
            }
        };

        game = new GameScreen(gameApp, preInitRunnable);

		// getViewportConfig returns this same instance on every call.
		final ViewportConfig viewportConfig = new ViewportConfig(new Vector2(0f, 0f), new Vector2(0f, 0f), 3.0d);

        game.setViewportConfigProvider(new ViewportConfigProvider() {
            @Override
            public ViewportConfig getViewportConfig() {
                return viewportConfig;
            }
        });

        if (adLifecycle != null) {
            adLifecycle.onCreate();
        }

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // initialize attaches the game to the activity; the keep-screen-on flag is applied after it.
        initialize(game, config);
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				);
	}

	/**
	 * The ad components are torn down before super.onDestroy. Their fields are then nulled so any
	 * later lifecycle callback skips them.
	 */
	@Override
	public void onDestroy() {
		if (adLifecycle != null) {
			adLifecycle.onDestroy();
		}

		if (promoBanner != null) {
			promoBanner.onDestroy();
		}

		if (interstitialAd != null) {
			interstitialAd.onDestroy();
		}
		promoBanner = null;
		interstitialAd = null;

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adLifecycle != null) {
			adLifecycle.onPause();
		}

		if (interstitialAd != null) {
			interstitialAd.onPause();
		}
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String[] permissions,
			int[] grantResults) {
		// For request code 100, the game is told that notifications are granted without checking
		// the grant results. Any other code is ignored.
		switch (requestCode) {
			case 100:
				if (grantResults.length > 0) {
					int grantResult = grantResults[0];
				}
				game.setNotificationsGranted(true);
				break;
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();

		if (adLifecycle != null) {
			adLifecycle.onRestart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adLifecycle != null) {
			adLifecycle.onResume();
		}

		if (interstitialAd != null) {
			interstitialAd.onResume();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (adLifecycle != null) {
			adLifecycle.onStart();
		}

		if (settings.isAnalyticsEnabled()) {
			try {
				FlurryAgent.onStartSession(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (interstitialAd != null) {
			interstitialAd.onStart();
		}
	}

	@Override
	public void onStop() {
		if (adLifecycle != null) {
			adLifecycle.onStop();
		}
		if (settings.isAnalyticsEnabled()) {
			try {
				FlurryAgent.onEndSession(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (interstitialAd != null) {
			interstitialAd.onStop();
		}

		super.onStop();
	}

	/**
	 * Sends a single key and value to Flurry. The result starts as success. If Flurry returns a
	 * status, success becomes whether that status is kFlurryEventRecorded, and the status name is
	 * stored. Returns null when analytics is off or an exception is thrown.
	 */
	@Override
	public EventLogResult logEvent(String eventId, String customId, String customParameter) {
		if (settings.isAnalyticsEnabled()) {
			try {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put(customId, customParameter);
				FlurryEventRecordStatus result = FlurryAgent.logEvent(eventId, paramsMap);
				EventLogger.EventLogResult eventLogResult = new EventLogResult(true);
				if (result != null) {
					eventLogResult.setSuccess(result == FlurryEventRecordStatus.kFlurryEventRecorded);
					eventLogResult.setIdName(result.name());
				}
				return eventLogResult;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * The activity itself implements AdServices and is passed to AndroidAdManager as its host.
	 */
	private AdServices getAdHost() {
		return this;
	}

	private MTLGdxAndroidApplication getGdxApplication() {
		return MTLGdxAndroidApplication.getInstance();
	}

    private MTLGameApplication getGameApplication() {
        return getGdxApplication().getGameApplication();
    }

	/**
	 * Returns the game application's Telemetry, which is what the ad and promo constructors
	 * receive as their input argument.
	 */
	private Telemetry getInputProcessor() {
		return getGameApplication().getTelemetry();
	}

	private AppInfo getAppSettings() {
		return getGameApplication().getAppInfo();
	}

    private PrefsProvider getPlatformConfig() {
		return getGameApplication().getPrefsProvider();
	}

	/**
	 * Returns the game application's HttpRequester. This is passed wherever the coins, ad and
	 * stats constructors take that type.
	 */
	private HttpRequester getPreferences() {
		return getGameApplication().getHttpRequester();
	}

	/**
	 * Null until the setup Runnable has created the coins manager.
	 */
	private CoinsManager getCoinsProvider() {
		return coinsManager;
	}

	/**
	 * The game screen serves as the CoinsListener for the coins manager.
	 */
	private CoinsListener getGameCore() {
		return game;
	}

	private UserAgentSource getAdConfig() {
        return getGameApplication().getUserAgentSource();
	}

	/**
	 * This method and the other host-backed AdServices methods below delegate to game.getHost(),
	 * so they need game to be set.
	 */
	@Override
	public Set<String> getKeys() {
		return game.getHost().getKeys();
	}

	@Override
	public boolean isFeatureEnabled(String featureId) {
		return game.getHost().isFeatureEnabled(featureId);
	}

	@Override
	public void logMulti(String eventId, String[] customIds, String[] customParameters) {
		// The EventLogResult is discarded here.
		logEventWithParams(eventId, customIds, customParameters);
	}


	@Override
	public ServerInfo getServerInfo() {
		return game.getHost().getServerInfo();
	}

	@Override
	public int getBuildNumber() {
		return game.getHost().getVersionCode();
	}

	@Override
	public boolean isDebug() {
		return game.getHost().isDebugEnabled();
	}

	@Override
	public boolean isTestDevice() {
        // Any exception is treated as meaning a test device.
        try {
            return getGameApplication().isTestDevice();
        } catch (Exception e) {
            return true;
        }
	}

	@Override
	public String getPackageId() {
		return game.getHost().getPackageId();
	}

	@Override
	public String lookup(String id) {
		return game.getHost().lookup(id);
	}

	@Override
	public DeviceInfo getDeviceInfo() {
		return getGameApplication().getDeviceInfo();
	}

	@Override
	public String formatTime(long time) {
		return game.getHost().formatTime(time);
	}

	@Override
	public boolean isInstalled() {
		// Below API 26 this is always true. On API 26 and above it is false when running as an
		// instant app.
		return Build.VERSION.SDK_INT < 26 || !getPackageManager().isInstantApp();
	}

	public AdAnalytics getAnalytics() {
		return getGameApplication().getAnalytics();
	}

	@Override
	public void logCounter(String eventId, String customId, String customParameter) {
		// Same as logEvent, with the result dropped.
		logEvent(eventId, customId, customParameter);
	}

    /**
     * Builds the parameter map pairwise by index. Mismatched lengths, for example ids {a,b} with
     * parameters {1}, return the named failure without logging. A repeated id keeps the last value
     * paired with it. Null arrays throw inside the try, which is caught, so the method returns
     * null.
     */
    public EventLogResult logEventWithParams(String eventId, String[] customIds, String[] customParameters) {
        if (settings.isAnalyticsEnabled()) {
            try {
                if(customIds.length != customParameters.length)
                    return EventLogger.EventLogResult.failureWithName("custom_id_missmatched_params");
                Map<String, String> paramsMap = new HashMap<String, String>();
                for(int i = 0; i < customIds.length; ++i) {
                    paramsMap.put(customIds[i], customParameters[i]);
                }
                FlurryEventRecordStatus result = FlurryAgent.logEvent(eventId, paramsMap);
                EventLogResult eventLogResult = new EventLogger.EventLogResult(true);
                if (result != null) {
                    eventLogResult.setSuccess(result == FlurryEventRecordStatus.kFlurryEventRecorded);
                    eventLogResult.setIdName(result.name());
                }
                return eventLogResult;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onNetworkDisconnected(NetworkInfo info) {
		// Mirrors onNetworkConnected for the disconnect event.
		NetworkChangeReceiver.onNetworkDisconnected(info);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				getDeviceInfo().onNetworkDisconnected(info);
			} catch (Exception e) {

			}
		}
    }

	@Override
	public void showMessage(String info) {
		// The message is queued on toastHandler, so callers on any thread get the toast shown on
		// the handler's thread. toastHandler must already exist, which it does once onCreate has
		// run.
		Message msg = toastHandler.obtainMessage(ToastHandler.MSG_ID_LONG_TOAST);
		msg.obj = info;
		toastHandler.sendMessage(msg);
	}

	@Override
	public boolean shouldIntercept(AdPlacement placement, StringHolder details) {
		// The game decides whether a dialog for this placement is intercepted.
		return game.shouldInterceptDialog(placement, details);
	}


	ToastHandler toastHandler;

	private final class ToastHandler extends Handler {
		public static final int MSG_ID_LONG_TOAST = 1;

		public ToastHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			// Only MSG_ID_LONG_TOAST is handled, and any other message code is ignored. The
			// message object's text is shown using Toast.LENGTH_SHORT.
			switch (msg.what) {
				case MSG_ID_LONG_TOAST:
					int duration = Toast.LENGTH_SHORT;

					Toast toast = Toast.makeText(MainActivity.this, msg.obj.toString(), duration * 1);
					toast.show();
					break;
			}
		}
	}

}
