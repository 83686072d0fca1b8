/*
 * The game's main screen on top of BaseGameScreen. onBeforeShow sets up sizing and the GameManager
 * singleton, initLayout pushes the splash screen, and render draws the frame and then calls
 * GameManager.update. The rate-it and tell prompts are scheduled by comparing the games-completed
 * counter in common storage with the threshold lists in GameData. A shown count, also kept in
 * common storage, selects the current threshold. Accepting or dismissing a prompt moves that count
 * forward, saves storage and refreshes the UI. render, getFont, dispose, accept and onStartLevel
 * all use the GameManager instance that onBeforeShow initialises.
 */
package com.brirelin.movetheline;

import app.screen.BaseGameScreen;
import com.badlogic.gdx.scenes.scene2d.Stage;
import advar.AdPartListener;
import advar.AdRewardReceiver;
import base.BaseTypes;
import metrics.AdMetrics;
import metrics.DeviceInfo;
import dialog.Transition;
import layout.ScreenSetup;
import display.ScreenSize;
import screens.SplashScreen;
import adcore.AdTypes;
import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.jalvono.common.advar.data.AdPart;
import com.brirelin.movetheline.persistence.GameData;

import java.util.List;

public class GameScreen extends BaseGameScreen<GameData, GameTypes, Integer> implements AdMetrics, AdPartListener, AdRewardReceiver {

	private Stage stage;


	public GameScreen(MTLGameApplication host, Runnable finalizeAction) {
		super(host, finalizeAction, 1f / 60f, 0.3f, 0.5f, new Color(1f, 1f, 1f, 1f));
	}

    @Override
    protected void onAdReturn() {

    }

    @Override
	public void create() {

		super.create();
		// Registers this screen with the base class as its own listener; dispose removes it again
		// as its last step.
		addListener(this);
	}



	@Override
	public void initLayout() {
		// The splash screen is the first thing pushed onto the world view, shown at once with the
		// SNAP effect.
		worldView.push(new SplashScreen(this), Transition.Mode.REGULAR, "splash_screen", Transition.Effect.SNAP);

	}

