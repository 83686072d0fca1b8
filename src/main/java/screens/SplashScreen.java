/*
 * Runs the startup splash as a state machine whose states drive scene2d actions on logo images and
 * a rotating loading wheel. Each frame, update advances the state machine and the tween ticker,
 * render picks what to draw for the current state, and onStateEnter attaches the action sequence
 * for each newly entered state. The action objects built in onEnter end their sequences by calling
 * setState, so a finished animation moves the machine on. Once GameManager reports loading done
 * and packages have been loaded, the wheel shrinks away and entering NONE pushes MenuScreen.
 */
package screens;

import dialog.Transition;
import dialog.UiScreen;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.brirelin.movetheline.GameManager;
import com.brirelin.movetheline.GameScreen;
import com.brirelin.movetheline.GameTypes.GameEvent;

import core.Animatable;
import core.AnimatableAccessor;
import core.FontRegistry;
import util.StateListener;
import util.StateMachine;

import log.Logger;

import com.badlogic.gdx.Gdx;

import splash.SplashConfig;
import splash.SplashConfig.SplashStates;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * Splash flow driven by a state machine; onEnter starts it directly in LOADING, so the logo states
 * are reached only if something else sets them.
 */
public class SplashScreen extends UiScreen<GameScreen> implements StateListener<SplashStates>
{

    /**
     * Each times array holds fade-in, hold and fade-out times in seconds; for the company logo
     * that is 0.75 + 1.75 + 0.75 = 3.25 s.
     */
    public static final float[] COMPANY_LOGO_TIMES =
            {
                    0.75f, 1.75f, 0.75f
            };

    /**
     * Same fade-in, hold and fade-out layout as the company logo, 3.25 s in total.
     */
    public static final float[] ESRB_LOGO_TIMES =
            {
                    0.75f, 1.75f, 0.75f
            };

    /**
     * The game logo fades out over 1.2 s, for 0.75 + 1.75 + 1.2 = 3.7 s; its fade-out is appended
     * later by gameLogoAction rather than queued up front.
     */
    public static final float[] GAME_LOGO_TIMES =
            {
                    0.75f, 1.75f, 1.2f
            };

    /**
     * Terminal actions: each runs once at the end of a sequence and returns true so the sequence
     * completes, then switches state; toMenuAction leads to NONE and toLoadingAction to LOADING.
     */
    private com.badlogic.gdx.scenes.scene2d.Action toMenuAction;
    private com.badlogic.gdx.scenes.scene2d.Action toLoadingAction;

    /**
     * Run after each logo's hold; the company and ESRB actions jump straight to LOADING, while the
     * game one appends the fade-out first.
     */
    private com.badlogic.gdx.scenes.scene2d.Action companyLogoAction;
    private com.badlogic.gdx.scenes.scene2d.Action gameLogoAction;
    private com.badlogic.gdx.scenes.scene2d.Action esrbLogoAction;

    /**
     * Size of loadingText in the gray_50 font, measured once on the first draw and reused for
     * positioning.
     */
    float textWidth;
    float textHeight;
    GlyphLayout layout = null;
    BitmapFont font = null;
    /**
     * Cleared after the first loadPackages call so packages load only once, even though LOADING is
     * polled every frame.
     */
    private boolean packagesPending = true;
    String loadingText = "";

    /**
     * Advances stage actions, lazily picks the font and measures the text on the first call, then
     * draws loadingText during the loading and menu-transition states. The x position halves what
     * is left of the stage width after the dialog width, text width and right margin; y does the
     * same with the wheel's width and the top margin, so the text sits relative to the wheel.
     */
    public void drawLoadingText( float deltaTime )
    {
        stage.act();

        batch.begin();

        if( font == null )
        {
            layout = new GlyphLayout();

            font = FontRegistry.getInstance().get( "gray_50" ).font;
            layout.setText( font, loadingText );
            textWidth = layout.width;
            textHeight = layout.height;
        }

        if( getState() == SplashStates.LOADING || getState() == SplashStates.LOADING_ADD)
        {
            font.draw( batch, loadingText, (stage.getWidth() - getDialogWidth() - textWidth - margins.getRight()) / 2, (stage.getHeight() - getDialogHeight() + textHeight - loadingImage.getWidth() - margins.getTop()) / 2 );
        }
        else if( getState() == SplashStates.GOTO_MAIN_MENU )
        {
            font.draw( batch, loadingText, (stage.getWidth() - getDialogWidth() - textWidth - margins.getRight()) / 2, (stage.getHeight() - getDialogHeight() + textHeight - loadingImage.getWidth() - margins.getTop()) / 2 );
        }

        batch.end();
    }

