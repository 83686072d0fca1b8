package tracking;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalvono.common.locale.StringResources;
import com.jalvono.common.locale.StringResourcesDeserializer;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import app.common.Preferences;
import language.Language;
import localization.Slot;
import ui.UiGroup;
import ui.UiText;

/**
 * The texts manager: keeps the current language, its string table (assets
 * "strings/<code>.json") and the layouts whose texts follow it. A language without its own texts
 * is shown through its fallback, and one with neither in English.
 */
public class Tracker {

    private static final String PREFS_KEY = "language";
    private static final Language BASE = Language.EN;

    private final Preferences prefs;
    private final Map<Language, Integer> languages;
    private final Map<Language, Language> fallbacks;
    /**
     * Weak keys: a layout no longer referenced elsewhere leaves the set by itself, so no removal
     * call is needed.
     */
    private final Set<UiGroup> layouts = Collections.newSetFromMap(new WeakHashMap<UiGroup, Boolean>());
    private final Gson gson = new GsonBuilder().registerTypeAdapter(StringResources.class, new StringResourcesDeserializer()).create();
    private final TextTarget textTarget = new TextTarget();

    private TrackerItem current;
    private StringResources texts;
    private StringResources baseTexts;

    /**
     * A language chosen earlier is read back from prefs; without one nothing is current until
     * setCurrent or setLanguage.
     */
    public Tracker(Preferences prefs, Map<Language, Integer> languages, Map<Language, Language> fallbacks) {
        this.prefs = prefs;
        this.languages = languages;
        this.fallbacks = fallbacks;
        // Only a stored code that Language.fromCode recognises produces a current item.
        Language stored = Language.fromCode(prefs.getString(PREFS_KEY, null));
        if (stored != null) {
            current = new TrackerItem(resolve(stored));
        }
    }

    /**
     * Order is the language itself if it has texts, then its fallback if that has texts, else
     * English; null gives English. With texts for EN and DE and fallback PT to ES, where ES has no
     * texts, PT resolves to EN.
     */
    private Language resolve(Language l) {
        if (l != null && languages.containsKey(l)) return l;
        Language f = l != null ? fallbacks.get(l) : null;
        return f != null && languages.containsKey(f) ? f : BASE;
    }

    public TrackerItem getCurrent() {
        return current;
    }

    /**
     * The device language, through its fallback.
     */
    public TrackerItem getDefault() {
        // An unrecognised device language still resolves, to English.
        return new TrackerItem(resolve(Language.fromCode(Locale.getDefault().getLanguage())));
    }

    /**
     * Makes the item current without storing it as the player's choice.
     */
    public void setCurrent(TrackerItem item) {
        current = new TrackerItem(resolve(item.getLanguage()));
        // Reloads the table and relabels layouts like setLanguage, but leaves prefs untouched.
        textTarget.setText(current.getLanguage());
    }

    /**
     * The player's choice: stored, and every registered layout is shown in it.
     */
    public void setLanguage(Language l) {
        current = new TrackerItem(resolve(l));
        // The resolved code is stored, so the next start restores the fallback rather than the
        // requested language.
        prefs.putString(PREFS_KEY, current.getLanguage().getCode());
        prefs.apply();
        textTarget.setText(current.getLanguage());
    }

    /**
     * COMMON is the current language, TEXT the language of the loaded string table.
     */
    public Language get(Slot.Kind kind) {
        if (kind == Slot.Kind.TEXT && texts != null) return texts.getLocale();
        // With nothing current, the device default is used but not stored.
        return current != null ? current.getLanguage() : getDefault().getLanguage();
    }

    public TextTarget getTextTarget() {
        return textTarget;
    }

    /**
     * The text for id in the current language, else in English, else the id itself.
     */
    public String translate(String id) {
        // Loads the table lazily on first use.
        if (texts == null) textTarget.setText(get(Slot.Kind.COMMON));
        String s = texts.getString(id);
        // English is consulted only when the loaded table is not the English one itself.
        if (s == null && texts != baseTexts) s = baseTexts.getString(id);
        return s != null ? s : id;
    }

    public String format(String id, Object... args) {
        // The translated text is the format pattern: "score %d" with 5 gives "score 5", using the
        // default locale.
        return String.format(translate(id), args);
    }

    /**
     * Registers the layout, so later language changes reach it, and shows its texts in the
     * current language.
     */
    public void applyLayout(UiGroup root) {
        layouts.add(root);
        relabel(root);
    }

    private void relabel(UiGroup root) {
        for (UiText t : root.findTexts()) {
            // Only texts with a text id are translated; literal texts stay as loaded.
            if (t.getTextId() != null) t.setText(translate(t.getTextId()));
        }
    }

    private StringResources load(Language l) {
        FileHandle file = Gdx.files.internal("strings/" + l.getCode() + ".json");
        // A missing file returns null, and the caller falls back to the English table.
        if (!file.exists()) return null;
        StringResources r = gson.fromJson(file.readString("UTF-8"), StringResources.class);
        // The locale is set here so TEXT reports the language actually loaded and setText can skip
        // a reload.
        r.setLocale(l);
        return r;
    }

    /**
     * Loads the string table of a language and shows every registered layout in it.
     */
    public class TextTarget {
        public void setText(Language l) {
            // English is loaded once and kept as the fallback for every language.
            if (baseTexts == null) baseTexts = load(BASE);
            // A language without its own file shows English. Its locale then reads EN, so asking
            // for that language again retries the load.
            if (texts == null || texts.getLocale() != l) {
                StringResources r = l == BASE ? baseTexts : load(l);
                texts = r != null ? r : baseTexts;
            }
            // Walks a copy, so layouts registered or collected during relabelling do not disturb
            // the loop. Relabelling runs even when no reload happened.
            for (UiGroup g : layouts.toArray(new UiGroup[0])) relabel(g);
        }
    }
}
