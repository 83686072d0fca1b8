/*
 * Shows the welcome dialog from the "welcome_dialog" layout over a tinted nine-patch background,
 * with a privacy policy button and an accept button. Accepting records terms acceptance with the
 * host, hides the dialog through the screen's timeline and then requests notification permission
 * with a localized message. Texts are registered by element id and filled by updateTexts after the
 * tracker applies its layout; the background texture loaded in the constructor is freed in
 * dispose.
 */
package screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.brirelin.movetheline.GameManager;
import com.brirelin.movetheline.GameScreen;
import com.brirelin.movetheline.GameTypes.GameEvent;

import display.ScreenSize;
import display.RectPainter;

import dialog.UiScreen;

import com.badlogic.gdx.graphics.Texture;

import ui.UiElement.ClickHandler;
import ui.UiLoader;
import ui.UiGroup;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class WelcomeDialogScreen extends UiScreen<GameScreen>
{

    private UiGroup yesButton;
    private UiGroup privacyButton;

    private ShapeRenderer disposables;
    private Color backgroundColor;

    private NinePatch background;
    private Texture backgroundTexture;

    public WelcomeDialogScreen(GameScreen game, String texturePath, Color backgroundColor )
    {
        super( "id_welcome_dialog_screen", game, true, true, false );

        this.backgroundColor = backgroundColor;

        rootGroup = UiLoader.load("welcome_dialog", getDialogWidth(), getDialogHeight() );

        privacyButton = rootGroup.find( "wd_pp_bttn" );
        privacyButton.addListener( new ClickHandler()
        {
            @Override
            public void onClick( ChangeListener.ChangeEvent event, Actor actor )
            {
                GameManager.getInstance().playSound(GameEvent.CLICK_BUTTON);

                // Prefers the host's privacy URL and falls back to the default privacy policy when
                // the host returns null.
                String privacyPolicyUri = getScreen().getHost().getPrivacyUrl();
                if( privacyPolicyUri != null )
                {
                    getScreen().getHost().getLinks().openUrl( privacyPolicyUri );
                }
                else
                {
                    getScreen().getHost().getLinks().openPrivacyPolicy();
                }

            }
        } );

        yesButton = rootGroup.find( "wd_yes_bttn" );
        yesButton.addListener( new ClickHandler()
        {
            @Override
            public void onClick( ChangeListener.ChangeEvent event, Actor actor )
            {
                GameManager.getInstance().playSound(GameEvent.CLICK_BUTTON);

                // Acceptance is stored before the dialog is dismissed; the permission request follows
                // dismissal.
                getScreen().getHost().setTermsAccepted(true);
                getScreen().getTimeline().hide( WelcomeDialogScreen.this );
                getScreen().requestNotificationPermission( getScreen().getString( "gs_notifications_rationale_dialog_message_suffix" ) );
            }
        } );

        // Each call maps a UI element id to a text key; updateTexts, called below once the layout
        // is applied, fills them in.
        registerText( "wd_title_txt", "welcome_dialog_title" );
        registerText( "wd_desc_txt", "welcome_dialog_body" );
        registerText( "wd_pp_bttn_lbl_txt", "welcome_dialog_pp_button_label" );
        registerText( "wd_yes_bttn_lbl_txt", "welcome_dialog_yes_button_label" );

        stage.addActor( rootGroup.getActor() );

        // The root is centred within the fixed ScreenSize area rather than the stage.
        rootGroup.getActor().setPosition( ((ScreenSize.width - rootGroup.getActor().getWidth()) / 2F), ((ScreenSize.height - rootGroup.getActor().getHeight()) / 2F) );

        disposables = new ShapeRenderer();
        game.getTracker().applyLayout( rootGroup );
        updateTexts();

        backgroundTexture = new Texture( texturePath );
        // One-pixel borders on every side, so the middle of the texture stretches across the whole
        // drawn area.
        background = new NinePatch( backgroundTexture, 1, 1, 1, 1 );
    }

    @Override
    public void render()
    {
        batch.begin();
        // Extends past ScreenSize by the dialog size plus the margins on each side, with both
        // colours set to backgroundColor; margins may be null, hence the guards.
        RectPainter.draw( batch, background, -getDialogWidth() / 2f - (margins != null ? margins.getLeft() : 0), -getDialogHeight() / 2f - (margins != null ? margins.getBottom() : 0), ScreenSize.width + getDialogWidth() + (margins != null ? margins.getRight() : 0), ScreenSize.height + getDialogHeight() + (margins != null ? margins.getTop() : 0), backgroundColor, backgroundColor, true );
        batch.end();

        super.render();
    }

    @Override
    public void dispose()
    {
        super.dispose();
        // The texture created in the constructor belongs to this screen and is freed here along
        // with the renderer.
        backgroundTexture.dispose();
        disposables.dispose();
    }

    @Override
    public void close()
    {
        // Close only plays the revert sound; the dialog is dismissed through the accept button's
        // hide call instead.
        GameManager.getInstance().playSound(GameEvent.REVERT);
    }

}
