/*
 * Builds the language list once from a string array resource and resolves the stored first and
 * second codes to entries of that list. It decides which language is input and which is output by
 * combining them with the direction stored in AppSettings. The direction is read fresh from
 * AppSettings on every call, while the two languages live only in this shared instance. The
 * clipboard, toast, keyboard and store helpers use the application context the instance was built
 * with.
 */
package core.common.utils;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import core.common.models.Language;

import obvazo.all.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the languages the app offers (res/values/arrays.xml) and the first and second language,
 * read from the codes in AppSettings, with small helpers the screens share.
 */
public class AppHelper {
    private static AppHelper instance;

    private final Context context;
    private final List<Language> languages = new ArrayList<>();
    private Language firstLanguage;
    private Language secondLanguage;

    private AppHelper(Context context) {
        this.context = context;
        // Each row must hold a code, a name and a speech flag separated by commas. A row with
        // fewer than three fields throws ArrayIndexOutOfBoundsException, and only "1" counts as
        // speech.
        for (String row : context.getResources().getStringArray(R.array.languages)) {
            String[] fields = row.split(",");
            languages.add(new Language(fields[0], fields[1], fields[2].equals("1")));
        }
        AppSettings settings = AppSettings.getInstance(context);
        firstLanguage = findLanguage(settings.getFirstLanguageCode());
        secondLanguage = findLanguage(settings.getSecondLanguageCode());
    }

    public static synchronized AppHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context rebuilds the helper, which re-reads the array and the
        // stored codes.
        if (instance == null || instance.context != appContext)
            instance = new AppHelper(appContext);
        return instance;
    }

    private Language findLanguage(String code) {
        for (Language language : languages) {
            if (language.getCode().equals(code))
                return language;
        }
        // An unknown or missing code falls back to the first language in the array. So neither
        // field is ever null, unless the array is empty, in which case get(0) throws.
        return languages.get(0);
    }

    public List<Language> getLanguages() {
        return languages;
    }

    public Language getFirstLanguage() {
        return firstLanguage;
    }

    /**
     * Sets only this instance's field; nothing here writes the code to AppSettings.
     */
    public void setFirstLanguage(Language language) {
        firstLanguage = language;
    }

    public Language getSecondLanguage() {
        return secondLanguage;
    }

    public void setSecondLanguage(Language language) {
        secondLanguage = language;
    }

    public int getDirection() {
        return AppSettings.getInstance(context).getDirection();
    }

    public void swapLanguages() {
        // Flips only the stored direction. The first and second languages stay where they are, and
        // getLanguage then swaps which of them is the input.
        AppSettings.getInstance(context).setDirection(getDirection() == 0 ? 1 : 0);
    }

    /** langNo 0 is the input's language and 1 the output's, by the direction as TranslateTask reads it. */
    private Language getLanguage(int langNo) {
        // The first language is chosen when both sides agree: direction 0 with langNo 0, or
        // direction 1 with langNo 1. E.g. direction 1 with langNo 0 gives the second language as
        // the input.
        return (getDirection() == 0) == (langNo == 0) ? firstLanguage : secondLanguage;
    }

    public String getLanguageCode(int langNo) {
        return getLanguage(langNo).getCode();
    }

    public boolean isSpeechSupported(int langNo) {
        return getLanguage(langNo).isSpeechSupported();
    }

    /** The input's language, for the speech recognizer. */
    public String getSpeechLanguage() {
        return getLanguageCode(0);
    }

    public void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public String getClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null)
            return "";
        // Only the first item of the clip is read. coerceToText turns a URI or intent item into
        // text as well.
        return clip.getItemAt(0).coerceToText(context).toString();
    }

    public void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made explicitly by the user.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Opens the store page of the app with that id; false when no app store is installed. */
    public static boolean openStorePage(Context context, String id) {
        try {
            // The id is appended without encoding, so it must already be a plain package name.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