    public void showDialog() {
        try {
            // A failure while showing the dialog is printed and not rethrown, so the caller
            // carries on.
            getCoins().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	@Override
	public void handleEvent(DeviceInfo.Mode ev) {
		getAdModeSource().onEvent(ev);
	}


	@Override
	public boolean isOverlayEnabled() {
		return getConfig().isOverlayEnabled();
	}



	@Override
	public void onBeforeShow() {

		int actualWidth = Gdx.graphics.getWidth();
		int actualHeight = Gdx.graphics.getHeight();

		BaseTypes.SizeProfile sizeProfile;
		float graphicProfileScale;

		// screenProfile and scale come from the base class; when a profile is set, its scale is
		// used as is.
		if (screenProfile != null) {
			// Use the configured size profile and scale
			sizeProfile = (BaseTypes.SizeProfile) screenProfile;
			graphicProfileScale = scale;
		} else {
			// Default size profile if none is configured
			sizeProfile = BaseTypes.SizeProfile.FHD_1920x1080;
			// The scale is the profile's width over the real display width; for example a profile
			// width of 1920 on a 960-pixel-wide display gives 2.0.
			graphicProfileScale = (float)sizeProfile.getWidth(false) / actualWidth;
		}

		// GameManager.init must come before ScreenSetup.apply, which reads
		// GameManager.getInstance. ScreenScale.init must come before the scene size is read below.
		GameManager.init(sizeProfile, this);
		ScreenScale.init(sizeProfile, actualWidth, actualHeight, false, graphicProfileScale);

		ScreenSetup.apply(GameManager.getInstance(), sizeProfile);

		// the scene's dimensions
		int sceneHeight = ScreenScale.getInstance().getHeight(false);
		int sceneWidth = ScreenScale.getInstance().getWidth(false);
		// Publishes the scaled scene size, not the raw display pixels, through ScreenSize's static
		// fields.
		ScreenSize.height = sceneHeight;
		ScreenSize.width = sceneWidth;
	}


	@Override
	public void prepareScene() {

	}

	@Override
	public void dispose() {
		// Each teardown step has its own try, so a failing super.dispose does not stop the save,
		// and removeListener runs whatever happens.
		try {
			super.dispose();
		} catch(Exception ex) {
		}

		try {
			// Saving comes before release so the data is written while the manager is still live.
			GameManager.getInstance().save();
			GameManager.getInstance().release();
		} catch (Exception ex) {}
		removeListener(this);
	}

    public void showThanksMessage() {
        showAdThenMessage(getString("gs_thanks"));
    }

	// The menu's clear colour; the texture path is not needed for a plain colour.
	public void setBackground(String texturePath, Color color) {
		background = new Color(color);
	}

	// A finished round and changed settings are written at once, so they survive a restart.
	public void onGameEnd() {
		getHost().saveStorage(Storages.commonStorage);
	}

	public void applySettings() {
		getHost().saveStorage(Storages.commonStorage);
	}


	@Override
	public BitmapFont getFont() {
		return GameManager.getInstance().getFont();
	}


	@Override
	public void render() {
		try {
			// Drawing and the GameManager update sit in separate try blocks, so an exception while
			// drawing does not skip the update for that frame.
			super.render();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			GameManager.getInstance().update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refresh() {
		try {
			getHost().reloadAds();
		} catch(Exception ex) {
		}
	}


	@Override
	public boolean canShowRateDialog(boolean isGamePlay) {
		boolean playState = true;
		// Outside gameplay the in-gameplay flag is ignored; all four other checks must pass in
		// both cases.
		if (isGamePlay) playState = isLikeItRateItAvailableInGameplay();
		return isLikeItRateItAvailable() && playState && isDialogAllowed() && isLikeItRateItDue();
	}

	@Override
	public void onRateDeclined() {
		Storages.commonStorage.getSto().setLikeItRateItShownCount(Storages.commonStorage.getSto().getLikeItRateItShownCount() + 1);
		int shownCount = Storages.commonStorage.getSto().getLikeItRateItShownCount();

		// Declining skips every further threshold already reached, so the next prompt waits for a
		// threshold not yet met. With thresholds [3, 5, 10], 7 games completed and a count of 0,
		// the increment gives 1. Index 1 is due (7 ≥ 5), so the count becomes 2. Index 2 needs 10,
		// so the loop stops and the next prompt comes at 10 games.
		while (shownCount < getLikeItRateItCount() && isLikeItRateItDueAt(shownCount)) {
			Storages.commonStorage.getSto().setLikeItRateItShownCount(shownCount + 1);
			shownCount++;
		}
		getHost().saveStorage(Storages.commonStorage);
		getHost().refreshUi();
	}

	@Override
	public boolean canShowTellDialog(boolean isGamePlay) {
		boolean playState = true;
		if (isGamePlay) playState = isTellAvailableInGameplay();
		return isTellAvailable() && playState && isDialogAllowed() && isTellDue();
	}

	@Override
	public void onTellDismissed() {
		Storages.commonStorage.getSto().setTellShownCount(Storages.commonStorage.getSto().getTellShownCount() + 1);
		int shownCount = Storages.commonStorage.getSto().getTellShownCount();

		// Same skipping rule as onRateDeclined, applied to the tell thresholds.
		while (shownCount < getTellCount() && isTellDueAt(shownCount)) {
			Storages.commonStorage.getSto().setTellShownCount(shownCount + 1);
			shownCount++;
		}
		getHost().saveStorage(Storages.commonStorage);
		getHost().refreshUi();
	}


	@Override
	public void onTellAccepted() {
		// Setting the count to the number of thresholds makes isTellDueAt return false from now
		// on, so the tell prompt is never due again.
		Storages.commonStorage.getSto().setTellShownCount(getTellCount());
		getHost().saveStorage(Storages.commonStorage);
		getHost().refreshUi();
	}

	@Override
	public void onGameInit() {
	}

	@Override
	public boolean shouldShowExitPromo() {
		return false;
	}

	@Override
	public void onAdOpened(AdTypes.AdVendor vendor) {
		super.onAdOpened(vendor);
		// The same clampNextDelta call is made when an ad opens and when it closes.
		clampNextDelta(2f, 1f / 60f);
	}


	@Override
	public void onAdClosed(AdTypes.AdVendor vendor) {
		super.onAdClosed(vendor);
		clampNextDelta(2f, 1f / 60f);
	}

	@Override
	public void onAdClosed(AdTypes.AdPlacement placement, AdTypes.AdVendor vendor, int adCode, boolean positive, int units) {
	}

	@Override
	public void accept(Integer data) {
		// A null or unknown code is turned into a null event by fromCode and passed on to the
		// manager as null.
		GameManager.getInstance().onGameEvent(GameTypes.GameEvent.fromCode(data));

	}

	@Override
	public void onStartLevel() {
		GameManager.getInstance().startLevel();
	}

	public int getLikeItRateItCount() {
		try {
			// Falls back to 1 when the list can't be read, for example when GameData has no list.
			return getLikeItRateItAfterLevels().size();
		} catch (Exception ex) {
			return 1;
		}
	}

	public int getTellCount() {
		try {
			return getTellAfterLevels().size();
		} catch (Exception ex) {
			return 1;
		}
	}

	public boolean isLikeItRateItDueAt(int at) {
		// Indices past the end of the list are never due; an unreadable list is also treated as
		// not due.
		if (at >= getLikeItRateItCount()) return false;
		try{
			return getGamesCompleted() >= getLikeItRateItAfterLevels().get(at);
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isTellDueAt(int at) {
		if (at >= getTellCount()) return false;

		try{
			return getGamesCompleted() >= getTellAfterLevels().get(at);
		} catch (Exception e) {
			return false;
		}

    }

    @Override
    public boolean isPromoShown(AdTypes.PromoType type) {

        switch (type) {
            // no promo while a game is active or when the exit promo feature is off
            case EXIT_GAME_PROMO_DIALOG:
            {
                // The exit promo is suppressed while a game is active or when GameData switches
                // the feature off; the main-menu message only needs no active game.
                if (getHost().isGameActive()) return false;
                if (!getGameData().isGameFeatureExitPromoOn()) return false;
            }
            break;
            case MAIN_MENU_PROMO_MESSAGE:
                if (getHost().isGameActive()) return false;
                break;
        }

        // Any other promo type is always allowed.
        return true;
    }

	@Override
	public void onPartShown(AdPart advert, int id, int idInResponse, int allPartsInResponse) {
	}


	@Override
	public void onVendorAdded(AdTypes.AdVendor vendor) {
		super.onVendorAdded(vendor);
	}
  
	
	@Override
	public void onVendorRemoved(AdTypes.AdVendor vendor) {
		super.onVendorRemoved(vendor);
	}

	@Override
	public MTLGameApplication getHost() {
		// Narrows the base class's host to MTLGameApplication so its game-specific methods can be
		// called.
		return (MTLGameApplication)super.getHost();
	}


	@Override
	public GameTypes getConfig() {
		return getHost().getConfig();
	}


	public GameData getGameData() {
		// Each call goes back to the host's loadGameData; every availability and threshold getter
		// below makes one such call.
		return getHost().loadGameData();
	}


	public Stage getStage() {
		return stage;
	}


	public int getGamesCompleted() {
		return Storages.commonStorage.getSto().getGamesCompleted();
	}

	public BaseTypes.WelcomeDialogType getWelcomeDialogType() {
		return getGameData().getWelcomeDialogType();
	}

	public boolean isWelcomeEnabled() {
		return true;
	}


	public boolean isLikeItRateItAvailable() {
		return (getGameData().isLikeItRateItAvailable());
	}

	public boolean isLikeItRateItAvailableInGameplay() {
		return (getGameData().isLikeItRateItAvailableInGamplay());
	}

	public boolean isTellAvailable() {
		return (getGameData().isTellAvailable());
	}

	public boolean isTellAvailableInGameplay() {
		return (getGameData().isTellAvailableInGamplay());
	}

	public List<Integer> getLikeItRateItAfterLevels() {
		return getGameData().getCallLikeItRateItAfterLevels();
	}

	public List<Integer> getTellAfterLevels() {
		return getGameData().getCallTellAfterLevels();
	}

	public boolean isLikeItRateItDue() {
		try {
			// The stored shown count is used as the index into the threshold list, so the prompt
			// is due once games completed reaches the next unused threshold.
			return this.isLikeItRateItDueAt(Storages.commonStorage.getSto().getLikeItRateItShownCount());
		} catch (Exception e) {
			return false;
		}
	}


	public boolean isTellDue() {
		try {
			return this.isTellDueAt(Storages.commonStorage.getSto().getTellShownCount());
		} catch (Exception e) {
			return false;
		}
	}


	public boolean isAdsDisabled() {
		return false;
	}


	@Override
	public void onRateAccepted() {
		// Setting the count to the number of thresholds stops any further rate prompts, the same
		// as onTellAccepted does for tell.
		Storages.commonStorage.getSto().setLikeItRateItShownCount(getLikeItRateItCount());
		getHost().saveStorage(Storages.commonStorage);
		getHost().refreshUi();
	}


}