    /**
     * The logo states only advance stage actions here, so their fade and delay sequences keep
     * running.
     */
    public void showCompanyLogo()
    {
        stage.act();
    }

    public void showEsrbLogo()
    {
        stage.act();
    }

    public void showGameLogo()
    {
        stage.act();
    }

    @Override
    public void render()
    {
        // Each logo state shares a branch with its skipping variant because both show the same
        // image; NONE draws nothing.
        switch( getState() )
        {
            case NONE:
                break;

            case COMPANY_LOGO:
            case SKIPPING_COMPANY_LOGO:
                showCompanyLogo();
                break;
            case GAME_LOGO:
            case SKIPPING_GAME_LOGO:
                showGameLogo();

                break;
            case ESRB_LOGO:
            case SKIPPING_ESRB_LOGO:
                showEsrbLogo();
                break;
            case LOADING:
            case GOTO_MAIN_MENU:
            case LOADING_ADD:
                drawLoadingText( 1f/60f );
                break;
        }
    }

    /**
     * A touch skips only from the three showing-logo states to their skipping variants; in any
     * other state, including the skipping ones, it does nothing, so a second tap cannot restart a
     * fade.
     */
    public void skipLogo()
    {
        if( getState() == SplashStates.COMPANY_LOGO )
        {
            GameManager.getInstance().playSound(GameEvent.CLICK_BUTTON);
            setState( SplashStates.SKIPPING_COMPANY_LOGO );
        }
        else if( getState() == SplashStates.ESRB_LOGO )
        {
            GameManager.getInstance().playSound(GameEvent.CLICK_BUTTON);
            setState( SplashStates.SKIPPING_ESRB_LOGO );
        }
        else if( getState() == SplashStates.GAME_LOGO )
        {
            GameManager.getInstance().playSound(GameEvent.CLICK_BUTTON);
            setState( SplashStates.SKIPPING_GAME_LOGO );
        }
    }

    private boolean isSkipEnabled()
    {
        return true;
    }

    private Image companyLogo;
    private Image gameLogo;
    private Image loadingImage;
    private Image esrbLogo;

    public SplashScreen(GameScreen screen)
    {
        super( screen, true, true, false );

        loadingText = getScreen().getHost().getText( "game_loading" );
        if( isSkipEnabled() )
        {
            // The padded string is the one measured and drawn by drawLoadingText.
            loadingText = "  " + loadingText;
        }

        // Lets the tween engine animate Animatable objects; the ticker created below is advanced
        // in update.
        Tween.registerAccessor(Animatable.class, new AnimatableAccessor());

        ticker = new TweenManager( );
        // Starts in NONE; onEnter then moves it to LOADING.
        stateMachine = new StateMachine<>( this, SplashStates.NONE );

        // Kept only so dispose can free it.
        disposables = new ShapeRenderer();
    }

