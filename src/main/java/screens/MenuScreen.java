/*
 * Builds the main menu from the "menu_screen" layout, wires its play, settings, rate, share, gift
 * and language buttons, and keeps the score, gift and language displays current as the screen is
 * entered, hidden, paused and shown. The host registration made in the constructor is undone in
 * dispose. The language picker uses two helpers. ButtonFlyer spreads the language buttons out from
 * the current-language label and gathers them back. SlideAnimator pushes the side button
 * containers off screen when the list would overlap them, and brings them back when it closes. The
 * list closes after a language click, or when the pendingFrames countdown in update reaches zero.
 */
package screens;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import com.brirelin.movetheline.GameManager;
import com.brirelin.movetheline.GameTypes;
import com.brirelin.movetheline.Storages;

import com.jalvono.common.coins.CoinsEarner;
import com.jalvono.common.coins.RewardData;

import app.screen.BaseGameScreen.RateDialogData;

import dialog.Transition;
import dialog.Toast;
import dialog.UiScreen;

import display.ScreenSize;

import host.HostListener;

import base.BaseTypes;

import language.Language;
import tracking.Tracker;
import localization.Slot;

import log.Logger;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Application;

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

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;
import static com.brirelin.movetheline.GameTypes.GameEvent.CLICK_BUTTON;
import static com.badlogic.gdx.math.Interpolation.linear;
import static com.badlogic.gdx.math.Interpolation.smooth;

public class MenuScreen extends UiScreen<com.brirelin.movetheline.GameScreen> implements HostListener {

    /**
     * Static, so it is shared by every MenuScreen instance: once any instance's onShow has run,
     * later onEnter calls skip calling onShow again.
     */
    static boolean permissionsChecked;

    // Frames left until the open language list closes itself
    int pendingFrames;
    UiGroup leftContainer;
    UiGroup rightContainer;
    UiGroup giftButton;
    UiGroup shareButton;
    /**
     * Share button position as loaded from the layout; updateGiftButton restores it when the gift
     * button is shown again.
     */
    float shareX;
    float shareY;

    SlideAnimator slider;

    UiGroup languagesGroup;
    UiGroup languageButton;
    UiGroup langsGroup;
    ButtonFlyer flyer;

    public MenuScreen(com.brirelin.movetheline.GameScreen screen) {
        super("id_menu_screen", screen, true, true, false);
        rootGroup = UiLoader.load("menu_screen", getDialogWidth(), getDialogHeight());

        // Paired with unregister in dispose; without that call the host would keep a reference to
        // a disposed screen.
        screen.getHost().register(this);

        leftContainer = rootGroup.find("left_bttn_container");
        rightContainer = rootGroup.find("right_bttn_container");

        giftButton = rootGroup.find("bttn_gift");
        giftButton.addListener(new ClickHandler() {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor target) {
                // Clicks do nothing while the gift feature is off; in that state updateGiftButton
                // also hides the button.
                if (screen.getGameData().isGameFeatureMainMenuPromoGiftOn()) {
                    GameManager.getInstance().playSound(CLICK_BUTTON);

                    screen.showThanksMessage();
                }
            }
        });

        // Brings both side containers to the front of their parent's draw order, so they are drawn
        // over sibling actors.
        leftContainer.getActor().toFront();
        rightContainer.getActor().toFront();

        final UiElement rate = rootGroup.findButton("bttn_rate");
        final UiElement play = rootGroup.findButton("bttn_play");
        final UiElement settings = rootGroup.findButton("bttn_settings");

        shareButton = rootGroup.find("bttn_share");

        // Must be captured before updateGiftButton runs, because that call may move the share
        // button into the gift button's slot.
        shareX = shareButton.getActor().getX();
        shareY = shareButton.getActor().getY();

        updateGiftButton();

