/*
 * Adapts the shared base game application to this game, built from a GameTypes options object plus
 * the platform services. It supplies fallback server lists from those options and answers option
 * queries either from the static options or from the loaded game data. Server lookups share one
 * pattern: read the list from loaded data and use the options-based defaults only when that list
 * is null. For ad-stat, stat and reward servers, that list goes to a new AdCache whose getServer
 * gives the single ServerInfo returned. The stored config JSON is read and written through
 * Storages.gameConfigStorage, which initStorages prepares.
 */
package com.brirelin.movetheline;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.google.gson.reflect.TypeToken;
import com.jalvono.common.storage.GameConfig;
import com.jalvono.common.storage.ServerInfo;
import com.brirelin.movetheline.persistence.GameData;
import com.brirelin.movetheline.persistence.ICommonStorageDefaultValuesProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import analytics.AdAnalytics;
import app.common.AppInfo;
import app.common.PrefsProvider;
import base.BaseTypes;
import consent.ConsentProvider;
import metrics.DeviceInfo;
import game.BaseGameApplication;
import language.Language;
import scheduling.NotificationScheduler;
import net.AdCache;
import net.HttpRequester;
import servers.ListProvider;

public class MTLGameApplication extends BaseGameApplication<GameData> {
	
	/**
	 * Static build options; getAppConfig and getConfig both return this same object, and the
	 * fallback server lists and createDefaultGameData read from it.
	 */
	private GameTypes config;
	
	public MTLGameApplication(
			GameTypes config,
			AppInfo appInfo,
			DeviceInfo deviceInfo,
			HttpRequester requester,
			AdAnalytics analytics,
			PrefsProvider prefsProvider,
			ConsentProvider consentProvider,
			NotificationScheduler notificationScheduler
	) {
		this.config = config;
		
		// Hands each platform service to the base class; the Android host passes null for the
		// prefs provider here and sets one later through setPrefsProvider.
		this.setAppInfo(appInfo);
		this.setDeviceInfo(deviceInfo);
		this.setHttpRequester(requester);
		this.setPrefsProvider(prefsProvider);
		this.setAdAnalytics(analytics);
		this.setConsentProvider(consentProvider);
		this.setNotificationScheduler(notificationScheduler);
	}
	//DEBUG INFO
	public boolean isDebugEnabled() { return this.config.isDebugEnabled(); }
	   
	// SERVERS
	//Config servers
	public List<ServerInfo> defaultConfigServers() {
		// Builds a new two-entry list on each call, with the primary config server at index 0 and
		// the backup at index 1.
		List<ServerInfo> ret = new ArrayList<>();
		ret.add(new ServerInfo(this.config.getConfigServerHost(), this.config.getConfigServerPort(), this.config.getConfigServerPath(), this.config.getConfigServerScheme()));
		ret.add(new ServerInfo(this.config.getBackupConfigServerHost(), this.config.getBackupConfigServerPort(), this.config.getBackupConfigServerPath(), this.config.getBackupConfigServerScheme()));
		return ret;
	}
	@Override
	public ServerInfo getAdStatServer() {
		// Unlike the other lookups, reads ad-stat servers from the common storage config rather
		// than the game data. Only a null list triggers defaultAdServers; an empty list is passed
		// through as is. A new AdCache and provider are built on every call.
		return new AdCache<ServerInfo>(new ListProvider<ServerInfo>() {
			@Override public List<ServerInfo> getList() {
				List<ServerInfo> ret = MTLGameApplication.this.getCommonStorage().getCommonConfig().getAdVarStatServers();
				if (ret == null) {
					ret = MTLGameApplication.this.defaultAdServers();
				}
				return ret;
			}
		}).getServer();
	}
	//Ad servers
	public List<ServerInfo> defaultAdServers() {
		// Single-entry list from the ad-stat fields of the options, used as the fallback in
		// getAdStatServer.
		List<ServerInfo> ret = new ArrayList<>();
		ret.add(new ServerInfo(this.config.getAdStatServerHost(), this.config.getAdStatServerPort(), this.config.getAdStatServerPath(), this.config.getAdStatServerScheme()));
		return ret;
	}

	public List<String> getAmPubIds() {
		// May be null; createConsent in the Android host treats a null list as no consent to show.
		return super.getGameConfig().getGameData().getAmPubIds();
	}