    @Override
    public void onEnter( boolean resumed )
    {
        TextureAtlas.AtlasRegion regionLoadingWheel = getAtlas().findRegion( "loading" );
        TextureRegionDrawable drawableLoadingWheel = new TextureRegionDrawable( regionLoadingWheel );
        loadingImage = new Image( drawableLoadingWheel, Scaling.none, Align.center );
        // Centres the wheel within the stage minus the dialog size and then shifts it by the left
        // and bottom margins; the centre origin makes rotateBy and scaleTo act around the middle
        // of the image.
        loadingImage.setPosition( (stage.getWidth() - getDialogWidth() - loadingImage.getWidth()) / 2 - margins.getLeft(), (stage.getHeight() - getDialogHeight() - loadingImage.getHeight()) / 2 - margins.getBottom() );
        loadingImage.setOrigin( Align.center );

        if( !isSkipEnabled() )
        {
            loadingImage.getColor().a = 0f;
        }

        toMenuAction = new com.badlogic.gdx.scenes.scene2d.Action()
        {
            @Override
            public boolean act( float delta )
            {
                setState( SplashStates.NONE );
                return true;
            }
        };

        toLoadingAction = new com.badlogic.gdx.scenes.scene2d.Action()
        {
            @Override
            public boolean act( float delta )
            {
                setState( SplashStates.LOADING );
                return true;
            }
        };

        gameLogoAction = new com.badlogic.gdx.scenes.scene2d.Action()
        {
            @Override
            public boolean act( float delta )
            {
                // After the fade-in and hold, appends the 1.2 s fade-out followed by
                // toLoadingAction, so the game logo path also ends in LOADING.
                SplashScreen.this.gameLogo.addAction( sequence( fadeOut( GAME_LOGO_TIMES[2] ), toLoadingAction ) );
                return true;
            }
        };

        esrbLogoAction = new com.badlogic.gdx.scenes.scene2d.Action()
        {
            @Override
            public boolean act( float delta )
            {
                setState( SplashStates.LOADING );
                return true;
            }
        };

        companyLogoAction = new com.badlogic.gdx.scenes.scene2d.Action()
        {
            @Override
            public boolean act( float delta )
            {
                setState( SplashStates.LOADING );
                return true;
            }
        };

        // Entering LOADING queues the wheel's rotation; the image is added to the stage
        // afterwards, and the queued action runs once the stage acts on it.
        setState( SplashStates.LOADING );

        stage.addActor( loadingImage );
    }

    @Override
    public void update( float delta )
    {
        // Parent update first, then the state logic, then the tween ticker.
        super.update( delta );
        updateStateMachine( delta );
        ticker.update( delta );
    }

    @Override
    public boolean onTouchUp( int x, int y, int pointer, int button )
    {
        // Any touch tries to skip, and the event is always reported as handled.
        skipLogo();
        return true;
    }

    @Override
    public void close()
    {
        // Closing the splash quits the whole application through libGDX.
        Gdx.app.exit();
    }

    public SplashStates getState()
    {
        return stateMachine.getState();
    }

    @Override
    public void onStateEnter( SplashStates state )
    {
        switch( state )
        {
            case NONE:
            {
                // Kills any remaining tweens, sets the menu background and pushes MenuScreen with
                // a rightward transition; this runs after the wheel's 1.5 s exit animation.
                ticker.killAll();

                screen.setBackground("data/white_square_10x10.png", SplashConfig.DEFAULT_BACKGROUND);

                screen.getWorldView().push(new MenuScreen(screen), Transition.Mode.REGULAR, "menu_screen", Transition.Effect.TRANSITION_RIGHT);

                break;
            }
            case COMPANY_LOGO:
            {
                companyLogo.addAction( sequence( fadeIn( COMPANY_LOGO_TIMES[0] ), delay( COMPANY_LOGO_TIMES[1] ), fadeOut( COMPANY_LOGO_TIMES[2] ), companyLogoAction ) );
                break;
            }
            case GAME_LOGO:
            {
                gameLogo.addAction( sequence( fadeIn( GAME_LOGO_TIMES[0] ), delay( GAME_LOGO_TIMES[1] ), gameLogoAction ) );
                break;
            }
            case ESRB_LOGO:
            {
                // The ESRB fade-out takes its time from COMPANY_LOGO_TIMES; both are 0.75 s now,
                // but they diverge if either array changes.
                esrbLogo.addAction( sequence( fadeIn( ESRB_LOGO_TIMES[0] ), delay( ESRB_LOGO_TIMES[1] ), fadeOut( COMPANY_LOGO_TIMES[2] ), esrbLogoAction ) );
                break;
            }
            case SKIPPING_COMPANY_LOGO:
            {
                companyLogo.clearActions();
                // Skipping halves the company fade-out to 0.75 / 2 = 0.375 s, then runs the same
                // end action as the full sequence.
                companyLogo.addAction( sequence( fadeOut( COMPANY_LOGO_TIMES[2] / 2 ), companyLogoAction ) );
                break;
            }
            case SKIPPING_ESRB_LOGO:
            {
                esrbLogo.clearActions();
                esrbLogo.addAction( sequence( fadeOut( ESRB_LOGO_TIMES[2] / 2 ), esrbLogoAction ) );
                break;
            }
            case SKIPPING_GAME_LOGO:
            {
                gameLogo.clearActions();
                // Unlike the other two logos, skipping the game logo keeps its full 1.2 s
                // fade-out.
                gameLogo.addAction( sequence( fadeOut( GAME_LOGO_TIMES[2] ), toLoadingAction ) );
                break;
            }
            case LOADING:
            {
                // 360000 degrees over 2000 s is 180 degrees per second, one turn every 2 s, and
                // forever restarts the action once it ends.
                loadingImage.addAction( forever( rotateBy( 360000f, 2000f ) ) );
                break;
            }
            case GOTO_MAIN_MENU:
            {
                // Fades the wheel and scales it to zero together over 1.5 s, then toMenuAction
                // moves the machine to NONE.
                loadingImage.addAction( sequence( parallel( fadeOut( 1.5f ), scaleTo( 0f, 0f, 1.5f ) ), toMenuAction ) );
                break;
            }
        }
    }

