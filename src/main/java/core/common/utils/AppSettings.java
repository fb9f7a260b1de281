/*
 * Wraps the default SharedPreferences with typed getters and setters, one key each. Every
 * getInstance call makes a new wrapper, but all of them read and write the same preferences, so
 * values are shared at once. Setters use apply, which updates the in-memory values immediately and
 * writes to disk in the background.
 */
package core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The stored settings, in the default SharedPreferences that the settings screen (res/xml/pref)
 * writes. The defaults here match the ones in pref.xml.
 */
public class AppSettings {
    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static AppSettings getInstance(Context context) {
        // No caching is needed, since the wrapper holds no state beyond the preferences object.
        return new AppSettings(context);
    }

    public boolean isShowKeyboard() {
        return prefs.getBoolean("show_keyboard", true);
    }

    public int getTextSize() {
        // Read with getInt, so the stored value must be an int; a value of another type under this
        // key throws ClassCastException.
        return prefs.getInt("text_size", 18);
    }

    public String getFirstLanguageCode() {
        return prefs.getString("first_language", "en");
    }

    public void setFirstLanguageCode(String code) {
        prefs.edit().putString("first_language", code).apply();
    }

    public String getSecondLanguageCode() {
        return prefs.getString("second_language", "es");
    }

    public void setSecondLanguageCode(String code) {
        prefs.edit().putString("second_language", code).apply();
    }

    /** 0 translates the first language into the second, 1 the second into the first. */
    public int getDirection() {
        return prefs.getInt("direction", 0);
    }

    public void setDirection(int direction) {
        prefs.edit().putInt("direction", direction).apply();
    }

    public boolean isRated() {
        return prefs.getBoolean("rated", false);
    }

    public void setRated(boolean rated) {
        prefs.edit().putBoolean("rated", rated).apply();
    }

    public int getStartCount() {
        return prefs.getInt("start_count", 0);
    }

    public void setStartCount(int count) {
        prefs.edit().putInt("start_count", count).apply();
    }
}
