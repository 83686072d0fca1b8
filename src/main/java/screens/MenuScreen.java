package screens;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import com.brirelin.movetheline.Events;
import com.brirelin.movetheline.GameTypes;
import com.brirelin.movetheline.MainGame;

import com.jalvono.common.coins.CoinsEarner;
import com.jalvono.common.coins.RewardData;

import core.BaseGame.RateDialogData;

import dialog.Navigator;
import dialog.Toast;
import dialog.UiScreen;

import display.Dimensions;

import host.HostListener;

import layout.Layouts;

import localization.Language;
import localization.Settings;
import localization.Slot;

import logging.Logger;

import math.Interpolation;
import math.Vec2;

import platform.Platform;
import platform.Types;

import ui.UiElement;
import ui.UiElement.ClickHandler;
import ui.UiGroup;
import ui.UiLoader;

import util.Callback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import static anim.Tweens.chain;
import static anim.Tweens.delay;
import static anim.Tweens.moveBy;
import static anim.Tweens.moveTo;
import static anim.Tweens.scaleTo;
import static anim.Tweens.sequence;
import static anim.Tweens.spin;
import static anim.Tweens.then;
import static com.brirelin.movetheline.GameTypes.EventType.CLICK_BUTTON;
import static math.Interpolation.DEFAULT;
import static math.Interpolation.SMOOTH;

public class MenuScreen extends UiScreen<MainGame> implements HostListener {

    static boolean permissionsChecked;

    // Frames left until the open language list closes itself
    int pendingFrames;
    UiGroup leftContainer;
    UiGroup rightContainer;
    UiGroup giftButton;
    UiGroup shareButton;
    float shareX;
    float shareY;

    SlideAnimator slider;

    UiGroup languagesGroup;
    UiGroup languageButton;
    UiGroup langsGroup;
    ButtonFlyer flyer;

    public MenuScreen(MainGame screen) {
        super("id_menu_screen", screen, true, true, false);
        rootGroup = UiLoader.load("menu_screen", getDialogWidth(), getDialogHeight());

        screen.getHost().register(this);

        leftContainer = rootGroup.find("left_bttn_container");
        rightContainer = rootGroup.find("right_bttn_container");

        giftButton = rootGroup.find("bttn_gift");
        giftButton.addClickListener(new ClickHandler() {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor target) {
                if (screen.getGameData().isGameFeatureMainMenuPromoGiftOn()) {
                    Events.instance().trackEvent(CLICK_BUTTON);

                    screen.showThanksMessage();
                }
            }
        });

        leftContainer.actor().toFront();
        rightContainer.actor().toFront();

        final UiElement rate = rootGroup.findButton("bttn_rate");
        final UiElement play = rootGroup.findButton("bttn_play");
        final UiElement settings = rootGroup.findButton("bttn_settings");

        shareButton = rootGroup.find("bttn_share");

        shareX = shareButton.actor().getX();
        shareY = shareButton.actor().getY();

        updateGiftButton();

        if (screen.canShowRateDialog(false)) {
            rate.actor().setOrigin(Align.center);
            rate.actor().addAction(sequence(
                    delay(2),
                    spin(-720, 1.2f),
                    scaleTo(1.5f, 1.5f, 0.2f, DEFAULT),
                    scaleTo(1, 1, 0.2f, DEFAULT))
            );
        } else {
            shareButton.actor().setOrigin(Align.center);
            shareButton.actor().addAction(chain(
                    delay(3),
                    scaleTo(1.3f, 1.3f, 0.2f, DEFAULT),
                    scaleTo(1, 1, 0.2f, DEFAULT))
            );
        }

