/*
 * Immutable pair of source and translated LangText. TranslationDatabase.add writes the source into
 * text1/lang1 and the translation into text2/lang2.
 */
package core.common.models;

public class TranslationPair {
    private final LangText source;
    private final LangText translation;

    public TranslationPair(LangText source, LangText translation) {
        this.source = source;
        this.translation = translation;
    }

    public LangText getSource() {
        return source;
    }

    public LangText getTranslation() {
        return translation;
    }
}
