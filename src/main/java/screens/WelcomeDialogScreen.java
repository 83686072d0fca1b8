package screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.l_2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.brirelin.movetheline.Game;
import com.brirelin.movetheline.GameScreen;
import com.brirelin.movetheline.GameTypes.GameEvent;

import core.Dimensions;
import core.DrawUtils;

import dialog.UiScreen;

import gfx.FileTexture;

import layout.BaseNode.ClickHandler;
import layout.LayoutLoader;
import layout.Node;

import util.Disposables;

/**
 * Welcome dialog that records acceptance of terms and offers the privacy policy.
 */
public class WelcomeDialogScreen extends UiScreen<GameScreen>
{

    private Node yesButton;
    private Node privacyButton;

    private Disposables disposables;
    private Color backgroundColor;

    private l_2 background;
    private FileTexture backgroundTexture;

    public WelcomeDialogScreen(GameScreen game, String texturePath, Color backgroundColor )
    {
        super( "id_welcome_dialog_screen", game, true, true, false );

        this.backgroundColor = backgroundColor;

        rootGroup = LayoutLoader.load("welcome_dialog", getDialogWidth(), getDialogHeight() );

        privacyButton = rootGroup.find( "wd_pp_bttn" );
        privacyButton.addListener( new ClickHandler()
        {
            @Override
            public void onClick( ChangeListener.ChangeEvent event, Actor actor )
            {
                Game.getInstance().playSound(GameEvent.CLICK_BUTTON);

                // The host URL is used when present; otherwise the links service opens its default
                // policy page.
                String privacyPolicyUri = getScreen().getHost().getPrivacyPolicyUrl();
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
                Game.getInstance().playSound(GameEvent.CLICK_BUTTON);

                // Acceptance is stored before the dialog is dismissed; the toast follows
                // dismissal.
                getScreen().getHost().setTermsAccepted(true);
                getScreen().getNotifier().dismiss( WelcomeDialogScreen.this );
                getScreen().showToast( getScreen().getText( "gs_notifications_rationale_dialog_message_suffix" ) );
            }
        } );

        setLabel( "wd_title_txt", "welcome_dialog_title" );
        setLabel( "wd_desc_txt", "welcome_dialog_body" );
        setLabel( "wd_pp_bttn_lbl_txt", "welcome_dialog_pp_button_label" );
        setLabel( "wd_yes_bttn_lbl_txt", "welcome_dialog_yes_button_label" );

        stage.addActor( rootGroup.getRoot() );

        // The root is centred within the fixed Dimensions area rather than the stage.
        rootGroup.getRoot().setPosition( ((Dimensions.WIDTH - rootGroup.getRoot().getWidth()) / 2F), ((Dimensions.HEIGHT - rootGroup.getRoot().getHeight()) / 2F) );

        disposables = new Disposables();
        game.getStrings().add( rootGroup );
        // Layout defaults are applied after the root is added and positioned.
        invalidateLayoutDefaults();

        backgroundTexture = new FileTexture( texturePath );
        background = new l_2( backgroundTexture, 1, 1, 1, 1 );
    }

    @Override
    public void invalidateLayout()
    {
        batch.begin();
        // The background is stretched past the design area by the dialog size and margins to cover
        // the screen; margins may still be null here, so zero is used.
        DrawUtils.drawStretched( batch, background, -getDialogWidth() / 2f - (margins != null ? margins.getLeft() : 0), -getDialogHeight() / 2f - (margins != null ? margins.getBottom() : 0), Dimensions.WIDTH + getDialogWidth() + (margins != null ? margins.getRight() : 0), Dimensions.HEIGHT + getDialogHeight() + (margins != null ? margins.getTop() : 0), backgroundColor, backgroundColor, true );
        batch.end();

        // The background is drawn first so the dialog renders on top.
        super.invalidateLayout();
    }

    @Override
    public void onBackPressed()
    {
        // Back only plays a sound and never closes the dialog, so the yes button is the only way
        // out.
        Game.getInstance().playSound(GameEvent.REVERT);
    }

}
