/*
 * Immutable value. toString returns the display name, which is what an ArrayAdapter-backed spinner
 * shows for each item.
 */
package core.common.models;

/**
 * A language the app offers: its two-letter code, the name the spinners show, and whether the
 * speech service speaks it.
 */
public class Language {
    private final String code;
    private final String name;
    private final boolean speech;

    public Language(String code, String name, boolean speech) {
        this.code = code;
        this.name = name;
        this.speech = speech;
    }

    public String getCode() {
        return code;
    }

    /**
     * AppHelper.isSpeechSupported passes this flag on for the input or output side.
     */
    public boolean isSpeechSupported() {
        return speech;
    }

    @Override
    public String toString() {
        return name;
    }
}
