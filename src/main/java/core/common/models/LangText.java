/*
 * Immutable text together with the language code it is written in. TranslationDatabase stores the
 * two fields as its text and lang columns.
 */
package core.common.models;

public class LangText {
    private final String text;
    private final String languageCode;

    public LangText(String text, String languageCode) {
        this.text = text;
        this.languageCode = languageCode;
    }

    public String getText() {
        return text;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}