	@Override
	public ListProvider<ServerInfo> getConfigServersProvider() {
		// Returns the provider itself, not wrapped in an AdCache, so each getList call re-reads
		// the game data and falls back to defaultConfigServers when that list is null.
		return new ListProvider<ServerInfo>() {
			@Override
			public List<ServerInfo> getList() {
				List<ServerInfo> ret = MTLGameApplication.this.getGameConfig().getGameData().getConfigServers();
				if (ret == null) {
					return MTLGameApplication.this.defaultConfigServers();
				} else {
					return ret;
				}
			}
		};
	}
	//Stat servers
	public ServerInfo getStatServer() {
		// Same null-fallback pattern as getAdStatServer, but the list comes from the game data and
		// the fallback is defaultStatServers.
		return new AdCache<ServerInfo>(new ListProvider<ServerInfo>() {
			@Override
			public List<ServerInfo> getList() {
				List<ServerInfo> ret = MTLGameApplication.this.getGameConfig().getGameData().getStatServers();
				if (ret == null) {
					return MTLGameApplication.this.defaultStatServers();
				} else {
					return ret;
				}
			}
		}).getServer();
	}
	/**
	 * Single-entry fallback from the stat fields of the options; also seeds createDefaultGameData.
	 */
	private List<ServerInfo> defaultStatServers() {
		List<ServerInfo> ret = new ArrayList<>();
		ret.add(new ServerInfo(this.getConfig().getStatServerHost(), this.getConfig().getStatServerPort(), this.getConfig().getStatServerPath(), this.getConfig().getStatServerScheme()));
		return ret;
	}
	//Reward servers
	public ServerInfo getRewardServer() {
		// Same pattern for reward servers, falling back to defaultRewardServers on a null list.
		return new AdCache<ServerInfo>(new ListProvider<ServerInfo>() {
			@Override
			public List<ServerInfo> getList() {
				List<ServerInfo> ret = MTLGameApplication.this.getGameConfig().getGameData().getRewardServers();
				if (ret == null) {
					return MTLGameApplication.this.defaultRewardServers();
				} else {
					return ret;
				}
			}
		}).getServer();
	}
	private List<ServerInfo> defaultRewardServers() {
		List<ServerInfo> ret = new ArrayList<>();
		ret.add(new ServerInfo(this.getConfig().getRewardServerHost(), this.getConfig().getRewardServerPort(), this.getConfig().getRewardServerPath(), this.getConfig().getRewardServerScheme()));
		return ret;
	}
	
