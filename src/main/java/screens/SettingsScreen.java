package screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.brirelin.movetheline.Game;
import com.brirelin.movetheline.GameScreen;
import com.brirelin.movetheline.GameTypes.GameEvent;

import callbacks.Callback;

import dialog.UiScreen;

import layout.BaseNode.ClickHandler;
import layout.LayoutLoader;
import layout.Node;

import text.GameTexts;

import util.Disposables;

/**
 * Settings screen with language, hint, sound, privacy and reset controls; fromGame only changes
 * which frame the menu button shows.
 */
public class SettingsScreen extends UiScreen<GameScreen>
{
    private Disposables disposables;

    public SettingsScreen(final GameScreen game, boolean fromGame)
    {
        super("id_settings_screen", game, true, true, false);
        // The layout is sized to the dialog area, so rootGroup must be loaded before any find call
        // below.
        rootGroup = LayoutLoader.load("settings_screen", getDialogWidth(), getDialogHeight() );
        Node langs = rootGroup.find("langs");

        // The callback refreshes the selector labels after a language change, using the common
        // bundle of the screen's current strings.
        MenuScreen.setupLanguageSelector(game, rootGroup, langs, new Callback()
        {
            @Override
            public void onChanged()
            {
                MenuScreen.updateLanguageSelector(getScreen(), langs, getScreen().getStrings().getBundle(GameTexts.Section.COMMON));
            }
        }, null, null, null);

        // Fill the selector once now, since the callback only runs after a change.
        MenuScreen.updateLanguageSelector(getScreen(), langs, getScreen().getStrings().getBundle(GameTexts.Section.COMMON));

        Node bttnReset = rootGroup.find("bttn_reset");
        bttnReset.addListener(new ClickHandler()
        {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor actor)
            {
                Game.getInstance().playSound(GameEvent.CLICK_BUTTON);

                // Labels are looked up at click time so they follow the current language.
                String resetLabel = localize("gs_settings_reset_label");
                game.getHost().getDialogs().showConfirm(resetLabel,
                        localize("gs_settings_reset_dlg_desc"),
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Reset runs only on confirm; applySettings must follow so the
                                // game picks up the reset values.
                                Game.app.getSto().reset();
                                game.applySettings();
                            }
                        },
                        null, localize("yes"), localize("no"));
            }
        });

        Node bttnHint = rootGroup.find("bttn_hint");
        final Node hintIcon = bttnHint.find("icon");
        // Frame 0 means on and frame 1 means off; the icon starts in the layout's default frame,
        // so only the off state needs setting.
        if (!Game.app.getSto().getHintsOn())
        {
            hintIcon.setFrame(1);
        }
        bttnHint.addListener(new ClickHandler()
        {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor actor)
            {
                // The click effect plays before the toggle, so it follows the old hint setting.
                Game.getInstance().playEffect(GameEvent.CLICK_BUTTON, true);

                boolean newVal = !Game.app.getSto().getHintsOn();
                Game.app.getSto().setHintsOn(newVal);
                game.applySettings();

                // The icon is set from newVal rather than read back from storage, so the two stay
                // in step only if setHintsOn stores it as given.
                hintIcon.setFrame(newVal ? 0 : 1);
            }
        });

        Node bttnSound = rootGroup.find("bttn_sound");
        final Node soundIcon = bttnSound.find("icon");
        if (!Game.app.getSto().isSoundOn())
        {
            soundIcon.setFrame(1);
        }
        bttnSound.addListener(new ClickHandler()
        {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor actor)
            {
                // The click plays before the toggle, so turning sound on is silent and turning it
                // off still clicks.
                Game.getInstance().playEffect(GameEvent.CLICK_BUTTON, false);
                boolean newVal = !Game.app.getSto().isSoundOn();
                Game.app.getSto().setSoundOn(newVal);
                game.applySettings();

                soundIcon.setFrame(newVal ? 0 : 1);
            }
        });

        Node bttnPrivacy = rootGroup.find("bttn_privacy");
        bttnPrivacy.addListener(new ClickHandler()
        {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor actor)
            {
                Game.getInstance().playEffect(GameEvent.CLICK_BUTTON, false);
                try
                {
                    // A host-supplied URL takes precedence; without one the links service opens
                    // its own privacy page.
                    String privacyPolicyUri = getScreen().getHost().getPrivacyPolicyUrl();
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

        Node bttnMenu = rootGroup.find("bttn_menu");
        // Frame 1 gives the button a different look when this screen was opened from a game.
        if (fromGame)
        {
            bttnMenu.setFrame(1);
        }

        bttnMenu.addListener(new ClickHandler()
        {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor actor)
            {
                onBackPressed();
            }
        });
        disposables = new Disposables();

        stage.addActor(rootGroup.getRoot());
        // Registering the group with the strings lets its labels be updated on language change.
        game.getStrings().add(rootGroup);

        game.setActive(true);
        // The promo banner overlay is shown and the banner refreshed every time this screen is
        // built.
        showOverlay("promo_banner");
        game.refreshBanner();
    }

    @Override
    public void invalidateLayout()
    {
        // The background is painted before the superclass lays out the dialog, so the UI draws
        // over it.
        BackgroundRenderer.fillScreen( disposables, getScreen().getBackground() );
        super.invalidateLayout();
    }

    @Override
    public void onPause( boolean pause )
    {
        super.onPause( pause );
        // On pause a dialog is shown; on resume nothing extra happens.
        if( pause )
        {
            screen.showDialog();
        }
    }

    @Override
    public void onBackPressed()
    {
        Game.getInstance().playSound(GameEvent.CLICK_BUTTON);
        // Back and the menu button both leave through the navigator's pending overlay.
        screen.getNavigator().showOverlayPending(this, true);
    }

    private String localize(String key)
    {
        return getScreen().getStrings().getString(key);
    }
}
