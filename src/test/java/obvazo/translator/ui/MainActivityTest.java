package obvazo.translator.ui;

import static obvazo.translator.AppHost.launch;
import static obvazo.translator.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import core.common.db.TranslationDatabase;
import core.common.models.Language;
import core.common.utils.AppHelper;
import core.common.utils.AppSettings;
import obvazo.all.R;
import stub.WebService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private Activity main;

    private Activity start(ActivityController<? extends Activity> controller) {
        return main = controller.get();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void awaitOutput(String expected) throws Exception {
        waitFor(() -> text(R.id.tvOutput).equals(expected) && !shown(R.id.progressBar1));
        assertEquals(expected, text(R.id.tvOutput));
    }

    private void search(String input, String expected) throws Exception {
        ((EditText) main.findViewById(R.id.etInput)).setText(input);
        main.findViewById(R.id.btnSearch).performClick();
        awaitOutput(expected);
    }

    private int count(boolean favorites) {
        try (Cursor cursor = TranslationDatabase.getInstance(app).getPairs(favorites)) {
            return cursor.getCount();
        }
    }

    private void pick(int spinnerId, String code) throws Exception {
        Spinner spinner = main.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); ++i) {
            if (((Language) spinner.getItemAtPosition(i)).getCode().equals(code))
                spinner.setSelection(i);
        }
        waitFor(() -> spinner.getSelectedItemPosition() == 0
                && ((Language) spinner.getSelectedItem()).getCode().equals(code));
    }

    private String selected(int spinnerId) {
        return ((Spinner) main.findViewById(spinnerId)).getSelectedItem().toString();
    }

    @Test
    public void translatesBySearchAndKeyboardActionThenCopiesSharesAndKeepsFavorites() throws Exception {
        start(launch());
        main.findViewById(R.id.btnAddToFavorites).performClick();
        assertEquals(0, count(true));
        search("Hello world", "Hola Mundo");
        for (int id : new int[] {R.id.btnCopy, R.id.btnShare, R.id.btnAddToFavorites, R.id.btnToSpeach1, R.id.btnToSpeach2})
            assertTrue(shown(id));
        assertEquals(1, count(false));

        ((EditText) main.findViewById(R.id.etInput)).setText("Good morning");
        ((TextView) main.findViewById(R.id.etInput)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitOutput("Buenos días");

        main.findViewById(R.id.btnCopy).performClick();
        assertEquals("Buenos días", AppHelper.getInstance(app).getClipboardText());
        main.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Buenos días", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        main.findViewById(R.id.btnAddToFavorites).performClick();
        assertEquals(app.getString(R.string.added), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(true));
        assertEquals(2, count(false));
    }

    @Test
    public void emptyInputOrUntranslatablePairStoresNothing() throws Exception {
        AppSettings.getInstance(app).setSecondLanguageCode("fr");
        start(launch());
        main.findViewById(R.id.btnSearch).performClick();
        assertTrue(!shown(R.id.progressBar1));
        search("Hello world", "");
        assertTrue(!shown(R.id.btnCopy));
        assertEquals(0, count(false));
    }

    @Test
    public void longTextGoesInPiecesOfAtMost300() throws Exception {
        start(launch());
        search(String.join("", java.util.Collections.nCopies(30, "Hello world. ")),
                String.join("", java.util.Collections.nCopies(30, "Hola Mundo. ")));
        assertTrue(WebService.lastQuery.get("/translate_a/single").get("q").length() <= 300);
    }

    @Test
    public void sharedAndProcessedTextIsTranslatedAtStart() throws Exception {
        start(launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Hello world")));
        awaitOutput("Hola Mundo");
        start(launch(new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "Good morning")));
        awaitOutput("Buenos días");
    }

    @Test
    public void pickedLanguagesAreStoredAndRetranslate() throws Exception {
        start(launch());
        ((EditText) main.findViewById(R.id.etInput)).setText("Hola mundo");
        pick(R.id.spinnerLang1, "es");
        pick(R.id.spinnerLang2, "en");
        awaitOutput("Hello World");
        start(launch());
        assertEquals("Spanish", selected(R.id.spinnerLang1));
        assertEquals("English", selected(R.id.spinnerLang2));
    }

    @Test
    public void swapFlipsTheDirectionAndTranslatesBack() throws Exception {
        start(launch());
        ((EditText) main.findViewById(R.id.etInput)).setText("Hola mundo");
        main.findViewById(R.id.btnSwap).performClick();
        awaitOutput("Hello World");
        assertEquals(1, AppSettings.getInstance(app).getDirection());
        assertEquals("Spanish", selected(R.id.spinnerLang1));
        assertEquals("English", selected(R.id.spinnerLang2));
        start(launch());
        assertEquals("Spanish", selected(R.id.spinnerLang1));
    }

    @Test
    public void pasteTranslatesTheClipboardAndClearEmptiesTheScreen() throws Exception {
        start(launch());
        View paste = main.findViewById(R.id.btnPasteRemove);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, "Hello world"));
        paste.performClick();
        awaitOutput("Hola Mundo");
        assertEquals(R.drawable.ic_clear_white_18dp, shadowOf(((android.widget.ImageView) paste).getDrawable()).getCreatedFromResId());
        paste.performClick();
        waitFor(() -> !shown(R.id.btnCopy));
        assertEquals("", text(R.id.etInput) + text(R.id.tvOutput));
        assertEquals(R.drawable.ic_content_paste_white_18dp, shadowOf(((android.widget.ImageView) paste).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recreationKeepsTextsAndButtons() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        start(controller);
        search("Hello world", "Hola Mundo");
        start(controller.recreate());
        assertEquals("Hello world", text(R.id.etInput));
        assertEquals("Hola Mundo", text(R.id.tvOutput));
        assertTrue(shown(R.id.btnCopy) && shown(R.id.btnToSpeach2));
    }

    @Test
    public void speaksInputAndOutputAndStopsOnClearOrLeaving() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<? extends Activity> controller = launch();
        start(controller);
        search("Hello world", "Hola Mundo");
        main.findViewById(R.id.btnToSpeach2).performClick();
        waitFor(() -> players.size() == 1 && players.get(0).getState() == State.STARTED);
        Map<String, String> query = WebService.lastQuery.get("/translate_tts");
        assertEquals(Arrays.asList("es", "\nHola Mundo"), Arrays.asList(query.get("tl"), query.get("q")));
        main.findViewById(R.id.btnPasteRemove).performClick();
        assertEquals(State.END, players.get(0).getState());

        search("Good morning", "Buenos días");
        main.findViewById(R.id.btnToSpeach1).performClick();
        waitFor(() -> players.size() == 2 && players.get(1).getState() == State.STARTED);
        assertEquals("en", WebService.lastQuery.get("/translate_tts").get("tl"));
        controller.pause().stop();
        assertEquals(State.END, players.get(1).getState());
    }

    @Test
    public void speechAndCodesFollowTheDirection() {
        AppHelper helper = AppHelper.getInstance(app);
        helper.setSecondLanguage(helper.getLanguages().get(6));
        assertTrue(helper.isSpeechSupported(0) && !helper.isSpeechSupported(1));
        helper.swapLanguages();
        assertTrue(!helper.isSpeechSupported(0) && helper.isSpeechSupported(1));
        assertEquals(Arrays.asList("tl", "en", "tl"),
                Arrays.asList(helper.getLanguageCode(0), helper.getLanguageCode(1), helper.getSpeechLanguage()));
    }

    @Test
    public void voiceInputIsTranslatedOrAsksForARecognizer() throws Exception {
        start(launch());
        waitFor(() -> shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        main.findViewById(R.id.btnMicrohpone).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals("en", request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Hello world", "Hello word"))));
        awaitOutput("Hola Mundo");

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.btnMicrohpone).performClick();
        assertEquals(app.getString(R.string.install_google_search), ShadowToast.getTextOfLatestToast());
    }
}
