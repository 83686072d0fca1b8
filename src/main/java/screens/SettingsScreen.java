/*
 * Builds the settings dialog from the "settings_screen" layout and wires its buttons: language
 * choice, a confirmed reset of common storage, hint and sound toggles, a privacy link and a close
 * button. Each toggle flips a flag in Storages.commonStorage, calls game.applySettings() so the
 * change takes effect, and then swaps the button's icon frame, using frame 0 for on and frame 1
 * for off. All wiring happens in the constructor before the root actor is added to the stage and
 * the tracker applies its layout.
 */
package screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.brirelin.movetheline.GameManager;
import com.brirelin.movetheline.GameScreen;
import com.brirelin.movetheline.Storages;
import com.brirelin.movetheline.GameTypes.GameEvent;

import util.Callback;

import dialog.UiScreen;

import ui.UiElement.ClickHandler;
import ui.UiLoader;
import ui.UiGroup;

import localization.Slot;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class SettingsScreen extends UiScreen<GameScreen>
{
    /**
     * Created in the constructor and used only by render to fill the background under the UI each
     * frame.
     */
    private ShapeRenderer backgroundRenderer;

    public SettingsScreen(final GameScreen game, boolean fromGame)
    {
        super("id_settings_screen", game, true, true, false);
        rootGroup = UiLoader.load("settings_screen", getDialogWidth(), getDialogHeight() );
        UiGroup langs = rootGroup.find("langs");

        // The callback reruns the pointer update after a language is picked, so the marker follows
        // the new choice; the direct call below marks the language already stored in the COMMON
        // slot.
        MenuScreen.setupLanguageButtons(game, rootGroup, langs, new Callback()
        {
            @Override
            public void call()
            {
                MenuScreen.updateLanguagePointers(getScreen(), langs, getScreen().getTracker().get(Slot.Kind.COMMON));
            }
        }, null, null, null);

        MenuScreen.updateLanguagePointers(getScreen(), langs, getScreen().getTracker().get(Slot.Kind.COMMON));

        UiGroup bttnReset = rootGroup.find("bttn_reset");
        bttnReset.addListener(new ClickHandler()
        {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor actor)
            {
                GameManager.getInstance().playSound(GameEvent.CLICK_BUTTON);

                String resetLabel = localize("gs_settings_reset_label");
                // The yes action resets common storage and reapplies settings so the running game
                // picks up the reset values; no action is passed for the no button.
                game.getHost().getDialogs().showConfirm(resetLabel,
                        localize("gs_settings_reset_dlg_desc"),
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Storages.commonStorage.getSto().reset();
                                game.applySettings();
                            }
                        },
                        null, localize("yes"), localize("no"));
            }
        });

        UiGroup bttnHint = rootGroup.find("bttn_hint");
        final UiGroup hintIcon = bttnHint.find("icon");
        // The icon is set from the stored flag when the screen is built: frame 1 when hints are
        // off.
        if (!Storages.commonStorage.getSto().getHintsOn())
        {
            hintIcon.setFrame(1);
        }
        bttnHint.addListener(new ClickHandler()
        {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor actor)
            {
                GameManager.getInstance().playSound(GameEvent.CLICK_BUTTON, true);

                // Stores the inverse of the current flag, so repeated clicks alternate; for
                // example, with hints on, newVal is false and the icon goes to frame 1.
                boolean newVal = !Storages.commonStorage.getSto().getHintsOn();
                Storages.commonStorage.getSto().setHintsOn(newVal);
                game.applySettings();

                hintIcon.setFrame(newVal ? 0 : 1);
            }
        });

        UiGroup bttnSound = rootGroup.find("bttn_sound");
        final UiGroup soundIcon = bttnSound.find("icon");
        // Same pattern as the hint button, driven by the sound flag.
        if (!Storages.commonStorage.getSto().isSoundOn())
        {
            soundIcon.setFrame(1);
        }
        bttnSound.addListener(new ClickHandler()
        {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor actor)
            {
                GameManager.getInstance().playSound(GameEvent.CLICK_BUTTON, false);
                boolean newVal = !Storages.commonStorage.getSto().isSoundOn();
                Storages.commonStorage.getSto().setSoundOn(newVal);
                game.applySettings();

                soundIcon.setFrame(newVal ? 0 : 1);
            }
        });

        UiGroup bttnPrivacy = rootGroup.find("bttn_privacy");
        bttnPrivacy.addListener(new ClickHandler()
        {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor actor)
            {
                GameManager.getInstance().playSound(GameEvent.CLICK_BUTTON, false);
                try
                {
                    // Prefers the host's privacy URL and falls back to the default privacy policy
                    // when the host returns null.
                    String privacyPolicyUri = getScreen().getHost().getPrivacyUrl();
                    if (privacyPolicyUri != null)
                    {
                        getScreen().getHost().getLinks().openUrl(privacyPolicyUri);
                    }
                    else
                    {
                        getScreen().getHost().getLinks().openPrivacyPolicy();
                    }
                }
                catch (Exception e)
                {
                    // opening the link is best-effort
                }
            }
        });

        UiGroup bttnMenu = rootGroup.find("bttn_menu");
        // When opened from a game, the menu button shows its second frame; in both cases a click
        // just closes this screen.
        if (fromGame)
        {
            bttnMenu.setFrame(1);
        }

        bttnMenu.addListener(new ClickHandler()
        {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor actor)
            {
                close();
            }
        });
        backgroundRenderer = new ShapeRenderer();

        // The root actor joins the stage and then gets the tracker's layout; after that the game
        // is marked active and the promo banner overlay is shown and refreshed.
        stage.addActor(rootGroup.getActor());
        game.getTracker().applyLayout(rootGroup);

        game.setActive(true);
        showOverlay("promo_banner");
        game.refreshBanner();
    }

    @Override
    public void render()
    {
        // Paints the screen's background first so super.render draws the UI on top of it.
        screens.GameScreen.fillScreen( backgroundRenderer, getScreen().getBackground() );
        super.render();
    }

    @Override
    public void onPause( boolean pause )
    {
        super.onPause( pause );
        // Only pausing, not resuming, asks the owning screen to show its dialog.
        if( pause )
        {
            screen.showDialog();
        }
    }

    @Override
    public void close()
    {
        GameManager.getInstance().playSound(GameEvent.CLICK_BUTTON);
        // Back and the menu button both fade this screen out.
        screen.getWorldView().remove(this, true);
    }

    /**
     * Translates a key through the screen's tracker, the same object that holds the selected
     * COMMON language slot.
     */
    private String localize(String key)
    {
        return getScreen().getTracker().translate(key);
    }
}
