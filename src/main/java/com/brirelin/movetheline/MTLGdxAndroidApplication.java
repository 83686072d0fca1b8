/*
 * Android process entry point that wires platform services into an MTLGameApplication at startup
 * and keeps a static reference to itself. onCreate registers this object as context provider, then
 * calls super.onCreate. It then builds the inactivity notifier and the game application, attaches
 * an ads manager and a preferences provider, and finally registers for boot and inactivity events.
 * Boot and alarm callbacks forward to the notifier, and post moves work onto the main thread. On
 * request it also builds the consent object from publisher ids and the privacy URL in the loaded
 * game data.
 */
package com.brirelin.movetheline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.jalvono.android.impl.update.AInactivityHandler;
import com.jalvono.android.impl.update.AUpdateBootHandler;

import java.util.List;

import ads.AdsEventHandler;
import ads.AdsManager;
import analytics.AdAnalytics;
import app.common.PrefsProvider;
import app.common.TaskPoster;
import appinfo.AndroidAppInfo;
import base.BaseApplication;
import consent.Consent;
import consent.ConsentProvider;
import app.common.ContextProvider;
import context.ContextRegistry;
import deviceinfo.AndroidDeviceInfo;
import gdpr.AndroidConsent;
import host.GameHost;
import http.DefaultHttpRequester;
import notification.InactivityNotifier;
import notification.InactivityNotifierConfig;
import platformads.AndroidAdsPlatform;
import receivers.BootListener;
import receivers.InactivityListener;
import net.HttpRequester;
import tracking.AndroidAdAnalytics;

