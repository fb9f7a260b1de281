/*
 * Fills a spinner from AppHelper's language list. refresh reads the current first or second
 * language, puts it at position 0 and adds the rest in list order. Call refresh again whenever the
 * current language changes.
 */
package core.common.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import core.common.models.Language;
import core.common.utils.AppHelper;

/**
 * A spinner's list of languages. Type 0 serves the first language and 1 the second; the current
 * language of its type stands at position 0.
 */
public class LanguageAdapter extends ArrayAdapter<Language> {
    private final int type;

    public LanguageAdapter(Context context, int type) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.type = type;
        refresh();
    }

    public int getType() {
        return type;
    }

    public void refresh() {
        AppHelper helper = AppHelper.getInstance(getContext());
        Language current = (type == 0) ? helper.getFirstLanguage() : helper.getSecondLanguage();
        setNotifyOnChange(false);
        clear();
        add(current);
        for (Language language : helper.getLanguages()) {
            // This is an identity check. When current is one of getLanguages()'s own objects, as
            // findLanguage makes it, it is skipped once. E.g. the list [en, es, fr] with type 1
            // and es current gives [es, en, fr].
            if (language != current)
                add(language);
        }
        notifyDataSetChanged();
    }
}
