/*
 * Builds the pause overlay from the "pause_screen" layout, with buttons that open settings, resume
 * the game or return to a new main menu. Each render fills the background before the stage is
 * drawn. close, used by the resume button, plays the click sound and removes this screen from the
 * world view.
 */
package screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import com.brirelin.movetheline.GameManager;

import dialog.Transition;
import dialog.UiScreen;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import ui.UiElement;
import ui.UiLoader;

import static com.brirelin.movetheline.GameTypes.GameEvent.CLICK_BUTTON;

public class PauseScreen extends UiScreen<com.brirelin.movetheline.GameScreen> {

    private ShapeRenderer backgroundRenderer;

    public PauseScreen(com.brirelin.movetheline.GameScreen screen) {
        super("id_pause_screen", screen, true, true, false);
        rootGroup = UiLoader.load("pause_screen", getDialogWidth(), getDialogHeight());

        // Hides the element named "settings_bttn"; the separate "bttn_settings" element below is
        // the one wired to open settings.
        rootGroup.findButton("settings_bttn").setVisible(false);

        final UiElement settings = rootGroup.findButton("bttn_settings");
        final UiElement resume = rootGroup.findButton("bttn_resume");
        final UiElement menu = rootGroup.findButton("bttn_menu");

        settings.addListener(new UiElement.ClickHandler() {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor target) {
                GameManager.getInstance().playSound(CLICK_BUTTON);

                // Opens settings as an overlay on top of this screen, passing true where the main
                // menu passes false.
                screen.getWorldView().showOverlay(new SettingsScreen(screen, true), Transition.Mode.OVERLAY, true);
            }
        });
        resume.addListener(new UiElement.ClickHandler() {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor target) {
                // close plays the click sound itself, so this handler does not play it.
                close();
            }
        });
        menu.addListener(new UiElement.ClickHandler() {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor target) {
                GameManager.getInstance().playSound(CLICK_BUTTON);

                // Builds a fresh MenuScreen and slides it in from the right.
                screen.getWorldView().show(new MenuScreen(screen), Transition.Mode.REGULAR, Transition.Effect.TRANSITION_RIGHT);
            }
        });

        backgroundRenderer = new ShapeRenderer();

        stage.addActor(rootGroup.getActor());
        screen.getTracker().applyLayout(rootGroup);

        screen.setActive(true);
        showOverlay("promo_banner");

        screen.reloadState();
    }

    @Override
    public void onHide(boolean show) {
        super.onHide(show);

        showOverlay("promo_banner");

        screen.reloadState();
        screen.getTracker().applyLayout(rootGroup);
    }

    @Override
    public void render() {
        // Fills the background first so the stage drawn by super.render appears on top of it.
        GameScreen.fillScreen(backgroundRenderer, getScreen().getBackground());

        super.render();
    }

    @Override
    public void onPause(boolean paused) {
        super.onPause(paused);

        if (paused) {
            // The dialog is shown again only when this screen is paused.
            screen.showDialog();
        }
    }

    @Override
    public void close() {
        GameManager.getInstance().playSound(CLICK_BUTTON);

        screen.getWorldView().remove(this, true);
    }
}