public class MTLGdxAndroidApplication extends BaseApplication 
   implements ContextProvider<Context>, TaskPoster, GameHost, ConsentProvider<Activity>, BootListener, InactivityListener {
	
   /**
    * Set in onCreate after super.onCreate, so getInstance returns null before then.
    */
   private static MTLGdxAndroidApplication instance;
   
	/**
	 * Bound to the main looper; post uses it to queue runnables from other threads.
	 */
	private Handler mainHandler;
	GameSettings settings;
	/**
	 * Null until onCreate builds it, which is why onBoot and onInactivityAlarm check it first.
	 */
	InactivityNotifier inactivityNotifier;  
	
	@Override
	public Context getContext() {
		return this;
	}
	
	@Override
	public void onCreate() {
		this.mainHandler =  new Handler(Looper.getMainLooper());
		
		this.settings = new GameSettings();
		// Registered before super.onCreate, so code run from the base onCreate can already reach
		// this context through ContextRegistry.
		ContextRegistry.getInstance().setProvider(this);
		super.onCreate();
		instance = this;
		HttpRequester httpRequester = DefaultHttpRequester.getInstance();
		AndroidAdAnalytics adAnalytics = new AndroidAdAnalytics(this, null, null);
		// Built before the game application because it is passed in as the notification scheduler.
		this.inactivityNotifier = this.createInactivityNotifier(adAnalytics);
		// Passes null for the prefs provider; one is set below once the game application can
		// report its storage name.
		this.gameApplication = new MTLGameApplication(
			this.settings,
			new AndroidAppInfo(this),
			new AndroidDeviceInfo(this),
			httpRequester,
			adAnalytics,
			null,
			this,
			inactivityNotifier
		);
		AdsManager adSetup = new AdsManager<>(
				this.getGameApplication(), 
				this.getGameApplication(),
				new AndroidAdsPlatform(this),
				new AdsEventHandler(this.getGameApplication()),
				"!missed_text!",
				this.settings.getAdsSettings()
		);
		this.gameApplication.setAdSetup(adSetup);
      // Keyed by the game application's storage name, so it can only be created after the game
      // application exists.
      PrefsProvider prefsProvider = app.screen.PrefsProvider.getInstance(this.gameApplication.getStorageName());
      this.gameApplication.setPrefsProvider(prefsProvider);
      // Registration comes last, after the notifier these callbacks use has been set.
      AUpdateBootHandler.register(this);
      AInactivityHandler.register(this);
	}
	
	private InactivityNotifier createInactivityNotifier(AdAnalytics adAnalytics) {
		// Each value is read from settings or string resources when the notifier asks for it, not
		// copied at creation; isEnabled is unconditionally true.
		InactivityNotifier notifier = new InactivityNotifier(new InactivityNotifierConfig() {

			@Override
			public String getChannelId() {
				return settings.getInactiveNotificationChannelId();
			}

			@Override
			public boolean isEnabled() {
				return true;
			}

			@Override
			public Context getContext() {
				return MTLGdxAndroidApplication.this;
			}

			@Override
			public String getChannelDescription() {
				return getString(R.string.inact_ntfc_channel_desc);
			}

			@Override
			public Class getActivityClass() {
				return MainActivity.class;
			}

			@Override
			public String getTitle() {
				return getString(R.string.inact_ntcf_title);
			}

			@Override
			public int getInitialDelay() {
				return settings.getInactivityInitialDelay();
			}

			@Override
			public int getNotificationId() {
				return settings.getNotificationId();
			}

			@Override
			public int getMaxRetries() {
				return settings.getMaxRetries();
			}

			@Override
			public int getSmallIcon() {
				// Uses ic_silhouete from API 21 (Lollipop) on and ic_launcher on older releases.
				return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_silhouete : R.drawable.ic_launcher;
			}

			@Override
			public String getBody() {
				return getString(R.string.inact_ntcf_body);
			}
			
			@Override
			public String getChannelName() {
				return getString(R.string.inact_ntfc_channel_name);
			}
			
		}, adAnalytics);
		return notifier;
	}

	public static MTLGdxAndroidApplication getInstance() {
		return instance;
	}
	
	@Override
	public void post(Runnable runnable) {
		// Null runnables are ignored. Exceptions thrown by a runnable run inline are swallowed
		// here, while queued ones run later outside this try block.
		try {
			// Run directly on the main thread, otherwise hand over to it
			if (runnable != null) {
				if (this.isMainThread()) {
					runnable.run();
				} else {
					this.mainHandler.post(runnable);
				}
			}
		} catch (Exception e) {
		}
	} 
    public boolean isMainThread() {
        try {
            // A thread without a looper gets null from myLooper and so reports false; any
            // throwable also yields false.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return true;
            }
        } catch (Throwable e) {}
        return false;
    }
	@Override
	public void onBoot(Context context) {
		if (this.inactivityNotifier != null) {
	       try {
	    	   // Rescheduling after boot swallows any exception, as the alarm callback below does.
	    	   this.inactivityNotifier.reschedule();
	       } catch(Exception e) {}
		}
	}
	@Override
	public void onInactivityAlarm(Context context, Intent intent) {
		if (this.inactivityNotifier != null) {
			try {
				this.inactivityNotifier.onAlarm(intent);
			} catch(Exception e) {}
		}
	}

	public MTLGameApplication getGameApplication() {
		return gameApplication;
	}
	/**
	 * Assigned once in onCreate; package-private, and read through getGameApplication.
	 */
	MTLGameApplication gameApplication;
	//consent
	@Override
	public Consent<Activity> createConsent() {
		// Returns null, meaning no consent object, when the game application is not built, consent
		// is already resolved, or the id list is null; an empty id list still proceeds with a
		// zero-length array.
		Consent<Activity> ret = null;
		MTLGameApplication gameApp = this.getGameApplication();
		if (gameApp == null) {
			return ret;
		}
		if (gameApp.isConsentResolved()) {
			return ret;
		}
		List<String> pubIds2 = this.getGameApplication().getAmPubIds();
		String[] pubIds = null;
		if (pubIds2 != null) {
			pubIds = pubIds2.toArray(new String[0]);
		}
		if (pubIds == null) {
			return ret;
		}
		// This application fills both constructor arguments; init takes the ids and the privacy
		// URL from the game data.
		AndroidConsent impl = new AndroidConsent(this, this);
		impl.init(pubIds, this.getGameApplication().getPrivacyUrl());
		return impl;
	}

}
