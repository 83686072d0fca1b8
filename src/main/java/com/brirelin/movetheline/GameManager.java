package com.brirelin.movetheline;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.EnumMap;
import java.util.Map;

import audio.Audio;
import base.BaseTypes;
import core.FontRegistry;

/**
 * The game's assets and sounds, one instance per game screen. The atlas, the fonts and the dialog
 * skin are loaded in init, because the splash and the dialogs need them at once; the sounds and
 * images are queued by startLevel and polled with isLoaded.
 */
public class GameManager {

    public static final String ATLAS = "data/game.atlas";
    public static final String SKIN = "data/dialog.json";
    public static final String FONT_DEFAULT = "fonts/default.fnt";
    public static final String FONT_SPLASH = "fonts/gray_50.fnt";
    public static final String FIELD_IMAGE = "field_lu.png";

    /**
     * init replaces the instance; release clears it only while it is still this manager.
     */
    private static GameManager instance;

    private final GameScreen screen;
    private final AssetManager assets = new AssetManager();
    private final Map<GameTypes.GameEvent, Sound> sounds = new EnumMap<>(GameTypes.GameEvent.class);
    private final Textures textures = new Textures();

    private GameManager(GameScreen screen) {
        this.screen = screen;
        assets.load(ATLAS, TextureAtlas.class);
        assets.load(FONT_DEFAULT, BitmapFont.class);
        assets.load(FONT_SPLASH, BitmapFont.class);
        // Blocks until the atlas and fonts are ready, because the skin below needs the font object
        // and the atlas.
        assets.finishLoading();

        BitmapFont font = assets.get(FONT_DEFAULT, BitmapFont.class);
        FontRegistry.getInstance().put("default", font);
        BitmapFont splashFont = assets.get(FONT_SPLASH, BitmapFont.class);
        // The gray color is set on the shared font object, so the registry hands out the already
        // tinted font.
        splashFont.setColor(Color.GRAY);
        FontRegistry.getInstance().put("gray_50", splashFont);

        ObjectMap<String, Object> skinResources = new ObjectMap<>();
        // Lets the skin JSON refer to the loaded font under the name "default-font".
        skinResources.put("default-font", font);
        assets.load(SKIN, Skin.class, new SkinLoader.SkinParameter(ATLAS, skinResources));
        // Waits for the skin only; anything queued later keeps loading in steps.
        assets.finishLoadingAsset(SKIN);
    }

    public static GameManager getInstance() {
        return instance;
    }

    public static void init(BaseTypes.SizeProfile profile, GameScreen screen) {
        instance = new GameManager(screen);
    }

    private static String soundFile(GameTypes.GameEvent e) {
        // An event is looked up by its lower-cased name; for example, an event X maps to
        // "sounds/x.wav".
        return "sounds/" + e.name().toLowerCase() + ".wav";
    }

    /**
     * Queues what the game needs after the splash.
     */
    public void startLevel() {
        for (GameTypes.GameEvent e : GameTypes.GameEvent.values()) {
            assets.load(soundFile(e), Sound.class);
        }
        assets.load(FIELD_IMAGE, Texture.class);
    }

    /**
     * Loads for up to one frame's time (1/60 s); true once everything queued is loaded.
     */
    public boolean isLoaded() {
        // The 16 is milliseconds per call; true once the whole queue is empty.
        return assets.update(16);
    }

    /**
     * Takes the loaded sounds into use; false while something is still loading.
     */
    public boolean loadPackages() {
        if (!assets.isFinished()) return false;
        for (GameTypes.GameEvent e : GameTypes.GameEvent.values()) {
            // An event whose sound did not load stays out of the map, and playSound stays silent
            // for it.
            if (assets.isLoaded(soundFile(e))) sounds.put(e, assets.get(soundFile(e), Sound.class));
        }
        return true;
    }

    public void update() {
        // Keeps loading in the background until the queue is done.
        if (!assets.isFinished()) assets.update();
    }

    /**
     * The loading font is used only by the splash.
     */
    public void disposeSplash() {
        // The registry entry goes first, so no one gets the font after it is unloaded.
        FontRegistry.getInstance().remove("gray_50");
        if (assets.isLoaded(FONT_SPLASH)) assets.unload(FONT_SPLASH);
    }

    /**
     * Sets the filter of every loaded texture (atlas page, font pages).
     */
    public void setFilter(Texture.TextureFilter filter) {
        // Only textures loaded now get the filter; ones loaded later keep their default filter.
        for (Texture t : assets.getAll(Texture.class, new Array<Texture>())) {
            t.setFilter(filter, filter);
        }
    }

    public TextureAtlas getAtlas() {
        return assets.get(ATLAS, TextureAtlas.class);
    }

    public TextureRegion getRegion(String name) {
        return getAtlas().findRegion(name);
    }

    public Textures getTextures() {
        return textures;
    }

    public BitmapFont getFont() {
        return assets.get(FONT_DEFAULT, BitmapFont.class);
    }

    public Skin getDialogAssets() {
        return assets.get(SKIN, Skin.class);
    }

    public void playSound(GameTypes.GameEvent e) {
        playSound(e, 1f);
    }

    /**
     * Plays the event's sound at the volume, only while sound is on.
     */
    public void playSound(GameTypes.GameEvent e, float volume) {
        // A null event is ignored, as is any event while sound is off.
        if (e == null || !Storages.commonStorage.getSto().isSoundOn()) return;
        Sound s = sounds.get(e);
        if (s != null) Audio.play(s, volume);
    }

    /**
     * With hintGated the sound also needs hints to be on (the settings' hint button).
     */
    public void playSound(GameTypes.GameEvent e, boolean hintGated) {
        // Hints must be on as well; the volume is then 1.
        if (hintGated && !Storages.commonStorage.getSto().getHintsOn()) return;
        playSound(e);
    }

    public void onGameEvent(GameTypes.GameEvent e) {
        playSound(e);
    }

    /**
     * Writes the player's state (scores, counters, settings) to the preferences.
     */
    public void save() {
        screen.getHost().saveStorage(Storages.commonStorage);
    }

    public void release() {
        // Playing sounds are stopped before the assets that back them are disposed.
        Audio.stopAll();
        sounds.clear();
        FontRegistry.getInstance().remove("default");
        FontRegistry.getInstance().remove("gray_50");
        assets.dispose();
        if (instance == this) instance = null;
    }

    /**
     * Sizes of the loaded images.
     */
    public class Textures {
        public int getImageHeight(String file) {
            // Blocks until the file is loaded, so the file is expected to be queued already, as
            // startLevel queues FIELD_IMAGE.
            Texture t = assets.finishLoadingAsset(file);
            return t.getHeight();
        }
    }
}
