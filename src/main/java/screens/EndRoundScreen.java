/*
 * Shows the end-of-round results: the score text, a cup frame for best or perfect rounds, and
 * buttons to replay or return to the menu. A single rateShown flag, shared by the replay handler
 * and update, lets only the first of them act, giving either an interstitial on replay or the
 * rate/tell dialog. A background fill is drawn under the layout, and the promo banner is shown
 * again both on creation and on hide.
 */
package screens;

import dialog.UiScreen;

import dialog.Transition;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.Random;

import ui.UiLoader;

import ui.UiElement;

import ui.UiButton;

import com.badlogic.gdx.scenes.scene2d.Actor;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import com.brirelin.movetheline.GameTypes;

import com.brirelin.movetheline.GameManager;


import app.screen.BaseGameScreen;


public class EndRoundScreen extends UiScreen<com.brirelin.movetheline.GameScreen> {

    /**
     * Once true, this screen shows neither the interstitial nor the rate dialog again.
     */
    private boolean rateShown = false;
    private ShapeRenderer backgroundRenderer;
    private Random random = new Random(System.currentTimeMillis());
    /**
     * random.nextFloat() times 0 plus 0 is 0, and 0 times 60 is 0, so Math.max yields 1: the
     * dialog fires on the first update call.
     */
    private int rateCountdown = Math.max(1, (int) ((random.nextFloat() * 0.0f + 0.0f) * 60f));


    public EndRoundScreen(com.brirelin.movetheline.GameScreen screen,
                          int score, boolean best, boolean perfect) {
        super("id_end_round_screen", screen, true, true, false);

        rootGroup = UiLoader.load("end_round_screen", getDialogWidth(), getDialogHeight());

        UiElement cups = rootGroup.find("cups");
        UiButton replayButton = rootGroup.findButton("bttn_replay");
        UiButton menuButton = rootGroup.findButton("bttn_menu");

        rootGroup.findText("score_txt").setText(score + "");


        // Perfect outranks best, so a perfect round that is also a best still shows frame 2. When
        // neither holds, the cup keeps its default frame.
        if (perfect) {
            cups.setFrame(2);
        } else if (best) {
            cups.setFrame(1);
        }

        replayButton.addListener(new UiButton.ClickHandler() {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor actor) {
                // NEW GAME
                GameManager.getInstance().playSound(GameTypes.GameEvent.CLICK_BUTTON);
                // Replaces this screen with a fresh 6x6 board sliding left. The interstitial
                // follows only if the rate countdown has not already set the flag.
                screen.getWorldView().show(new GameScreen(screen, GameTypes.BoardSize.SIZE_6x6),
                        Transition.Mode.REGULAR, Transition.Effect.TRANSITION_LEFT);

                if(!rateShown ){
                    rateShown = true;
                    screen.showInterstitial(null);

                }
            }
        });


        menuButton.addListener(new UiButton.ClickHandler() {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor actor) {
                close();
            }
        });

        backgroundRenderer = new ShapeRenderer();

        stage.addActor(rootGroup.getActor());
        screen.getTracker().applyLayout(rootGroup);

        screen.setActive(true);

        // Repeated in onHide, so the banner is shown again after this screen is hidden.
        showOverlay("promo_banner");
        screen.refreshBanner();


    }

    @Override
    public void onHide(boolean paused) {
        super.onHide(paused);

        showOverlay("promo_banner");
        screen.refreshBanner();

        // Registers and relabels rootGroup after hiding.
        screen.getTracker().applyLayout(rootGroup);
    }

    @Override
    public void render() {
        // The background is painted before the base layout draws over it.
        GameScreen.fillScreen(backgroundRenderer, getScreen().getBackground());
        super.render();
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // Skipped once replay or the countdown has set rateShown, so the dialogs are built at most
        // once.
        if (!rateShown) {
            if (rateCountdown > 0) {
                --rateCountdown;
                if (rateCountdown == 0) {
                    rateShown = true;

                    // All dialog strings come from the host by key, and the tell dialog's share
                    // text embeds the store app link.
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


                    screen.showDialog(false, rateDialogData, tellDialogData, screen, false);
                }
            }
        }
    }

    @Override
    public void close() {
        GameManager.getInstance().playSound(GameTypes.GameEvent.CLICK_BUTTON);

        // The click sound plays first, then this screen is removed and the menu slides in from the
        // right. Unlike replay, no interstitial follows.
        screen.getWorldView().remove(this, true);

        screen.getWorldView().show(new MenuScreen(screen), Transition.Mode.REGULAR,
                Transition.Effect.TRANSITION_RIGHT);

        if(!rateShown ){
            rateShown = true;

        }

    }

}
