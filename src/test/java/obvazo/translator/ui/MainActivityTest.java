/*
 * Drives the main screen end to end under Robolectric against the web service that AppHost.launch
 * starts. It checks texts, button visibility, stored history and favorites, settings, speech
 * playback and launched intents. The helpers read views by id, and search waits through
 * AppHost.waitFor until the output shows and the progress bar is hidden. Rows are counted through
 * TranslationDatabase. Each test launches its own activity, and the expected strings are those the
 * service answers for these inputs.
 */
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
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private Activity main;

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private void awaitOutput(String expected) throws Exception {
        // Waits for both the text and a hidden progress bar, so the check runs after the
        // translation finishes. The assertion afterwards makes a timeout fail while showing the
        // actual text.
        waitFor(() -> text(R.id.tvOutput).equals(expected) && !shown(R.id.progressBar1));
        assertEquals(expected, text(R.id.tvOutput));
    }

    private void search(String input, String expected) throws Exception {
        ((TextView) main.findViewById(R.id.etInput)).setText(input);
        click(R.id.btnSearch);
        awaitOutput(expected);
    }

    private int count(boolean favorites) {
        // try-with-resources closes each cursor, so repeated counts leave no open cursors.
        try (Cursor cursor = TranslationDatabase.getInstance(app).getPairs(favorites)) {
            return cursor.getCount();
        }
    }

    private String selected(int spinnerId) {
        return ((Spinner) main.findViewById(spinnerId)).getSelectedItem().toString();
    }

    @Test
    public void translatesBySearchAndKeyboardActionThenCopiesAndShares() throws Exception {
        main = launch().get();
        search("Hello world", "Hola Mundo");
        // The test expects all five action buttons to be visible after a translation.
        for (int id : new int[] {R.id.btnCopy, R.id.btnShare, R.id.btnAddToFavorites, R.id.btnToSpeach1, R.id.btnToSpeach2})
            assertTrue(shown(id));
        // One search stores exactly one history row.
        assertEquals(1, count(false));
        ((TextView) main.findViewById(R.id.etInput)).setText("Thank you");
        ((TextView) main.findViewById(R.id.etInput)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitOutput("Gracias");
        click(R.id.btnCopy);
        assertEquals("Gracias", AppHelper.getInstance(app).getClipboardText());
        click(R.id.btnShare);
        // Share starts a chooser whose wrapped EXTRA_INTENT carries the translation as EXTRA_TEXT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals("Gracias", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyInputOrUntranslatablePairStoresNothing() throws Exception {
        // Set before launch, so the AppHelper built for this test reads fr as the second language;
        // the expected output for this pair is empty.
        AppSettings.getInstance(app).setSecondLanguageCode("fr");
        main = launch().get();
        click(R.id.btnSearch);
        // With empty input no search may start, so the progress bar must stay hidden.
        assertTrue(!shown(R.id.progressBar1));
        search("Hello world", "");
        // An empty result shows no copy button and stores no history.
        assertTrue(!shown(R.id.btnCopy) && count(false) == 0);
    }

    @Test
    public void longTextGoesInPiecesOfAtMost300() throws Exception {
        main = launch().get();
        // 30 copies of the 13-character sentence make 390 characters. With max 300, TextSplitter
        // cuts after the 23rd ". " at 299, leaving 91 characters. The piece translations joined
        // must equal the whole, and the last query sent must fit the limit.
        search(String.join("", Collections.nCopies(30, "Hello world. ")), String.join("", Collections.nCopies(30, "Hola Mundo. ")));
        assertTrue(WebService.lastQuery.get("/translate_a/single").get("q").length() <= 300);
    }

    @Test
    public void sharedAndProcessedTextIsTranslatedAtStart() throws Exception {
        // Both a shared-text intent and a process-text intent must be translated at start without
        // a tap. launch resolves each intent to the activity that handles it.
        main = launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Hello world")).get();
        awaitOutput("Hola Mundo");
        main = launch(new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "Thank you")).get();
        awaitOutput("Gracias");
    }

    private void pick(int spinnerId, String code) throws Exception {
        Spinner spinner = main.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); ++i) {
            if (((Language) spinner.getItemAtPosition(i)).getCode().equals(code))
                spinner.setSelection(i);
        }
        // Waits for the adapter refresh that moves the picked language to position 0, which shows
        // the choice was handled.
        waitFor(() -> spinner.getSelectedItemPosition() == 0 && ((Language) spinner.getSelectedItem()).getCode().equals(code));
    }

    @Test
    public void pickedLanguagesAreStoredAndRetranslate() throws Exception {
        main = launch().get();
        ((TextView) main.findViewById(R.id.etInput)).setText("Hola mundo");
        // With Spanish input, es then en is picked; the output must come back translated without a
        // tap.
        pick(R.id.spinnerLang1, "es");
        pick(R.id.spinnerLang2, "en");
        awaitOutput("Hello World");
        // A fresh launch reads the picks back from settings, which proves they were stored.
        main = launch().get();
        assertEquals("Spanish" + "English", selected(R.id.spinnerLang1) + selected(R.id.spinnerLang2));
    }

    @Test
    public void swapFlipsTheDirectionAndTranslatesBack() throws Exception {
        main = launch().get();
        ((TextView) main.findViewById(R.id.etInput)).setText("Hola mundo");
        // With en first and es second by default, swap must store direction 1. The test then
        // expects Spanish on the first spinner and a translation back into English.
        click(R.id.btnSwap);
        awaitOutput("Hello World");
        assertEquals(1, AppSettings.getInstance(app).getDirection());
        assertEquals("Spanish" + "English", selected(R.id.spinnerLang1) + selected(R.id.spinnerLang2));
    }

    @Test
    public void pasteTranslatesTheClipboardAndClearEmptiesTheScreen() throws Exception {
        main = launch().get();
        ImageView paste = main.findViewById(R.id.btnPasteRemove);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, "Hello world"));
        // The same button pastes when the screen is empty and clears it when filled, and its
        // drawable shows which it will do.
        paste.performClick();
        awaitOutput("Hola Mundo");
        assertEquals(R.drawable.ic_clear_white_18dp, shadowOf(paste.getDrawable()).getCreatedFromResId());
        paste.performClick();
        // Clearing hides btnCopy; waiting for that lets the screen settle before the texts are
        // read.
        waitFor(() -> !shown(R.id.btnCopy));
        assertEquals("", text(R.id.etInput) + text(R.id.tvOutput));
        assertEquals(R.drawable.ic_content_paste_white_18dp, shadowOf(paste.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recreationKeepsTextsAndButtons() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        main = controller.get();
        search("Hello world", "Hola Mundo");
        // recreate destroys and rebuilds the activity as a configuration change would, and the
        // texts and buttons must survive it.
        main = controller.recreate().get();
        assertEquals("Hello world" + "Hola Mundo", text(R.id.etInput) + text(R.id.tvOutput));
        assertTrue(shown(R.id.btnCopy) && shown(R.id.btnToSpeach2));
        ((TextView) main.findViewById(R.id.etInput)).setText("Thank you");
        click(R.id.btnSearch);
        // History is counted right after the click. After a recreate during the search, the result
        // must still show and history must hold exactly one more row than that count.
        int history = count(false);
        main = controller.recreate().get();
        awaitOutput("Gracias");
        assertEquals(history + 1, count(false));
    }

    @Test
    public void speaksInputAndOutputAndStopsOnClearOrLeaving() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer source reports a 1000 ms length so prepare succeeds, and the create
        // listener collects each player's shadow in order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<? extends Activity> controller = launch();
        main = controller.get();
        search("Hello world", "Hola Mundo");
        click(R.id.btnToSpeach2);
        waitFor(() -> players.size() == 1 && players.get(0).getState() == State.STARTED);
        // The spoken query is expected to carry the output text with a leading line break.
        assertEquals("\nHola Mundo", WebService.lastQuery.get("/translate_tts").get("q"));
        click(R.id.btnPasteRemove);
        // Clearing must release the player; END is the shadow's state after release.
        assertEquals(State.END, players.get(0).getState());
        search("Thank you", "Gracias");
        click(R.id.btnToSpeach1);
        waitFor(() -> players.size() == 2 && players.get(1).getState() == State.STARTED);
        // btnToSpeach1 speaks the input, so its language, en, is expected as the tl value.
        assertEquals("en", WebService.lastQuery.get("/translate_tts").get("tl"));
        controller.pause().stop();
        // Pausing and stopping the activity must release the player as well.
        assertEquals(State.END, players.get(1).getState());
    }

    @Test
    public void speechAndCodesFollowTheDirection() {
        AppHelper helper = AppHelper.getInstance(app);
        // Index 6 of the language array becomes the second language, and the test expects it to
        // have code tl and no speech. With direction 0, side 0 is en, which has speech, and side 1
        // is tl, which has none.
        helper.setSecondLanguage(helper.getLanguages().get(6));
        assertTrue(helper.isSpeechSupported(0) && !helper.isSpeechSupported(1));
        // swapLanguages stores direction 1, and getLanguage reads it back at once. So side 0
        // becomes tl, side 1 becomes en, and getSpeechLanguage follows side 0.
        helper.swapLanguages();
        assertTrue(!helper.isSpeechSupported(0) && helper.isSpeechSupported(1));
        assertEquals("tl" + "en" + "tl", helper.getLanguageCode(0) + helper.getLanguageCode(1) + helper.getSpeechLanguage());
    }

    @Test
    public void voiceInputIsTranslatedOrAsksForARecognizer() throws Exception {
        main = launch().get();
        click(R.id.btnMicrohpone);
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals("en", request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Hello world", "Hello word"))));
        awaitOutput("Hola Mundo");
        // checkActivities(true) makes startActivity throw when nothing resolves. The second tap
        // therefore finds no recognizer and must show the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.btnMicrohpone);
        assertEquals(app.getString(R.string.install_google_search), ShadowToast.getTextOfLatestToast());
    }

    private ListView openList(int drawerItem) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        Activity list = Robolectric.buildActivity(HistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(drawerItem == R.id.nav_hist ? R.string.history : R.string.favorites), list.getTitle());
        return list.findViewById(R.id.lvHistory);
    }

    @Test
    public void historyAndFavoritesListNewestFirstAndShowAPairOnMain() throws Exception {
        main = launch().get();
        // Before any translation, the favorite button must store nothing.
        click(R.id.btnAddToFavorites);
        assertEquals(0, count(true));
        search("Hello world", "Hola Mundo");
        click(R.id.btnAddToFavorites);
        assertEquals(app.getString(R.string.added), ShadowToast.getTextOfLatestToast());
        search("Thank you", "Gracias");
        ListView history = openList(R.id.nav_hist);
        assertEquals(2, history.getCount());
        // Column 2 is text1 by the table order _id, favorite, text1, and newest-first order puts
        // "Thank you" at row 0.
        assertEquals("Thank you", ((Cursor) history.getItemAtPosition(0)).getString(2));
        ListView favorites = openList(R.id.nav_fav);
        assertEquals(1, favorites.getCount());
        favorites.performItemClick(null, 0, 0);
        // The list's intent to MainActivity is launched as Android would launch it. Idling the
        // looper lets any posted work run before the test checks that no search started.
        main = launch(shadowOf((Activity) favorites.getContext()).getNextStartedActivity()).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!shown(R.id.progressBar1));
        // A pair from the list shows as stored, without a new translation.
        assertEquals("Hello world" + "Hola Mundo", text(R.id.etInput) + text(R.id.tvOutput));
    }
}