    @Override
    public void updateState( SplashStates state, float delta )
    {

        switch( state )
        {
            case NONE:
                break;
            case COMPANY_LOGO:
                break;
            case GAME_LOGO:
                break;
            case ESRB_LOGO:
                break;
            case SKIPPING_COMPANY_LOGO:
                break;
            case SKIPPING_ESRB_LOGO:
                break;
            case SKIPPING_GAME_LOGO:
                break;
            case LOADING:

                // Polls every frame until GameManager reports loading done. After that, packages
                // load once; if LOADING has lasted more than 1.3 s the screen heads to the menu,
                // otherwise it switches to LOADING_ADD and passes along the elapsed state time.
                // For example, loading that finishes at 0.4 s goes to LOADING_ADD, which waits for
                // its state time to pass 1.3 s.
                if( GameManager.getInstance().isLoaded() )
                {
                    if( packagesPending )
                    {
                        if (!GameManager.getInstance().loadPackages())
                        {
                            Logger.getInstance().debug( "!!! !loadPackages" );
                        }
                        packagesPending = false;
                    }

                    if ( stateMachine.getStateTime() > 1.3f )
                    {
                        gotoMainMenu();
                    }
                    else
                    {
                        stateMachine.switchState( SplashStates.LOADING_ADD, stateMachine.getStateTime() );
                    }
                }

                break;
            case LOADING_ADD:

                // Keeps the wheel on screen until the 1.3 s minimum display time is exceeded.
                if ( stateMachine.getStateTime() > 1.3f )
                {
                    gotoMainMenu();
                }
                break;
            case GOTO_MAIN_MENU:
                break;
        }
    }

    @Override
    public void dispose()
    {
        Logger.getInstance().debug( "SplashScreen dispose" );
        super.dispose();
        // Failures in disposeSplash are swallowed so the ShapeRenderer below is still disposed.
        try
        {
            GameManager.getInstance().disposeSplash();
        } catch ( Exception ignored )
        {

        }

        disposables.dispose();
    }

    private StateMachine<SplashStates> stateMachine;

    /**
     * The single entry point to the exit animation, used by both loading states.
     */
    private void gotoMainMenu()
    {
        setState( SplashStates.GOTO_MAIN_MENU );
    }

    private TextureAtlas getAtlas()
    {
        return GameManager.getInstance().getAtlas();
    }

    public void updateStateMachine( float deltaTime )
    {
        stateMachine.update( deltaTime );
    }

    public void setState( SplashStates state )
    {
        stateMachine.setState( state );
    }

    @Override
    public void onStateExit( SplashStates state )
    {

    }

    private TweenManager ticker;
    ShapeRenderer disposables;
}
