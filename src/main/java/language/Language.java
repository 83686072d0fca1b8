package language;

/**
 * The languages the game knows, each with its ISO 639-1 code.
 */
public enum Language {
    /**
     * Codes are lower case; fromCode matches them ignoring case.
     */
    EN("en"), RU("ru"), IT("it"), DE("de"), FR("fr"), ES("es");

    private final String code;

    Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * "de" or "DE" gives DE; an unknown or null code gives null.
     */
    public static Language fromCode(String code) {
        if (code == null) return null;
        // The first value whose code matches wins.
        for (Language l : values()) {
            if (l.code.equalsIgnoreCase(code)) return l;
        }
        return null;
    }
}
