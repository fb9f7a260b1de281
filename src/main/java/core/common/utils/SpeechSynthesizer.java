/*
 * Builds a speech request from the language code and text through TranslationClient.request and
 * returns its raw bytes, which AudioPlayer.play accepts.
 */
package core.common.utils;

import android.util.Log;

import core.common.utils.translation.TranslationClient;

import java.io.IOException;

/**
 * Asks the speech web service (the translation service's address) to speak a text.
 */
public class SpeechSynthesizer {
    /** Returns the audio's bytes, or none when the service fails. */
    public static byte[] synthesize(String language, String text) {
        try {
            return TranslationClient.request("/translate_tts", "ie", "UTF-8", "client", "tw-ob", "tl", language, "q", text);
        } catch (IOException e) {
            Log.e("SpeechSynthesizer", "speech failed", e);
            // Returns an empty array rather than null, so callers need no null check.
            return new byte[0];
        }
    }
}
