package tracking;

import language.Language;

/**
 * One language slot of the texts manager.
 */
public class TrackerItem {

    private final Language language;

    /**
     * The texts manager always resolves the language before wrapping it here.
     */
    public TrackerItem(Language language) {
        this.language = language;
    }

    public Language getLanguage() {
        return language;
    }
}
