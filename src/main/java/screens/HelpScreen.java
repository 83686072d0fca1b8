package screens;

import dialog.UiScreen;

import fx.EffectsLayer;

import widgets.LayoutLoader;

import widgets.UiButton;

import com.badlogic.gdx.scenes.scene2d.Actor;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import com.brirelin.movetheline.GameTypes;

import com.brirelin.movetheline.EventDispatcher;

import com.brirelin.movetheline.MoveTheLineGame;

/**
 * Static help page whose only action returns to the previous screen.
 */
public class HelpScreen extends UiScreen<MoveTheLineGame> {

    private EffectsLayer effects;


    public HelpScreen(MoveTheLineGame screen) {
        super("id_help_screen", screen, true, true, false);

        rootGroup = LayoutLoader.load("help_screen",
                getDialogWidth(), getDialogHeight());

        UiButton backButton = rootGroup.findButton("bttn_back");

        backButton.addClickHandler(new UiButton.ClickHandler() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                goBack();
            }
        });

        effects = new EffectsLayer();

        container.setContent(rootGroup.getRoot());
        screen.getUiLayer().add(rootGroup);

        // Unlike the end screen, this marks the game inactive and shows the banner ad.
        screen.setActive(false);
        screen.showBannerAd();


    }

    @Override
    public void invalidateLayout() {
        // Background effects must be resized before the base layout runs.
        GameScreen.fillScreen(effects, getScreen().getBackground());
        super.invalidateLayout();

    }

    @Override
    public void onPause(boolean paused) {
        super.onPause(paused);
        // Only a real pause is forwarded to the game, not a resume.
        if (paused) {
            screen.onScreenPaused();
        }
    }

    @Override
    public void goBack() {
        EventDispatcher.getInstance().dispatch(GameTypes.GameEvent.CLICK_BUTTON);
        // Removing is enough here because the screen below stays in the manager.
        screen.getScreenManager().remove(this, true);
    }
}