        // Only one button gets an attention animation. Rate spins two full turns clockwise (-720
        // degrees) after 2 seconds, then pulses to 1.5x and back. Otherwise share pulses to 1.3x
        // and back after 3 seconds.
        if (screen.canShowRateDialog(false)) {
            rate.getActor().setOrigin(Align.center);
            rate.getActor().addAction(sequence(
                    delay(2),
                    rotateBy(-720, 1.2f),
                    scaleTo(1.5f, 1.5f, 0.2f, linear),
                    scaleTo(1, 1, 0.2f, linear))
            );
        } else {
            shareButton.getActor().setOrigin(Align.center);
            shareButton.getActor().addAction(sequence(
                    delay(3),
                    scaleTo(1.3f, 1.3f, 0.2f, linear),
                    scaleTo(1, 1, 0.2f, linear))
            );
        }

        play.addListener(new ClickHandler() {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor target) {
                GameManager.getInstance().playSound(CLICK_BUTTON);

                // Starts a new game on a 6x6 board, sliding in from the left.
                screen.getWorldView().show(
                        new GameScreen(screen, GameTypes.BoardSize.SIZE_6x6),
                        Transition.Mode.REGULAR, Transition.Effect.TRANSITION_LEFT
                );
            }
        });

        settings.addListener(new ClickHandler() {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor target) {
                GameManager.getInstance().playSound(CLICK_BUTTON);

                screen.getWorldView().showOverlay(new SettingsScreen(screen, false), Transition.Mode.OVERLAY, true);
            }
        });

        setupShareButton(shareButton, screen);

        rate.addListener(new ClickHandler() {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor target) {
                GameManager.getInstance().playSound(CLICK_BUTTON);

                RateDialogData data = new RateDialogData(
                        getScreen().getHost().getText("rate_us"),
                        getScreen().getHost().getText("if_you_like_this_game_rate_us"),
                        getScreen().getHost().getText("rate"),
                        getScreen().getHost().getText("later"));
                // Dialog texts come from the host's localized strings, so they follow the current
                // language.
                getScreen().showRateDialog(null, false, data, getScreen());
            }
        });

        updateScoreLabels();

        stage.addActor(rootGroup.getActor());

        // Records each container's current x, so the containers must already be laid out when this
        // is constructed.
        slider = new SlideAnimator(leftContainer, rightContainer, getDialogWidth());

        this.languagesGroup = rootGroup.find("languages");

        this.languageButton = languagesGroup.find("mm_language");
        // Holds the label of the current language on the closed button. Its own pointer is hidden,
        // because pointers only mark the selection inside the open list.
        UiGroup loc = languageButton.find("loc_current_language");

        loc.find("lang_pointer").setVisible(false);

        this.langsGroup = languagesGroup.find("langs");
        this.languageButton.addListener(new ClickHandler() {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor target) {
                GameManager.getInstance().playSound(CLICK_BUTTON);

                languageButton.setVisible(false);

                langsGroup.setVisible(true);

                // Keeps the language list open for 240 calls of update before it closes
                // itself; at 60 frames a second that is about four seconds.
                pendingFrames = 4 * 60;

                // flyer is assigned later in the constructor; that is enough, because this handler
                // only runs on a click.
                flyer.animateIn();

                // The list's bounds are converted to stage coordinates so they can be compared
                // with the side containers' x positions.
                Vector2 min = new Vector2(langsGroup.getActor().getX(), langsGroup.getActor().getY());
                Vector2 max = new Vector2(langsGroup.getActor().getWidth() + langsGroup.getActor().getX(),
                        langsGroup.getActor().getHeight() + langsGroup.getActor().getY());

                langsGroup.getActor().localToStageCoordinates(min);
                langsGroup.getActor().localToStageCoordinates(max);

                // The side containers only move away when the language list would overlap them
                boolean listFits = leftContainer.getActor().getX() + 1.2f * leftContainer.getActor().getWidth() < min.x
                    && rightContainer.getActor().getX() - 0.1f * rightContainer.getActor().getWidth() > max.x;

                if (!listFits) {
                    slider.slideOutDefault();
                }
            }
        });

        // Takes loc's position as local to languageButton, converts it to stage coordinates, then
        // to langsGroup's local space. The result is the point where the language buttons gather
        // when the list is closed.
        Vector2 languageOrigin = new Vector2(loc.getActor().getX(), loc.getActor().getY());
        languageButton.getActor().localToStageCoordinates(languageOrigin);
        langsGroup.getActor().stageToLocalCoordinates(languageOrigin);

        flyer = new ButtonFlyer(getDialogWidth());
        // NoOpCallback makes a language change do nothing extra. The Runnable runs after every
        // language click, even on the language already selected: it refreshes the pointers and
        // closes the panel.
        setupLanguageButtons(screen, rootGroup, langsGroup, new NoOpCallback(), new Runnable() {
            @Override
            public void run() {
                updateLanguagePointers(screen, langsGroup, getScreen().getTracker().get(Slot.Kind.COMMON));

                resetLanguagePanel();
            }
        }, flyer, languageOrigin);

        // The list starts hidden. resetPositions then stacks every language button on
        // languageOrigin, so the first animateIn flies them out from there.
        langsGroup.setVisible(false);

        flyer.resetPositions();

        screen.setActive(true);
        showOverlay("promo_banner");

        updateLanguagePointers(screen, langsGroup, getScreen().getTracker().get(Slot.Kind.COMMON));

        screen.showDialog();
        screen.getTracker().applyLayout(rootGroup);

        screen.reloadState();
    }

    /**
     * Closes the language panel. Setting pendingFrames to 0 stops the countdown in update from
     * closing it a second time. Swapping the list back to the button waits for the fly-out to
     * finish, because the Action runs after the move in the sequence. The containers slide back
     * only if they were slid out, which keeps slide-out and slide-in calls paired.
     */
    private void resetLanguagePanel() {
        pendingFrames = 0;

        flyer.animateOut(new Action() {
            @Override
            public boolean act(float v) {
                languageButton.setVisible(true);
                langsGroup.setVisible(false);
                // Returning true marks the action finished, so it runs only once.
                return true;
            }
        });

        if (slider.getState() == SlideAnimator.SLIDE_OUT)
            slider.slideInDefault();
    }

    /**
     * For every language the host reports, finds the button "lang_" + (index + 1); index 0 maps to
     * "lang_1". It registers the button with the flyer when one is given, and adds a click
     * handler. A click on a language other than the tracker's COMMON one switches the language,
     * updates the text target and reapplies the layout under root, then calls onChange.
     * afterChange runs on every click, whether or not the language changed.
     */
    public static void setupLanguageButtons(final com.brirelin.movetheline.GameScreen screen, final UiGroup root, final UiGroup langsGroup, final Callback onChange, final Runnable afterChange, ButtonFlyer flyer, Vector2 initial) {
        Set<Map.Entry<Language, Integer>> langs = screen.getHost().getLanguages().entrySet();
        for (final Map.Entry<Language, Integer> entry : langs) {
            UiGroup lang1 = langsGroup.find("lang_" + (entry.getValue() + 1));

            if (flyer != null)
                flyer.add(lang1, initial);

            lang1.addListener(new ClickHandler() {
                @Override
                public void onClick(ChangeListener.ChangeEvent event, Actor target) {
                    if (screen.getTracker().get(Slot.Kind.COMMON) != entry.getKey()) {
                        GameManager.getInstance().playSound(CLICK_BUTTON);

                        final Tracker tracker = screen.getTracker();
                        tracker.setLanguage(entry.getKey());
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

    /**
     * With the gift feature off, hides the gift button and moves share into its place. Otherwise
     * shows the gift button and puts share back at shareX/shareY. Any exception is printed, and
     * the buttons stay as they were.
     */
    private void updateGiftButton() {
        try {
            if (!screen.getGameData().isGameFeatureMainMenuPromoGiftOn()) {
                giftButton.setVisible(false);
                shareButton.getActor().setPosition(giftButton.getActor().getX(), giftButton.getActor().getY());
            }
            else {
                giftButton.setVisible(true);
                shareButton.getActor().setPosition(shareX, shareY);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets each language button's frame to its language index, and shows only the pointer of the
     * entry whose key equals language (compared with ==). Buttons without a "lang_pointer" child
     * are skipped.
     */
    public static void updateLanguagePointers(com.brirelin.movetheline.GameScreen screen, UiGroup langsGroup, Language language) {
        Set<Map.Entry<Language, Integer>> langs = screen.getHost().getLanguages().entrySet();
        for (Map.Entry<Language, Integer> entry : langs) {
            UiGroup lang1 = langsGroup.find("lang_" + (entry.getValue() + 1));
            lang1.setFrame(entry.getValue());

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
    public boolean onKeyTyped(int keycode) {
        // Only desktop handles these keys; returning false elsewhere leaves the key unhandled. On
        // desktop every key returns true.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            return false;
        }

        // Desktop debug shortcuts: 'i' claims a waiting reward, 't' posts a test toast
        if (keycode == 'i') {
            // Claims only the first waiting reward returned by the map's key iterator, and only if
            // a session id exists. If the coins object is not a CoinsEarner, the coins view is
            // shown instead.
            Map<String, RewardData.RewardAppData> unclaimed = screen.getCoins().getRewardData().getWaiting();
            if (!unclaimed.isEmpty()) {
                if (screen.getCoins() instanceof CoinsEarner) {
                    String userId = screen.getSession().getId();
                    if (userId != null)
                        ((CoinsEarner) screen.getCoins())
                            .claim(userId, unclaimed.keySet().iterator().next());
                } else {
                    screen.getCoins().show();
                }
            }
        }

        if (keycode == 't') {
            // The current time in milliseconds makes each test toast's text distinct.
            screen.getTimeline().show(new Toast<>(
                    screen, "toast", "test toast #" + System.currentTimeMillis()));
        }

        Logger.getInstance().debug("MenuScreen: keyTypedImpl keycode:" + keycode);
        return true;
    }

    @Override
    public void onHide(boolean show) {
        super.onHide(show);

        updateScoreLabels();

        screen.showDialog();

        updateLanguagePointers(screen, langsGroup, getScreen().getTracker().get(Slot.Kind.COMMON));

        showOverlay("promo_banner");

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

        getScreen().getHost().setTellAvailable(false);
        getScreen().getSession().save();
    }

    @Override
    public void onShow() {
        permissionsChecked = true;

        updateGiftButton();

        try {
            // The three host calls share one try, so an exception from attach also skips listen
            // and finishInit. Failures are ignored.
            getScreen().getHost().attach(screen);
            getScreen().getHost().listen(screen);
            getScreen().getHost().finishInit();
        }
        catch (Exception ex) {
        }
    }

    @Override
    public void onEnter(boolean resumed) {
        super.onEnter(resumed);

        getScreen().getHost().setTellAvailable(false);

        // Asks for notification permission when no welcome dialog is due or the host wants the
        // exit promo. Otherwise shows the welcome dialog.
        if (getScreen().getWelcomeDialogType() == BaseTypes.WelcomeDialogType.NO_DIALOG || getScreen().getHost().shouldShowExitPromo()) {
            getScreen().requestNotificationPermission(getScreen().getString("gs_notifications_rationale_dialog_message_suffix"));
        }
        else {
            getScreen().getTimeline().show(new WelcomeDialogScreen(
                    getScreen(), "data/white_square_10x10.png", splash.SplashConfig.DEFAULT_BACKGROUND));
        }

        // onShow runs from here only when the host allows it and no MenuScreen has run onShow yet.
        if (getScreen().getHost().onBeforeShow() && !permissionsChecked) {
            onShow();
        }
    }

    @Override
    public void update(float ds) {
        super.update(ds);

        // The countdown only ticks while it is positive. Example: 240 becomes 0 on the 240th
        // update, which closes the panel; resetLanguagePanel also sets it to 0, so a closed panel
        // does not count.
        if (pendingFrames > 0 && --pendingFrames <= 0)
            resetLanguagePanel();

        try {
            if (getScreen().isReady()) {
                if (getScreen().isNotificationsGranted()) {
                    // Clearing the ready flag first means checkRateDialog runs once each time the
                    // screen becomes ready with notifications granted. Exceptions in this check
                    // are ignored.
                    getScreen().setReady(false);

                    getScreen().getHost().checkRateDialog();
                }
            }
        }
        catch (Exception ignored) {
        }
    }

    @Override
    public void close() {
        GameManager.getInstance().playSound(CLICK_BUTTON);

        // Exit confirmation: "yes" runs showRewardedAd, and "no" has no action.
        screen.getHost().getDialogs().showConfirm(
            localize("exit_game_dlg_title"),
            localize("exit_game_dlg_body"),
            new Runnable() {
                @Override
                public void run() {
                    screen.showRewardedAd();
                }
            }, null,
            localize("yes"),
            localize("no"));
    }

    public void updateScoreLabels() {
        int score = Storages.commonStorage.getSto().getScore();
        final int best = 24000;

        // Fills 10 bar cells in proportion to score / 24000, truncated, with at least one cell for
        // any positive score. Examples: 6000 gives 2.5, so 2 cells; 100 gives 0, raised to 1;
        // 30000 is capped at 10; zero or a negative score gives 0.
        int filledCells = (int) (Math.min(1f, (float) score / best) * 10);
        filledCells = Math.max(score > 0 ? 1 : 0, filledCells);

        for (int i = 0; i < 10; i++) {
            rootGroup.find("progress_" + (i + 1)).setFrame(i < filledCells ? 1 : 0);
        }

        rootGroup.findText("your_score_txt").setText("" + score);
        // The best label never shows less than 24000.
        rootGroup.findText("best_score_txt").setText("" + Math.max(score, best));
    }

    @Override
    public void dispose() {
        super.dispose();

        screen.getHost().unregister(this);
    }

    /**
     * Static so other screens can reuse it. A click formats the "share_play_game" text with the
     * store's app link and logs it as an event under the "tell" string.
     */
    public static void setupShareButton(UiGroup shareButton, final com.brirelin.movetheline.GameScreen screen) {
        shareButton.addListener(new ClickHandler() {
            @Override
            public void onClick(ChangeListener.ChangeEvent event, Actor target) {
                GameManager.getInstance().playSound(CLICK_BUTTON);
                String message = screen.getFormattedString("share_play_game",
                        screen.getHost().getStoreInfo().getAppLink());

                screen.logEvent(screen.getString("tell"), message);
            }
        });
    }

    @Override
    public void render() {
        super.render();
    }

    public String localize(String id) {
        return getScreen().getTracker().translate(id);
    }

    /**
     * Moves a set of buttons off screen and back by fixed per-button x offsets. Moves are relative
     * (moveBy), so slide-out and slide-in calls must alternate to return the buttons to their
     * start. state only records the last call made.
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

        /**
         * Saves the button's current x and computes the offset from it, so the button must be at
         * its resting position when it is added.
         */
        public void addButton(boolean left, UiGroup button) {
            buttons.add(button);
            startX.put(button, button.getActor().getX());

            // Offset moves a left button past the left edge and a right button past
            // ScreenSize.width, each by its own width beyond half the dialog width.
            float x = left ?
                    -(button.getActor().getX() + width / 2) - button.getActor().getWidth() :
                    ScreenSize.width - (button.getActor().getX() - width / 2) + button.getActor().getWidth();
            offsetX.put(button, x);
        }

        public SlideAnimator(UiGroup leftButton, UiGroup rightButton, float width) {
            this(width);
            addButton(true, leftButton);
            addButton(false, rightButton);
        }

        /**
         * Each move lasts half of duration. then is chained only after the first button in HashSet
         * iteration order, which can be either button. Since every move has the same length, it
         * runs when the slide ends.
         */
        public void slideIn(Action then, Interpolation interpolation, float duration) {
            state = SLIDE_IN;

            boolean first = true;
            for (UiGroup button : buttons) {
                button.setVisible(true);

                float x = offsetX.get(button);
                if (then != null && first) {
                    first = false;
                    button.getActor().addAction(
                            sequence(moveBy(-x, 0, 0.5f * duration, interpolation), then)
                    );
                } else {
                    button.getActor().addAction(moveBy(-x, 0, 0.5f * duration, interpolation));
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
                    button.getActor().addAction(
                            sequence(moveBy(x, 0, 0.5f * duration, interpolation), then)
                    );
                } else {
                    button.getActor().addAction(moveBy(x, 0, 0.5f * duration, interpolation));
                }
            }
        }

        /**
         * smooth interpolation over 0.5 s; slideOutDefault uses linear over 0.25 s.
         */
        public void slideInDefault() {
            slideIn(null, smooth, 1f);
        }

        public void slideOutDefault() {
            slideOut(null, linear, 0.5f);
        }

        public int getState() {
            return state;
        }
    }

    /**
     * Moves buttons between two recorded points each. startPositions holds the layout position
     * taken at add; targetPositions holds the shared gathering point. animateIn moves buttons to
     * their layout positions, and animateOut and resetPositions move them to the gathering point.
     */
    public static class ButtonFlyer {
        Set<UiGroup> buttons;
        Map<UiGroup, Vector2> startPositions, targetPositions;
        float distance;

        public ButtonFlyer(float width) {
            this.distance = width;
            buttons = new HashSet<UiGroup>();
            startPositions = new HashMap<UiGroup, Vector2>();
            targetPositions = new HashMap<UiGroup, Vector2>();
        }

        public void add(UiGroup button, Vector2 initial) {
            buttons.add(button);
            startPositions.put(button, new Vector2(button.getActor().getX(),
                    button.getActor().getY()));
            // Stores the caller's Vector2 itself, so every button added with the same initial
            // shares one object.
            targetPositions.put(button, initial);
        }

        /**
         * Absolute moves (moveTo), so repeated calls are harmless. As in SlideAnimator, then
         * follows only the first button's move, and each move takes half of duration.
         */
        public void animateInWith(Action then, Interpolation interpolation, float duration) {
            boolean first = true;
            for (UiGroup button : buttons) {
                button.setVisible(true);

                Vector2 target = startPositions.get(button);
                if (then != null && first) {
                    first = false;
                    button.getActor().addAction(
                            sequence(moveTo(target.x, target.y, 0.5f * duration, interpolation), then)
                    );
                } else {
                    button.getActor().addAction(moveTo(target.x, target.y, 0.5f * duration, interpolation));
                }
            }
        }

        public void animateOutWith(Action then, Interpolation interpolation, float duration) {
            boolean first = true;
            for (final UiGroup button : buttons) {
                button.setVisible(true);

                Vector2 target = targetPositions.get(button);
                if (then != null && first) {
                    first = false;
                    button.getActor().addAction(
                            sequence(moveTo(target.x, target.y, 0.5f * duration, interpolation), then)
                    );
                } else {
                    button.getActor().addAction(moveTo(target.x, target.y, 0.5f * duration, interpolation));
                }
            }
        }

        /**
         * Cancels running moves before snapping, so an unfinished animation cannot drag a button
         * away afterwards.
         */
        public void resetPositions() {
            for (final UiGroup button : buttons) {
                button.getActor().clearActions();
                button.getActor().setPosition(targetPositions.get(button).x, targetPositions.get(button).y);
            }
        }

        public void animateIn() {
            animateInWith(null, linear, 0.5f);
        }

        /**
         * With no buttons added, then never runs.
         */
        public void animateOut(Action then) {
            animateOutWith(then, linear, 0.5f);
        }
    }

    public class NoOpCallback implements Callback {
        @Override
        public void call() {
        }
    }
}
