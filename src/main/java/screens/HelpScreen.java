/*
 * Displays a help layout with one back button and paints a background fill before drawing the
 * layout. On creation it marks the game screen inactive and shows the banner ad. It opens the
 * game's dialog when paused, and on close it plays a click and removes itself.
 */
package screens;

import dialog.UiScreen;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import ui.UiLoader;

import ui.UiButton;

import com.badlogic.gdx.scenes.scene2d.Actor;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import com.brirelin.movetheline.GameTypes;

import com.brirelin.movetheline.GameManager;


public class HelpScreen extends UiScreen<com.brirelin.movetheline.GameScreen> {

    private ShapeRenderer backgroundRenderer;


    public HelpScreen(com.brirelin.movetheline.GameScreen screen) {
        super("id_help_screen", screen, true, true, false);

        rootGroup = UiLoader.load("help_screen",
                getDialogWidth(), getDialogHeight());

        UiButton backButton = rootGroup.findButton("bttn_back");

        backButton.addListener(new UiButton.ClickHandler() {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor actor) {
                close();
            }
        });

        backgroundRenderer = new ShapeRenderer();

        stage.addActor(rootGroup.getActor());
        screen.getTracker().applyLayout(rootGroup);

        // Unlike the end-round screen, this marks the game screen inactive while help is shown.
        screen.setActive(false);
        screen.showBannerAd();


    }

    @Override
    public void render() {
        // The background is painted before the base layout draws over it.
        GameScreen.fillScreen(backgroundRenderer, getScreen().getBackground());
        super.render();

    }

    @Override
    public void onPause(boolean paused) {
        super.onPause(paused);
        // Only a pause opens the dialog, not a resume.
        if (paused) {
            screen.showDialog();
        }
    }

    @Override
    public void close() {
        GameManager.getInstance().playSound(GameTypes.GameEvent.CLICK_BUTTON);
        // Only removes this screen; unlike the end-round close, no other screen is shown here.
        screen.getWorldView().remove(this, true);
    }
}