	//GETTERS FOR OPTIONS
	@Override
	public BaseTypes getAppConfig() {
		// Returns the same GameTypes object as getConfig, typed as BaseTypes for the base class.
		return this.config;
	}
	@Override
	public String getStoreName() {
		return this.getConfig().getStoreName();
	}
	@Override
	public boolean isConsentFeatureEnabled() {
		// Read from game data, not the options, so once other game data is loaded the value can
		// differ from the option that seeded createDefaultGameData.
		return this.getGameConfig().getGameData().getConsentFeatureEnable();
	}
	@Override
	public boolean isAdsFreeInConsentFeatureEnabled() {
		return this.getGameConfig().getGameData().getAdsFreeInConsentFeatureEnable();
	}
	@Override
	public int getMinConfigVersion() {
		return this.getConfig().getMinConfigVersion();
	}
	@Override
	public int getMaxConfigVersion() {
		return this.getConfig().getMaxConfigVersion();
	}
	@Override
	public int getVersionCode() {
		return this.getConfig().getVersionCode();
	}
	@Override
	public boolean isReleaseBuild() {
		return this.getConfig().isReleaseBuild();
	}
	@Override
	public boolean isConfigUpdateEnabled() {
		return this.getConfig().isConfigUpdateEnabled();
	}
	@Override
	public boolean isAdsEnabled() {
		return this.getConfig().isAdsEnabled();
	}
	public String getPrivacyUrl() {
		return this.getGameConfig().getGameData().getPrivacyUrl();
	}
	@Override
	public Type getGameConfigType() {
		// The anonymous TypeToken subclass keeps the full generic type GameConfig<GameData>, which
		// a plain class literal loses to erasure, so Gson can rebuild the typed game data.
		return new TypeToken<GameConfig<GameData>>(){}.getType();
	}
	@Override
	public GameData createDefaultGameData() {
		// Seeds game data from the options and the three fallback server lists; the boolean
		// literals, the two integer lists and the contact string are fixed here rather than taken
		// from the options.
		return GameData.createInitial(
			this.defaultConfigServers(),
			this.defaultStatServers(),
			this.defaultRewardServers(),
			this.getConfig().getPrivacyPolicyUrl(),
			false,
			false,
			this.getConfig().getAmPubIds(),
			this.getConfig().isConsentFeatureEnabled(),
			this.getConfig().isAdsFreeInConsentFeatureEnabled(),
			this.getConfig().isStatisticsSdksUseGdpr(),
				this.getConfig().isAdsSdksUseGdpr(),
			true,
			true,
			Arrays.asList(2, 10, 30, 100),
			true,
			true,
			Arrays.asList(4, 12, 32, 102),
			"___contact@mail.example____",
				this.getConfig().getDialogType(),
				true
		);
	}
	//STORAGE
	@Override
	protected boolean storeGameConfigJson(String dataJson) {
		try {
			// Writes the JSON into the storage object, then persists it; any exception from either
			// step yields false instead of propagating.
			Storages.gameConfigStorage.getSto().setGameConfigJsonData(dataJson);
			return this.saveStorage(Storages.gameConfigStorage);
		} catch (Exception e) {
			return false;
		}
	}
	@Override
	protected void initStorages() {
		// Storages must be initialised first, because both loads below read its commonStorage and
		// gameConfigStorage fields; the anonymous provider overrides nothing.
		Storages.init(new ICommonStorageDefaultValuesProvider() { });
		this.loadCommonStorage(Storages.commonStorage);
		this.loadStorage(this.storage, Storages.gameConfigStorage);
	}
	@Override
	protected String getStoredGameConfigJson() {
		try {
			// Any exception while reading is turned into a null result.
			return Storages.gameConfigStorage.getSto().getGameConfigJsonData();	
		} catch (Exception e) {
			return null;
		}
	}
	//PLATFORM-SPECIFIC
	public static boolean isMobilePlatform() {
		// True only when libGDX reports Android or iOS, so desktop and other types give false;
		// Gdx.app must already be set.
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			return true;
		}
		return Gdx.app.getType() == Application.ApplicationType.iOS;
	}
	@Override
	public String getPrefsName() {
		if (isMobilePlatform()) {
			// On mobile the name joins package id, options prefix, "cmn" and options suffix:
			// package id a.b, prefix _ and suffix x give a.b_cmnx. Other platforms keep the base
			// name.
			return this.getPackageId() + this.getConfig().getPrefsPrefix() + "cmn" + this.getConfig().getPrefsSuffix();
		}
		return super.getPrefsName();
	}
	@Override
	public void onInit() {
	}
	@Override 
	public void onPostInit() {
		
	}
	public GameTypes getConfig() {
		return this.config;
	}

	@Override
	public void onGameConfigChanged() {
		
	}

	@Override
	public void initLanguages() {
		// Maps EN to index 0 and RU to 1. currentLanguageIndexes points at this same map instance,
		// so a change through either name shows in both.
		languageIndexes = new HashMap<>();
		languageIndexes.put(Language.EN, 0); 
		languageIndexes.put(Language.RU, 1);
		currentLanguageIndexes = languageIndexes;
		
		// EN and RU are the only languages in the global, editor and regional sets.
		globalLanguages = new HashSet<>();
		globalLanguages.add(Language.EN);
		globalLanguages.add(Language.RU);
		editorLanguages = new HashSet<>();
		editorLanguages.add(Language.EN);
		editorLanguages.add(Language.RU);
		regionalLanguages = new HashSet<>();
		regionalLanguages.add(Language.EN);
		regionalLanguages.add(Language.RU);
		
		languageFallbacks = new HashMap<>();
		// IT, DE, FR and ES have no index of their own and resolve to EN; the regional fallback
		// map repeats these pairs in a separate map.
		languageFallbacks.put(Language.IT, Language.EN);
		languageFallbacks.put(Language.DE, Language.EN);
		languageFallbacks.put(Language.FR, Language.EN);
		languageFallbacks.put(Language.ES, Language.EN);
		
		regionalLanguageFallbacks = new HashMap<>();
		regionalLanguageFallbacks.put(Language.IT, Language.EN);
		regionalLanguageFallbacks.put(Language.DE, Language.EN);
		regionalLanguageFallbacks.put(Language.FR, Language.EN);
		regionalLanguageFallbacks.put(Language.ES, Language.EN);
	}

    @Override
    public void onGameConfigLoaded() {    }

    @Override
    public void onLanguageChanged() {    }

	@Override
	public boolean isConsentRequired() {
		return this.checkConsentRequired();
	}

	public boolean isAdsSdksUseGdpr() {
		// Read from game data; createDefaultGameData seeds it from the options' isAdsSdksUseGdpr.
		return this.getGameConfig().getGameData().getAdsSdksUseGdpr();
	}
}
