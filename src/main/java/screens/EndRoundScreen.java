package screens;

import dialog.UiScreen;

import dialog.ScreenManager;

import fx.EffectsLayer;

import java.util.Random;

import widgets.LayoutLoader;

import widgets.StateImage;

import widgets.UiButton;

import com.badlogic.gdx.scenes.scene2d.Actor;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import com.brirelin.movetheline.GameTypes;

import com.brirelin.movetheline.EventDispatcher;

import com.brirelin.movetheline.MoveTheLineGame;

import app.screen.BaseGameScreen;

import app.common.DialogListener;

/**
 * End-of-round result screen offering replay or return to the menu, with a one-time rate dialog.
 */
public class EndRoundScreen extends UiScreen<MoveTheLineGame> {

    /**
     * Guards the interstitial and the rate dialog so at most one of them fires from this screen.
     */
    private boolean rateShown = false;
    private EffectsLayer effects;
    private Random random = new Random(System.currentTimeMillis());
    /**
     * The random term is multiplied by zero, so this always evaluates to max(1, 0) = 1, giving a
     * countdown of one update.
     */
    private int rateCountdown = Math.max(1, (int) ((random.nextFloat() * 0.0f + 0.0f) * 60f));


    public EndRoundScreen(MoveTheLineGame screen,
                          int score, boolean best, boolean perfect) {
        super("id_end_round_screen", screen, true, true, false);

        rootGroup = LayoutLoader.load("end_round_screen", getDialogWidth(), getDialogHeight());

        StateImage cups = rootGroup.findStateImage("cups");
        UiButton replayButton = rootGroup.findButton("bttn_replay");
        UiButton menuButton = rootGroup.findButton("bttn_menu");

        rootGroup.findLabel("score_txt").setText(score + "");


        // perfect takes precedence over best; with neither, cups keeps its layout default state.
        if (perfect) {
            cups.setState(2);
        } else if (best) {
            cups.setState(1);
        }

        replayButton.addClickHandler(new UiButton.ClickHandler() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // NEW GAME
                EventDispatcher.getInstance().dispatch(GameTypes.GameEvent.CLICK_BUTTON);
                screen.getScreenManager().show(new GameScreen(screen, GameTypes.BoardSize.SIZE_6x6),
                        ScreenManager.ShowMode.REGULAR, ScreenManager.Transition.TRANSITION_LEFT);

                // The interstitial shows only if the rate dialog has not already fired.
                if(!rateShown ){
                    rateShown = true;
                    screen.showInterstitial();

                }
            }
        });


        menuButton.addClickHandler(new UiButton.ClickHandler() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                goBack();
            }
        });

        effects = new EffectsLayer();

        container.setContent(rootGroup.getRoot());
        screen.getUiLayer().add(rootGroup);

        screen.setActive(true);

        // The banner is shown again on creation and on hide so it stays visible when another
        // screen is removed.
        show("promo_banner");
        screen.updateBanner();


    }

    @Override
    public void onHide(boolean paused) {
        super.onHide(paused);

        show("promo_banner");
        screen.updateBanner();

        // Reattaches rootGroup to the UI layer after hiding.
        screen.getUiLayer().add(rootGroup);
    }

    @Override
    public void invalidateLayout() {
        // Background effects must be resized before the base layout runs.
        GameScreen.fillScreen(effects, getScreen().getBackground());
        super.invalidateLayout();
    }

    @Override
    public void updateScale(float delta) {
        super.updateScale(delta);

        // With rateCountdown starting at 1, the first update after creation drops it to 0 and
        // opens the dialog.
        if (!rateShown) {
            if (rateCountdown > 0) {
                --rateCountdown;
                if (rateCountdown == 0) {
                    rateShown = true;

                    // Rate dialog texts come from the host's localized strings.
                    BaseGameScreen.RateDialogData rateDialogData = new BaseGameScreen.RateDialogData(getScreen().getHost().getText("rate_us"),
                            getScreen().getHost().getText("if_you_like_this_game_rate_us"),
                            getScreen().getHost().getText( "rate"),
                            getScreen().getHost().getText( "later"));

                    BaseGameScreen.TellDialogData tellDialogData = new BaseGameScreen.TellDialogData(getScreen().getHost().getText( "tell_your_friends_title"),
                            getScreen().getHost().getText( "tell_your_friends_dialog_body"),
                            getScreen().getHost().getText( "tell"),
                            getScreen().getHost().getText( "later"),
                            getScreen().getHost().getText( "tell_your_friends_title"),
                            getScreen().getHost().formatText( "share_play_game", getScreen().getHost().getStoreInfo().getAppLink()));


                    // The cast requires the game object to implement DialogListener, or a
                    // ClassCastException is thrown.
                    screen.showDialog(false, rateDialogData, tellDialogData, (DialogListener) screen, false);
                }
            }
        }
    }

    @Override
    public void goBack() {
        EventDispatcher.getInstance().dispatch(GameTypes.GameEvent.CLICK_BUTTON);

        // Removes this screen before showing the menu, so the two are not stacked.
        screen.getScreenManager().remove(this, true);

        screen.getScreenManager().show(new MenuScreen(screen), ScreenManager.ShowMode.REGULAR,
                ScreenManager.Transition.TRANSITION_RIGHT);

        // Leaving marks the rate prompt as used, so it cannot appear later from this screen.
        if(!rateShown ){
            rateShown = true;

        }

    }

}
