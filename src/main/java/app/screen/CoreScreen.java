/*
 * Drives a WorldView and a Timeline from libGDX's render call, advancing both in fixed time steps
 * drawn from an accumulator. Each frame clears to the background color, applies any one-shot delta
 * clamp, updates an FPS estimate, steps the world and the timeline, then draws them. pause and
 * resume forward to both; on iOS the first frame after a resume takes one step and drops the
 * backlog. Subclasses supply the font, tracker, banner and layout handling, while the back-key and
 * inset hooks default to no action.
 */
package app.screen;

import dialog.WorldView;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL32;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import game.GameContext;

import gfx.ResourceCache;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;

import tracking.Tracker;

import display.Insets;

import ui.UiGroup;

import com.badlogic.gdx.utils.viewport.Viewport;

public abstract class CoreScreen implements ApplicationListener {
    protected float screenHeight;
    protected float scale;
    /**
     * Simulation step in seconds; render advances the world and the timeline by this amount per
     * step.
     */
    protected float frameStep;

    protected WorldView worldView;

    protected dialog.Timeline timeline;

    protected boolean debugDraw;

    boolean hasDeltaClamp = false;
    float maxDelta = 0;
    float clampedDelta = 0;

    // FPS stuff
    protected int fps;
    protected float fpsTimer;
    protected int frameCount;

    // Viewport (nullable)
    protected Viewport viewport;

    /**
     * Time not yet simulated, carried from frame to frame.
     */
    private float accumulator;

    protected Color background;

    protected boolean enabled;

    /**
     * Count of lock calls; isLocked is true while it is positive.
     */
    protected int lockCount;

    /**
     * Set in create on iOS; together with resumePending it makes render skip catch-up after a
     * resume.
     */
    private boolean iosSyncRequired;
    private boolean resumePending;
    private boolean paused;

    protected GameContext context;

    // Size profile chosen for this screen; null means the default one.
    protected Object screenProfile;

    // Promo banner group handed over by the screen that shows it.
    protected UiGroup promoOverlay;

    public CoreScreen(float timeStep, float widthUnits, float heightUnits,
                      Color backgroundColor) {

        this.frameStep = timeStep;
        // The timeline is built first because WorldView takes it in its constructor.
        this.timeline = new dialog.Timeline(this, 2, 5.7F);

        this.worldView = new WorldView(this, widthUnits, heightUnits, timeline);

        this.debugDraw = false;
        this.fps = 0;
        this.fpsTimer = 0f;
        this.frameCount = 0;
        this.accumulator = 0f;
        this.background = backgroundColor;
        this.enabled = true;
        this.lockCount = 0;
        this.iosSyncRequired = false;
        this.resumePending = false;
        this.paused = false;
    }

    @Override
    public void create() {
        // Back is caught so it reaches the app instead of closing it.
        Gdx.input.setCatchBackKey(true);
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            setIosSyncRequired(true);
        }
    }

    public abstract BitmapFont getFont();

    public void reloadState()
    {
        showBannerAd();
        refreshBanner();
    }

    @Override
    public void dispose() {
        worldView.dispose();

        timeline.dispose();

        // getInputProcessor returns null in this class, so this dispose runs only when a subclass
        // returns a processor.
        if(getInputProcessor() != null) {
            getInputProcessor().dispose();
        }

        try {
            ResourceCache.clear();
        } catch (Exception e) {

        }
    }

    @Override
    public void render() {
        if (background != null) {
            Gdx.gl.glClearColor(background.r, background.g, background.b, background.a);
            Gdx.gl.glClear(GL32.GL_COLOR_BUFFER_BIT);
        }

        float dt = Gdx.graphics.getDeltaTime();
        // The clamp applies to one frame only. For example, with maxDelta 0.1 and clampedDelta 0.05, a
        // frame time of 0.3 counts as 0.05.
        if(hasDeltaClamp) {
            hasDeltaClamp = false;
            if(dt > maxDelta) dt = clampedDelta;
        }

        accumulator += dt;

        fpsTimer += dt;

        // For example, 61 frames over 1.01 seconds give (int)(61 / 1.01) = 60.
        int currentCount = ++frameCount;

        if (fpsTimer >= 1.0f) {
            fps = (int)(currentCount / fpsTimer);
            fpsTimer = 0f;
            frameCount = 0;
        }

        boolean hasIosSync = iosSyncRequired && resumePending;

        // fixed time steps; right after an iOS resume, step once and drop the backlog
        if(!hasIosSync) {
            // For example, with frameStep 0.02 and 0.05 accumulated, two steps run and 0.01
            // carries to the next frame. Because the test is strict, exactly one step's worth also
            // waits for the next frame.
            while (accumulator > frameStep) {
                worldView.step(frameStep);
                timeline.update(frameStep);
                accumulator -= frameStep;
            }
        } else {
            resumePending = false;

            worldView.step(frameStep);
            timeline.update(frameStep);
            accumulator = 0;
        }

        try {
            worldView.draw();
            timeline.render();

            if (debugDraw) {
                worldView.drawDebug(getFont(), fps);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void pause() {
        // resumePending is cleared so a catch-up skip armed before this pause does not run.
        if(!paused) {
            paused = true;
            resumePending = false;
        }

        worldView.pause();
        timeline.pause();
        onPaused();
    }

    @Override
    public void resume() {
        // resumePending is set only after a real pause, so a resume without a pause leaves the
        // step loop as it is.
        if(paused) {
            resumePending = true;
            paused = false;
        }

        worldView.resume();

        timeline.resume();
    }

    @Override
    public void resize(int width, int height) {

    }

    /**
     * render reads these values once, on the next frame only.
     */
    public void clampNextDelta(float maxDelta, float clampedDelta) {
        hasDeltaClamp = true;
        this.maxDelta = maxDelta;
        this.clampedDelta = clampedDelta;
    }

    public void lock() {
        lockCount++;
    }

    public void unlock() {
        // Resets the count to zero, so one unlock undoes any number of lock calls.
        lockCount = 0;
    }

    public boolean isLocked() {
        return lockCount > 0;
    }

    // === Interface layout & support hooks ===
    public abstract void onScreenLayout(gfx.LayoutEvent event);
    public abstract void refreshBanner();
    public abstract void showBannerAd();

    public void onPaused() {}
    public void onResumeHook() {}

    public float getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(float screenHeight) {
        this.screenHeight = screenHeight;
    }

    public Color getBackground() {
        return background;
    }

    public boolean isTouchHandled() {
        return false;
    }

    public boolean isSafeToExit() { return false; }

    public abstract Tracker getTracker();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setViewport(Viewport viewport) {
        this.viewport = viewport;
    }

    public ScreenEffects getInputProcessor() {
        return null;
    }

    public void setIosSyncRequired(boolean iosSyncRequired) {
        this.iosSyncRequired = iosSyncRequired;
    }

    public dialog.Timeline getTimeline() {
        return timeline;
    }

    public Viewport getViewport() {
        return viewport;
    }

    public WorldView getWorldView() {
        return worldView;
    }

    /**
     * Source of the device's safe-area margins; null means no margins.
     */
    public Insets.Source getInsetsSource() {
        return null;
    }

    /**
     * Back is acted on at key-down when true, else at key-up.
     */
    public boolean isBackOnKeyDown() {
        return false;
    }

    /**
     * True swallows Back, so the screen is not closed.
     */
    public boolean consumeBack() {
        return false;
    }

    public boolean isBackBlocked() {
        return false;
    }

    public void onBackDown() {}

    public void onBackUp() {}

    public void setOverlay(UiGroup overlay) {
        this.promoOverlay = overlay;
    }
}
