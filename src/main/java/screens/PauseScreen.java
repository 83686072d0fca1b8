package screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import com.brirelin.movetheline.Events;
import com.brirelin.movetheline.MainGame;

import dialog.Navigator;
import dialog.UiScreen;

import graphics.ShareHelper;

import ui.UiElement;
import ui.UiLoader;

import static com.brirelin.movetheline.GameTypes.EventType.CLICK_BUTTON;

public class PauseScreen extends UiScreen<MainGame> {

    private ShareHelper shareHelper;

    public PauseScreen(MainGame screen) {
        super("id_pause_screen", screen, true, true, false);
        rootGroup = UiLoader.load("pause_screen", getDialogWidth(), getDialogHeight());

        // This copy of the settings button stays hidden; only the one found as "bttn_settings" is
        // wired and shown.
        rootGroup.findButton("settings_bttn").setVisible(false);

        final UiElement settings = rootGroup.findButton("bttn_settings");
        final UiElement resume = rootGroup.findButton("bttn_resume");
        final UiElement menu = rootGroup.findButton("bttn_menu");

        settings.addClickListener(new UiElement.ClickHandler() {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor target) {
                Events.instance().trackEvent(CLICK_BUTTON);

                screen.getNavigator().showOverlay(new SettingsScreen(screen, true), Navigator.Kind.OVERLAY, true);
            }
        });
        resume.addClickListener(new UiElement.ClickHandler() {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor target) {
                // Resume shares the back-press path, so both track the click and close the pause
                // overlay the same way.
                onBackPressed();
            }
        });
        menu.addClickListener(new UiElement.ClickHandler() {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor target) {
                Events.instance().trackEvent(CLICK_BUTTON);

                // Returning to the menu builds a new MenuScreen, which registers itself with the
                // host again in its constructor.
                screen.getNavigator().show(new MenuScreen(screen), Navigator.Kind.REGULAR, Navigator.Transition.TRANSITION_RIGHT);
            }
        });

        shareHelper = new ShareHelper();

        stage.add(rootGroup.actor());
        screen.getTracker().applyLayout(rootGroup);

        screen.setActive(true);
        show("promo_banner");

        screen.reloadState();
    }

    @Override
    public void onHide(boolean show) {
        super.onHide(show);

        show("promo_banner");

        screen.reloadState();
        screen.getTracker().applyLayout(rootGroup);
    }

    @Override
    public void invalidateLayout() {
        // Repaints the background with the current color before the parent lays the screen out
        // again.
        GameScreen.fillScreen(shareHelper, getScreen().getBackgroundColor());

        super.invalidateLayout();
    }

    @Override
    public void onPause(boolean back) {
        super.onPause(back);

        if (back) {
            // The dialog is shown again only when this screen is paused by going back.
            screen.showDialog();
        }
    }

    @Override
    public void onBackPressed() {
        Events.instance().trackEvent(CLICK_BUTTON);

        screen.getNavigator().close(this, true);
    }
}