        play.addClickListener(new ClickHandler() {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor target) {
                Events.instance().trackEvent(CLICK_BUTTON);

                screen.getNavigator().show(
                        new GameScreen(screen, GameTypes.BoardSize.SIZE_6x6),
                        Navigator.Kind.REGULAR, Navigator.Transition.TRANSITION_LEFT
                );
            }
        });

        settings.addClickListener(new ClickHandler() {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor target) {
                Events.instance().trackEvent(CLICK_BUTTON);

                screen.getNavigator().showOverlay(new SettingsScreen(screen, false), Navigator.Kind.OVERLAY, true);
            }
        });

        setupShareButton(shareButton, screen);

        rate.addClickListener(new ClickHandler() {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor target) {
                Events.instance().trackEvent(CLICK_BUTTON);

                RateDialogData data = new RateDialogData(
                        getScreen().getHost().getText("rate_us"),
                        getScreen().getHost().getText("if_you_like_this_game_rate_us"),
                        getScreen().getHost().getText("rate"),
                        getScreen().getHost().getText("later"));
                getScreen().showRateDialog(null, false, data, getScreen());
            }
        });

        updateScoreLabels();

        stage.add(rootGroup.actor());

        slider = new SlideAnimator(leftContainer, rightContainer, getDialogWidth());

        this.languagesGroup = rootGroup.find("languages");

        this.languageButton = languagesGroup.find("mm_language");
        UiGroup loc = languageButton.find("loc_current_language");

        UiElement pointer2 = loc.find("lang_pointer");
        pointer2.setVisible(false);

        this.langsGroup = languagesGroup.find("langs");
        this.languageButton.addClickListener(new ClickHandler() {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor target) {
                Events.instance().trackEvent(CLICK_BUTTON);

                languageButton.setVisible(false);

                langsGroup.setVisible(true);

                // Keeps the language list open for 240 calls of updateScale before it closes
                // itself; at 60 frames a second that is about four seconds.
                pendingFrames = (int) (4 * 60);

                flyer.animateIn();

                Vec2 min = new Vec2(langsGroup.actor().getX(), langsGroup.actor().getY());
                Vec2 max = new Vec2(langsGroup.actor().getWidth() + langsGroup.actor().getX(),
                        langsGroup.actor().getHeight() + langsGroup.actor().getY());

                langsGroup.actor().localToStageCoordinates(min);
                langsGroup.actor().localToStageCoordinates(max);

                // The side containers only move away when the language list would overlap them
                boolean shiftLeft = leftContainer.actor().getX() + 1.2f * leftContainer.actor().getWidth() < min.x
                    && rightContainer.actor().getX() - 0.1f * rightContainer.actor().getWidth() > max.x;

                if (!shiftLeft) {
                    slider.slideOutDefault();
                }
            }
        });

        // The point where the current-language label sits, converted into the list's local space,
        // so every language button can fly out from and back to it.
        Vec2 languageOrigin = new Vec2(loc.actor().getX(), loc.actor().getY());
        languageButton.actor().localToStageCoordinates(languageOrigin);
        langsGroup.actor().stageToLocalCoordinates(languageOrigin);

        flyer = new ButtonFlyer(getDialogWidth());
        setupLanguageButtons(screen, rootGroup, langsGroup, new NoOpCallback(), new Runnable() {
            @Override
            public void run() {
                updateLanguagePointers(screen, langsGroup, getScreen().getTracker().get(Slot.Kind.COMMON));

                resetLanguagePanel();
            }
        }, flyer, languageOrigin);

        // Hidden only after setupLanguageButtons has read the buttons' laid-out positions as their
        // fly-in targets.
        langsGroup.setVisible(false);

        // Snaps every language button onto that shared origin after registration, so the list
        // starts collapsed before it is first opened.
        flyer.resetPositions();

        screen.setActive(true);
        show("promo_banner");

        updateLanguagePointers(screen, langsGroup, getScreen().getTracker().get(Slot.Kind.COMMON));

        screen.showDialog();
        screen.getTracker().applyLayout(rootGroup);

        screen.reloadState();
    }

    /**
     * Stops the countdown, flies the language buttons back, and restores the language button only
     * once the out-animation's action runs.
     */
    private void resetLanguagePanel() {
        pendingFrames = 0;

        flyer.animateOut(new Action() {
            @Override
            public boolean act(float v) {
                languageButton.setVisible(true);
                langsGroup.setVisible(false);
                return true;
            }
        });

        // Slides the side containers back only if opening the list moved them out, so they are
        // never pushed past their home position.
        if (slider.getState() == SlideAnimator.SLIDE_OUT)
            slider.slideInDefault();
    }

    /**
     * Wires one button per host language; the button name is "lang_" plus the language's index
     * plus one, so index 0 maps to "lang_1".
     */
    public static void setupLanguageButtons(final MainGame screen, final UiGroup root, final UiGroup langsGroup, final Callback onChange, final Runnable afterChange, ButtonFlyer flyer, Vec2 initial) {
        Set<Map.Entry<Language, Integer>> langs = screen.getHost().getLanguages().entrySet();
        for (final Map.Entry<Language, Integer> entry : langs) {
            UiGroup lang1 = langsGroup.find("lang_" + (entry.getValue() + 1));

            if (flyer != null)
                flyer.add(lang1, initial);

            lang1.addClickListener(new ClickHandler() {
                @Override
                public void onClick(ChangeListener.ChangeEvent event, Actor target) {
                    // Choosing the language already active skips tracking, text and layout
                    // updates, but afterChange still runs so the panel closes either way.
                    if (screen.getTracker().get(Slot.Kind.COMMON) != entry.getKey()) {
                        Events.instance().trackEvent(CLICK_BUTTON);

                        final Settings tracker = screen.getTracker();
                        tracker.setLanguage(entry.getKey());
                        // Text must be refreshed after setLanguage and before applyLayout so the
                        // layout measures the new language's strings.
                        tracker.getTextTarget().setText(tracker.get(Slot.Kind.TEXT));
                        tracker.applyLayout(root);

                        if (onChange != null)
                            onChange.call();
                    }

                    if (afterChange != null)
                        afterChange.run();
                }
            });
        }
    }

    private void updateGiftButton() {
        try {
            if (!screen.getGameData().isGameFeatureMainMenuPromoGiftOn()) {
                giftButton.setVisible(false);
                // With the gift hidden, the share button moves into the gift button's spot; the
                // saved shareX/shareY restore it when the gift is shown again.
                shareButton.actor().setPosition(giftButton.actor().getX(), giftButton.actor().getY());
            }
            else {
                giftButton.setVisible(true);
                shareButton.actor().setPosition(shareX, shareY);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the pointer only on the button of the given language and hides the rest; buttons
     * without a pointer are skipped.
     */
    public static void updateLanguagePointers(MainGame screen, UiGroup langsGroup, Language language) {
        Set<Map.Entry<Language, Integer>> langs = screen.getHost().getLanguages().entrySet();
        for (Map.Entry<Language, Integer> entry : langs) {
            UiGroup lang1 = langsGroup.find("lang_" + (entry.getValue() + 1));
            lang1.setValue(entry.getValue());

            UiElement element = lang1.find("lang_pointer");
            if (element != null) {
                element.setVisible(false);
                if (language == entry.getKey()) {
                    element.setVisible(true);
                }
            }
        }
    }

    @Override
    public boolean isKeyTypedHandled(int keycode) {
        // Shortcuts are handled only on desktop; elsewhere every key is reported as not handled.
        if (Platform.current.getType() != Types.Type.Desktop) {
            return false;
        }

        // Desktop debug shortcuts: 'i' claims a waiting reward, 't' posts a test toast
        if (keycode == 'i') {
            Map<String, RewardData.RewardAppData> unclaimed = screen.getCoins().getRewardData().getWaiting();
            if (!unclaimed.isEmpty()) {
                if (screen.getCoins() instanceof CoinsEarner) {
                    String userId = screen.getSession().getId();
                    if (userId != null)
                        ((CoinsEarner) screen.getCoins())
                            .claim(userId, unclaimed.keySet().iterator().next());
                } else {
                    screen.getRewards().request(unclaimed.keySet().iterator().next());
                }
            }
        }

        if (keycode == 't') {
            screen.getMessenger().post(new Toast<>(
                    screen, "toast", "test toast #" + System.currentTimeMillis()));
        }

        Logger.instance().log("MenuScreen: keyTypedImpl keycode:" + keycode);
        // On desktop every typed key counts as handled, including ones that match no shortcut.
        return true;
    }

    @Override
    public void onHide(boolean show) {
        super.onHide(show);

        updateScoreLabels();

        screen.showDialog();

        updateLanguagePointers(screen, langsGroup, getScreen().getTracker().get(Slot.Kind.COMMON));

        show("promo_banner");

        screen.reloadState();
        screen.getTracker().applyLayout(rootGroup);
    }

    @Override
    public void onPause(boolean back) {
        super.onPause(back);

        if (back) {
            screen.showDialog();
            screen.reloadState();
            screen.getTracker().applyLayout(rootGroup);
        }

        getScreen().getHost().setTellAvailable2(false);
        getScreen().getSession().save();
    }

    @Override
    public void onShow() {
        permissionsChecked = true;

        updateGiftButton();

        try {
            getScreen().getHost().attach(screen);
            getScreen().getHost().listen(screen);
            getScreen().getHost().finishInit();
        }
        catch (Exception ex) {
        }
    }

    @Override
    public void onBack() {
        super.onBack();

        getScreen().getHost().setTellAvailable2(false);

        if (getScreen().getWelcomeDialogType2() == Layouts.DialogKind.NO_DIALOG || getScreen().getHost().shouldShowExitPromo()) {
            getScreen().requestNotificationPermission(getScreen().getString("gs_notifications_rationale_dialog_message_suffix"));
        }
        else {
            getScreen().getMessenger().enqueue(new WelcomeDialogScreen(
                    getScreen(), "data/white_square_10x10.png", Layouts.DEFAULT));
        }

        // Runs onShow at most once for all menu instances, since the flag is static and set by
        // onShow.
        if (getScreen().getHost().onBeforeShow() && !permissionsChecked) {
            onShow();
        }
    }

    @Override
    public void updateScale(float ds) {
        super.updateScale(ds);

        // Counts down once per call and closes the language list when it reaches zero; a value of
        // 0 means no countdown is running, so the panel is not reset repeatedly.
        if (pendingFrames > 0 && --pendingFrames <= 0)
            resetLanguagePanel();

        try {
            if (getScreen().isReady()) {
                if (getScreen().isNotificationsGranted()) {
                    // Clears the ready flag before checking for the rate dialog, so the check runs
                    // once per time the flag is set.
                    getScreen().setReady(false);

                    getScreen().getHost().checkRateDialog();
                }
            }
        }
        catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        Events.instance().trackEvent(CLICK_BUTTON);

        screen.getHost().getDialogs().confirm(
            localize("exit_game_dlg_title"),
            localize("exit_game_dlg_body"),
            new Runnable() {
                @Override
                public void run() {
                    screen.exitApp();
                }
            }, null,
            localize("yes"),
            localize("no"));
    }

    public void updateScoreLabels() {
        int score = Events.app.getSto().getScore();
        final int best = 24000;

        // Fills ten progress cells against a fixed target of 24000; e.g. score 12000 gives 0.5 *
        // 10 = 5 cells, and anything at or above 24000 caps at 10.
        int percent = (int) (Math.min(1f, (float) score / best) * 10);
        // Any positive score lights at least one cell, so a score of 100 (which rounds down to 0)
        // still shows 1; a score of 0 shows none.
        percent = Math.max(score > 0 ? 1 : 0, percent);

        for (int i = 0; i < 10; i++) {
            rootGroup.find("progress_" + (i + 1)).setValue(i < percent ? 1 : 0);
        }

        rootGroup.findLabel("your_score_txt").setText("" + score);
        // The best label never shows less than the current score, so it reads 24000 until the
        // score passes it.
        rootGroup.findLabel("best_score_txt").setText("" + Math.max(score, best));
    }

    @Override
    public void disposeAll() {
        super.disposeAll();

        screen.getHost().unregister(this);
    }

    public static void setupShareButton(UiGroup shareButton, final MainGame screen) {
        shareButton.addClickListener(new ClickHandler() {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor target) {
                Events.instance().trackEvent(CLICK_BUTTON);
                String message = screen.getString("share_play_game",
                        screen.getHost().getAppInfo().getShareUrl());

                screen.logEvent(screen.getString("tell"), message);
            }
        });
    }

    @Override
    public void invalidateLayout() {
        super.invalidateLayout();
    }

    public String localize(String id) {
        return getScreen().getTracker().localize(id);
    }

    /**
     * Moves registered containers off screen and back by a fixed per-button offset; state records
     * the last direction requested.
     */
    public static class SlideAnimator {
        public static final int NORMAL = 0;
        public static final int SLIDE_IN = 1;
        public static final int SLIDE_OUT = 2;

        Set<UiGroup> buttons;
        Map<UiGroup, Float> startX;
        Map<UiGroup, Float> offsetX;
        float width;
        int state;

        public SlideAnimator(float width) {
            this.width = width;
            this.state = NORMAL;
            buttons = new HashSet<UiGroup>();
            startX = new HashMap<UiGroup, Float>();
            offsetX = new HashMap<UiGroup, Float>();
        }

        public void addButton(boolean left, UiGroup button) {
            buttons.add(button);
            startX.put(button, button.actor().getX());

            // Offset moves a left button past the left edge and a right button past
            // Dimensions.WIDTH, each by its own width beyond half the dialog width.
            float x = left ?
                    -(button.actor().getX() + width / 2) - button.actor().getWidth() :
                    Dimensions.WIDTH - (button.actor().getX() - width / 2) + button.actor().getWidth();
            offsetX.put(button, x);
        }

        public SlideAnimator(UiGroup leftButton, UiGroup rightButton, float width) {
            this(width);
            addButton(true, leftButton);
            addButton(false, rightButton);
        }

        public void slideIn(Action then, Interpolation interpolation, float duration) {
            state = SLIDE_IN;

            boolean first = true;
            for (UiGroup button : buttons) {
                button.setVisible(true);

                float x = offsetX.get(button);
                // The follow-up action is attached to only one button's move, so it fires once
                // rather than once per button.
                if (then != null && first) {
                    first = false;
                    // Moves are relative, so calling slideIn twice in a row doubles the distance;
                    // callers check getState first.
                    button.actor().addAction(
                            then(moveBy(-x, 0, 0.5f * duration, interpolation), then)
                    );
                } else {
                    button.actor().addAction(moveBy(-x, 0, 0.5f * duration, interpolation));
                }
            }
        }

        public void slideOut(Action then, Interpolation interpolation, float duration) {
            state = SLIDE_OUT;

            boolean first = true;
            for (UiGroup button : buttons) {
                button.setVisible(true);

                float x = offsetX.get(button);
                if (then != null && first) {
                    first = false;
                    button.actor().addAction(
                            then(moveBy(x, 0, 0.5f * duration, interpolation), then)
                    );
                } else {
                    button.actor().addAction(moveBy(x, 0, 0.5f * duration, interpolation));
                }
            }
        }

        public void slideInDefault() {
            slideIn(null, SMOOTH, 1f);
        }

        public void slideOutDefault() {
            slideOut(null, DEFAULT, 0.5f);
        }

        public int getState() {
            return state;
        }
    }

    /**
     * Moves each language button between its laid-out spot and a shared collapse point, using
     * absolute moves so repeated calls land in the same place.
     */
    public static class ButtonFlyer {
        Set<UiGroup> buttons;
        Map<UiGroup, Vec2> startPositions, targetPositions;
        float distance;

        public ButtonFlyer(float width) {
            this.distance = width;
            buttons = new HashSet<UiGroup>();
            startPositions = new HashMap<UiGroup, Vec2>();
            targetPositions = new HashMap<UiGroup, Vec2>();
        }

        public void add(UiGroup button, Vec2 initial) {
            buttons.add(button);
            startPositions.put(button, new Vec2(button.actor().getX(),
                    button.actor().getY()));
            targetPositions.put(button, initial);
        }

        public void animateInWith(Action then, Interpolation interpolation, float duration) {
            boolean first = true;
            for (UiGroup button : buttons) {
                button.setVisible(true);

                Vec2 target = startPositions.get(button);
                if (then != null && first) {
                    first = false;
                    button.actor().addAction(
                            then(moveTo(target.x, target.y, 0.5f * duration, interpolation), then)
                    );
                } else {
                    button.actor().addAction(moveTo(target.x, target.y, 0.5f * duration, interpolation));
                }
            }
        }

        public void animateOutWith(Action then, Interpolation interpolation, float duration) {
            boolean first = true;
            for (final UiGroup button : buttons) {
                button.setVisible(true);

                Vec2 target = targetPositions.get(button);
                if (then != null && first) {
                    first = false;
                    button.actor().addAction(
                            then(moveTo(target.x, target.y, 0.5f * duration, interpolation), then)
                    );
                } else {
                    button.actor().addAction(moveTo(target.x, target.y, 0.5f * duration, interpolation));
                }
            }
        }

        public void resetPositions() {
            for (final UiGroup button : buttons) {
                // Pending moves are cleared first so a running animation cannot carry a button
                // away from the collapse point.
                button.actor().clearActions();
                button.actor().setPosition(targetPositions.get(button).x, targetPositions.get(button).y);
            }
        }

        public void animateIn() {
            animateInWith(null, DEFAULT, 0.5f);
        }

        public void animateOut(Action then) {
            animateOutWith(then, DEFAULT, 0.5f);
        }
    }

    /**
     * Passed where a change callback is required but nothing extra should happen.
     */
    public class NoOpCallback implements Callback {
        @Override
        public void call() {
        }
    }
}
