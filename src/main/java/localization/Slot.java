package localization;

/**
 * Which language the text manager reports: COMMON the current one, TEXT the one of the loaded
 * text table.
 */
public final class Slot {

    /**
     * The kind only picks which language is reported; it carries no data.
     */
    public enum Kind {
        COMMON, TEXT
    }
}
