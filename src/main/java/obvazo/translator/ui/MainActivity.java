/*
 * Runs the main translation screen. Text arrives by typing, by paste, by voice recognition, by a
 * share or process-text intent, or as extras holding an earlier pair. translate() hands the text
 * to TranslateTask, which reads the current direction from AppHelper, translates off the UI thread
 * and posts the result back. A finished translation fills the output, is written to history and
 * reveals the copy, share, favorite and speak buttons. The two spinners pick the first and second
 * language; a swap flips the direction in AppHelper and exchanges the spinner adapters. The input,
 * the output, button visibility and a running translation survive recreation through the
 * saved-instance Bundle.
 */
package obvazo.translator.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import core.common.adapters.LanguageAdapter;
import core.common.db.TranslationDatabase;
import core.common.models.LangText;
import core.common.models.Language;
import core.common.models.TranslationPair;
import core.common.utils.AppHelper;
import core.common.utils.AppSettings;
import core.common.utils.AudioPlayer;
import core.common.utils.SpeechSynthesizer;
import core.common.utils.StartupHandler;
import core.common.utils.translation.TextSplitter;
import core.common.utils.translation.TranslationClient;

import obvazo.all.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, TextWatcher, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener {

    /**
     * Source and target spinners. Which language list each one shows (adapter type 0 or 1) depends
     * on the stored direction, and every swap exchanges them.
     */
    private Spinner sourceSpinner;
    private Spinner targetSpinner;

    private ProgressBar progressBar;
    private EditText inputText;
    private TextView outputText;
    private ImageButton swapButton;
    private FloatingActionButton pasteButton;
    private FloatingActionButton speakInputButton;
    private FloatingActionButton copyButton;
    private FloatingActionButton shareButton;
    private FloatingActionButton favoriteButton;

    private FloatingActionButton speakOutputButton;

    /**
     * Set when text1/text2 extras supply a finished pair, so that a spinner callback doesn't
     * translate it again. onItemSelected clears it after a single call.
     */
    private boolean skipTranslate = false;
    /**
     * Counts onItemSelected callbacks. A spinner change starts a translation only once this
     * exceeds 1, so the first two callbacks (counts 0 and 1) never translate.
     */
    private int selectionCount = 0;
    /** The last translation started; onDestroy cancels it so that it can't reach a destroyed screen. */
    private TranslateTask translateTask;
    /**
     * Runs one translation. onPreExecute clears the output and hides the action buttons on the UI
     * thread, doInBackground translates off it, and onPostExecute shows the result. An empty
     * string means there is nothing to show, either because every piece came back empty or because
     * something threw.
     */
    private class TranslateTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                String result = "";
                Language srcLangObj;
                Language dstLangObj;
                // Direction 0 makes the first language the source. It is read here, when the task
                // runs, so a swap made just before execute is already honoured.
                if (AppHelper.getInstance(MainActivity.this).getDirection() == 0) {
                    srcLangObj = AppHelper.getInstance(MainActivity.this).getFirstLanguage();
                    dstLangObj = AppHelper.getInstance(MainActivity.this).getSecondLanguage();
                } else {
                    srcLangObj = AppHelper.getInstance(MainActivity.this).getSecondLanguage();
                    dstLangObj = AppHelper.getInstance(MainActivity.this).getFirstLanguage();
                }

                String srcCode = srcLangObj.getCode();
                String dstCode = dstLangObj.getCode();

                // The input goes to TextSplitter with an argument of 300, and each piece is sent
                // to TranslationClient on its own. Translations are joined with no separator, and
                // empty ones are skipped.
                List<String> messages = TextSplitter.split( strings[0], 300);
                for (String msg : messages) {
                    String translated = TranslationClient.translate( msg, srcCode, dstCode);
                    if (translated.length() > 0) {
                        // Checked after each network call. A cancel from onDestroy stops further
                        // pieces but keeps what is already joined, and AsyncTask gives a cancelled
                        // task no onPostExecute.
                        if (isCancelled()) break;
                        result += translated;
                    }
                }

                return result;
            }catch (Exception e){
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            // Hidden on every outcome. Its visibility is what onSaveInstanceState records as a
            // running translation.
            progressBar.setVisibility(View.GONE);
            // On an empty result the output stays blank as onPreExecute left it, the action
            // buttons stay hidden and nothing goes to history.
            if (result.length() > 0) {
                outputText.setText(result);

                // Reads both views, so history records exactly the input text and the output just
                // set.
                saveToHistory();
                showActionButtons();
            }
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            // Runs on the UI thread inside execute, before translate() sets the input text.
            AppHelper.hideKeyboard( MainActivity.this, inputText);
            shareButton.hide();
            copyButton.hide();
            speakInputButton.hide();
            speakOutputButton.hide();
            favoriteButton.hide();
            outputText.setText("");
            progressBar.setVisibility( View.VISIBLE);
        }
    }

    /**
     * Copy, share and favorite always appear. Each speak button appears only if AppHelper reports
     * speech support for its side (0 for the input, 1 for the output).
     */
    public void showActionButtons() {
        shareButton.show();
        copyButton.show();
        favoriteButton.show();
        if (AppHelper.getInstance(this).isSpeechSupported(0))
            speakInputButton.show();
        if (AppHelper.getInstance(this).isSpeechSupported(1))
            speakOutputButton.show();
    }

    /**
     * Pairs the input with language code index 0 and the output with index 1. Nothing is saved
     * unless both texts are non-empty.
     */
    private void saveToHistory(){
        String srcText = inputText.getText().toString();
        String dstText = outputText.getText().toString();
        if (srcText.length() > 0 && dstText.length() > 0) {
            TranslationDatabase db = TranslationDatabase.getInstance(this);
            LangText src = new LangText(srcText, AppHelper.getInstance(this).getLanguageCode(0));
            LangText dst = new LangText(dstText, AppHelper.getInstance(this).getLanguageCode(1));
            db.addHistory( new TranslationPair(src, dst));
        }
    }

    /**
     * Uses the same pairing and emptiness rule as saveToHistory, but adds to favorites and
     * confirms with a toast. An empty pair does nothing and shows no toast.
     */
    private void addToFavorites(){
        String srcText = inputText.getText().toString();
        String dstText = outputText.getText().toString();
        if (srcText.length() > 0 && dstText.length() > 0) {
            TranslationDatabase db = TranslationDatabase.getInstance(this);
            LangText src = new LangText(srcText, AppHelper.getInstance(this).getLanguageCode(0));
            LangText dst = new LangText(dstText, AppHelper.getInstance(this).getLanguageCode(1));
            db.addFavorite( new TranslationPair(src, dst));
            AppHelper.getInstance(this).showToast(getString(R.string.added));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // connect controls to the code.
        swapButton = findViewById(R.id.btnSwap);
        pasteButton = findViewById(R.id.btnPasteRemove);
        speakInputButton = findViewById(R.id.btnToSpeach1);
        copyButton = findViewById(R.id.btnCopy);
        shareButton = findViewById(R.id.btnShare);
        favoriteButton = findViewById(R.id.btnAddToFavorites);
        speakOutputButton = findViewById(R.id.btnToSpeach2);
        inputText = findViewById(R.id.etInput);
        outputText = findViewById(R.id.tvOutput);
        progressBar = findViewById(R.id.progressBar1);

        // Every button routes to this activity's onClick and both spinners to its onItemSelected.
        // Each tells the views apart by id or by adapter.
        findViewById(R.id.btnMicrohpone).setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        swapButton.setOnClickListener(this);
        pasteButton.setOnClickListener(this);
        speakInputButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        speakOutputButton.setOnClickListener(this);

        inputText.addTextChangedListener(this);
        inputText.setOnEditorActionListener(this);
        sourceSpinner = findViewById(R.id.spinnerLang1);
        targetSpinner = findViewById(R.id.spinnerLang2);
        sourceSpinner.setOnItemSelectedListener(this);
        targetSpinner.setOnItemSelectedListener(this);
        // set which language list comes first.
        if (AppHelper.getInstance(this).getDirection() == 0) {
            sourceSpinner.setAdapter(new LanguageAdapter(this, 0));
            targetSpinner.setAdapter(new LanguageAdapter(this, 1));
        } else {
            sourceSpinner.setAdapter(new LanguageAdapter(this, 1));
            targetSpinner.setAdapter(new LanguageAdapter(this, 0));
        }

        // Shown only for a moment: restoreState later either hides all of them on a fresh start or
        // restores the saved visibility.
        shareButton.show();
        copyButton.show();
        speakInputButton.show();
        favoriteButton.show();
        speakOutputButton.show();

        // process shared text
        Intent receivedIntent = getIntent();
        String receivedAction = receivedIntent.getAction();
        String receivedType = receivedIntent.getType();
        // Handled on first creation only, so a rotation doesn't translate the shared text again.
        // Only text/plain is accepted.
        if (savedInstanceState == null && Intent.ACTION_SEND.equals(receivedAction) && receivedType != null) {
            if ("text/plain".equals(receivedType)) {
                handleSendIntent(receivedIntent);
            }
        }

        new StartupHandler(this);
        if (AppSettings.getInstance(this).isShowKeyboard())
            inputText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputText.requestFocus();
                    AppHelper.showKeyboard( MainActivity.this, inputText);
                }
            }, 200);

        int textSize = AppSettings.getInstance(this).getTextSize();
        inputText.setTextSize(textSize);
        outputText.setTextSize(textSize);

        // Extras text1/text2 carry a ready pair. Both views are filled without translating, and
        // skipTranslate blocks the next spinner callback from translating it.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("text1")) {
            inputText.setText( extras.getString("text1"));
            outputText.setText( extras.getString("text2"));
            skipTranslate = true;
            selectionCount = 0;
        }

        // Runs after the extras step, so on recreation the saved text overrides the extras.
        restoreState( savedInstanceState);

        // Runs last and on first creation only, so text from a process-text request replaces
        // whatever the steps above put in the input.
        if (savedInstanceState == null)
            handleProcessText();
    }

    private void restoreState(Bundle savedInstanceState) {
        // Keys match those written in onSaveInstanceState. When they are missing, every action
        // button is hidden, as on a fresh screen.
        if (savedInstanceState != null && savedInstanceState.containsKey("etInput")) {
            inputText.setText( savedInstanceState.getCharSequence("etInput"));
            outputText.setText( savedInstanceState.getCharSequence("tvOutput"));
            setActionButtonShown( favoriteButton, savedInstanceState.getBoolean("btnAddToFavorites"));
            setActionButtonShown( copyButton, savedInstanceState.getBoolean("btnCopy"));
            setActionButtonShown( shareButton, savedInstanceState.getBoolean("btnShare"));
            setActionButtonShown( speakInputButton, savedInstanceState.getBoolean("btnToSpeach1"));
            setActionButtonShown( speakOutputButton, savedInstanceState.getBoolean("btnToSpeach2"));
            // A translation still running when the old screen went is started again here.
            if (savedInstanceState.getBoolean("translating"))
                translate( inputText.getText().toString());
        } else {
            shareButton.hide();
            copyButton.hide();
            speakInputButton.hide();
            favoriteButton.hide();
            speakOutputButton.hide();
        }
    }

    private void handleProcessText() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // EXTRA_PROCESS_TEXT is read only from API 23 (M) on. translate() puts the text into
            // the input and starts the task.
            CharSequence text = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
            if (text != null) {
                translate(text.toString());
            }
        }
    }

    private void setActionButtonShown(FloatingActionButton btn, boolean shown) {
        if (shown)
            btn.show();
        else
            btn.hide();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the voice request from startVoiceInput, and only its first result is
        // translated. Code 2, used for the history and favorites screens, gets no handling here.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            translate( result.get(0));
        }
    }

    private void setButtonIcon(FloatingActionButton button, int iconRes)
    {
        Drawable icon;
        // From Lollipop on, the drawable is resolved against the application theme; older releases
        // use the overload without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            icon = getResources().getDrawable( iconRes, getApplicationContext().getTheme());
        else
            icon = getResources().getDrawable( iconRes);
        button.setImageDrawable( icon);
    }

    private void handleSendIntent(Intent intent) {
        // Unlike translate(), this starts the task directly and doesn't move the cursor. A share
        // without EXTRA_TEXT is ignored.
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            inputText.setText( sharedText);
            translateTask = new TranslateTask();
            translateTask.execute( sharedText);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only otherwise leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Intent intent;

        // Favorites and history share HistoryActivity and are told apart by the isHistory extra.
        // Both use request code 2.
        if (id == R.id.nav_fav) {
            intent = new Intent( this, HistoryActivity.class);
            intent.putExtra("isHistory", false);
            startActivityForResult( intent, 2);
        }
        else if (id == R.id.nav_hist) {
            intent = new Intent( this, HistoryActivity.class);
            intent.putExtra("isHistory", true);
            startActivityForResult( intent, 2);
        }
        else if (id == R.id.nav_settings) {
            intent = new Intent( this, SettingsActivity.class);
            startActivity( intent);
        }
        else if (id == R.id.nav_other_trans) {
            startActivity( new Intent( this, OtherTransActivity.class));
        }
        else if (id == R.id.nav_share_app) {
            // Shares a store link built from this app's package name, through a chooser.
            intent = new Intent(Intent.ACTION_SEND);
            String packageName = getPackageName();

            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "All languages translator.");
            intent.putExtra(Intent.EXTRA_TEXT, "Download this useful translator:" +
                    "\nhttps://play.google.com/store/apps/details?id=" + packageName + "\n\n");
            intent = Intent.createChooser(intent, "");
            startActivity( intent);
        }
        else if (id == R.id.nav_rate_app) {
            String packageName = getPackageName();

            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            // setRated runs only if startActivity returns without throwing; with no app store
            // nothing opens.
            try {
                startActivity( intent);
                AppSettings.getInstance(this).setRated(true);
            } catch (ActivityNotFoundException e) {
            }
        }

        // Runs for every item, unknown ids included. Returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Moves the given panel right by anim_distance pixels and targetSpinner left by the same
     * amount over 150 ms. fillAfter keeps both offset until another animation replaces it.
     */
    private void slideSpinnersApart(View panel)
    {
        int animDistance = getResources().getDimensionPixelSize(R.dimen.anim_distance);
        long duration = 150;

        TranslateAnimation animation = new TranslateAnimation( 0, animDistance, 0, 0);
        animation.setDuration(duration);
        animation.setFillAfter(true); // keep position after animation
        panel.startAnimation(animation);

        animation = new TranslateAnimation( 0, -animDistance, 0, 0);
        animation.setDuration(duration);
        animation.setFillAfter(true); // keep position after animation
        targetSpinner.startAnimation(animation);
    }

    /**
     * Reverse of slideSpinnersApart: both views start offset by anim_distance and return to
     * their own place.
     */
    private void slideSpinnersBack(View panel) {
        int animDistance = getResources().getDimensionPixelSize(R.dimen.anim_distance);
        long duration = 150;

        TranslateAnimation animation = new TranslateAnimation( animDistance, 0, 0, 0);
        animation.setDuration(duration);
        animation.setFillAfter(true); // keep position after animation
        panel.startAnimation(animation);

        animation = new TranslateAnimation( -animDistance, 0, 0, 0);
        animation.setDuration(duration);
        animation.setFillAfter(true); // keep position after animation
        targetSpinner.startAnimation(animation);
    }

    /**
     * AppHelper swaps the stored languages before translate() is called, because TranslateTask
     * reads the direction when it runs. The adapters are then exchanged so each spinner lists the
     * other language set.
     */
    private void swapLanguages() {
        // save current languages.
        AppHelper.getInstance(this).swapLanguages();

        String input = inputText.getText().toString();
        translate(input);

        // slide the spinners apart.
        slideSpinnersApart( sourceSpinner);

        // swap spinners.
        int type = ((LanguageAdapter)sourceSpinner.getAdapter()).getType();
        if (type == 0) {
            sourceSpinner.setAdapter(new LanguageAdapter(this, 1));
            targetSpinner.setAdapter(new LanguageAdapter(this, 0));
        } else {
            sourceSpinner.setAdapter(new LanguageAdapter(this, 0));
            targetSpinner.setAdapter(new LanguageAdapter(this, 1));
        }

        // slide the spinners back.
        slideSpinnersBack( sourceSpinner);
    }

    /**
     * langNo 0 speaks the input with language code 0; any other value speaks the output with code
     * 1.
     */
    private void speakText(int langNo) {
        try {
            String lang, text;
            if (langNo == 0) {
                text = inputText.getText().toString();
                lang = AppHelper.getInstance(this).getLanguageCode(0);
            }
            else {
                text = outputText.getText().toString();
                lang = AppHelper.getInstance(this).getLanguageCode(1);
            }

            final String language = lang;

            // At most the first 10 lines are sent, each prefixed with a newline. For example,
            // lines "a" and "b" become newline, a, newline, b, and an 11th line would be dropped.
            String[] rows = text.split( "\n");
            int len = (rows.length > 10) ? 10 : rows.length;
            String message = "";
            for (int i = 0; i < len; ++i) {
                message += "\n" + rows[i];
            }

            final String data = message;
            // Synthesis and playback run on a plain background thread. The surrounding try covers
            // only the work before start(), not failures inside run().
            new Thread() {
                @Override
                public void run() {
                    byte[] resBuffer = SpeechSynthesizer.synthesize( language, data);
                    AudioPlayer.getInstance(MainActivity.this).play( resBuffer);
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 1 links this request to onActivityResult. With no recognizer app installed, a
     * toast asks for one instead.
     */
    private void startVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, AppHelper.getInstance(this).getSpeechLanguage());
        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            AppHelper.getInstance(this).showToast(getString(R.string.install_google_search));
        }
    }

    /**
     * Empty text does nothing. Otherwise execute runs onPreExecute at once, clearing the output
     * and hiding the buttons. The input is then set to the text, which fires onTextChanged and
     * updates the paste icon, and the cursor moves to the end. translateTask holds only the latest
     * task.
     */
    private void translate(String text) {
        if (text.length() > 0) {
            translateTask = new TranslateTask();
            translateTask.execute( text);
            inputText.setText( text);
            AppHelper.hideKeyboard( MainActivity.this, inputText);
            inputText.setSelection( text.length());
        }
    }

    private void animateSwap() {
        // The rotate animation only decorates the button; swapLanguages does the work.
        Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        swapButton.startAnimation(rotation);
        swapLanguages();
    }

    @Override
    public void onClick(View v) {
        String text;
        int id = v.getId();
        if (id == R.id.btnSwap) {
            animateSwap();
        } else if (id == R.id.btnPasteRemove) {
            // Any playing speech stops first. This button pastes when the input is empty and
            // clears it otherwise, matching the icon onTextChanged sets.
            AudioPlayer.getInstance(this).stop();

            if (inputText.getText().length() == 0) {
                // Clipboard text is translated at once; an empty clipboard does nothing.
                text = AppHelper.getInstance(this).getClipboardText();
                if (text.length() > 0)
                    translate(text);
            } else {
                // Clearing hides every action button and reopens the keyboard for new input.
                shareButton.hide();
                copyButton.hide();
                speakInputButton.hide();
                favoriteButton.hide();
                speakOutputButton.hide();
                inputText.setText("");
                outputText.setText("");
                inputText.requestFocus();
                AppHelper.showKeyboard( MainActivity.this, inputText);
            }
        } else if (id == R.id.btnSearch) {
            text = inputText.getText().toString();
            if (text.length() > 0)
                translate(text);
        } else if (id == R.id.btnMicrohpone) {
            startVoiceInput();
        } else if (id == R.id.btnToSpeach1) {
            speakText(0);
        } else if (id == R.id.btnToSpeach2) {
            speakText(1);
        } else if (id == R.id.btnCopy) {
            AppHelper.getInstance(this).copyToClipboard( outputText.getText().toString());
        } else if (id == R.id.btnAddToFavorites) {
            addToFavorites();
        } else if (id == R.id.btnShare) {
            // Only a non-empty translation is shared, as plain text through a chooser.
            String dstText = outputText.getText().toString();
            if (dstText.length() > 0) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, dstText);
                startActivity(Intent.createChooser(intent, ""));
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The unchecked cast relies on both spinners holding a LanguageAdapter. Its type, 0 or 1,
        // says whether the pick sets the first or the second language; the code is saved in
        // AppSettings and the Language is applied in AppHelper.
        AdapterView<LanguageAdapter> aView = (AdapterView<LanguageAdapter>)parent;
        LanguageAdapter adapter = aView.getAdapter();
        Language item = adapter.getItem(pos);
        if (adapter.getType() == 0) {
            AppSettings.getInstance(this).setFirstLanguageCode(item.getCode());
            AppHelper.getInstance(this).setFirstLanguage( item);
        }
        else {
            AppSettings.getInstance(this).setSecondLanguageCode(item.getCode());
            AppHelper.getInstance(this).setSecondLanguage( item);
        }

        adapter.refresh();
        aView.setSelection(0);
        // translate text.
        if (!skipTranslate && selectionCount > 1)
            translate(inputText.getText().toString());
        // skipTranslate is cleared after a single callback whatever happened. Counts 0 and 1 never
        // translate, and from count 2 on an empty input still does nothing because translate()
        // ignores empty text.
        skipTranslate = false;
        ++selectionCount;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent){
        // Another interface callback
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Input, output and button visibility are saved under the keys restoreState reads.
        bundle.putCharSequence("etInput", inputText.getText());
        bundle.putCharSequence("tvOutput", outputText.getText());
        bundle.putBoolean("btnAddToFavorites", favoriteButton.isShown());
        bundle.putBoolean("btnCopy", copyButton.isShown());
        bundle.putBoolean("btnShare", shareButton.isShown());
        bundle.putBoolean("btnToSpeach1", speakInputButton.isShown());
        bundle.putBoolean("btnToSpeach2", speakOutputButton.isShown());
        // A visible progress bar means a task is between onPreExecute and onPostExecute.
        // restoreState then starts it again from the saved input.
        bundle.putBoolean("translating", progressBar.getVisibility() == View.VISIBLE);

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        int idIcon;
        // Checked on every edit: the paste icon shows for empty input and the clear icon
        // otherwise, matching the branches in onClick.
        if (inputText.getText().length() == 0) {
            idIcon = R.drawable.ic_content_paste_white_18dp;
        }
        else
        {
            idIcon = R.drawable.ic_clear_white_18dp;
        }
        setButtonIcon( pasteButton, idIcon);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isHandled = false;
        // Only the keyboard's search action translates and is consumed. Other actions return false
        // and keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String text = inputText.getText().toString();
            translate(text);
            isHandled = true;
        }
        return isHandled;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback stops whenever the screen is no longer visible.
        AudioPlayer.getInstance(this).stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(false) doesn't interrupt the thread. doInBackground sees isCancelled after its
        // current piece, and AsyncTask then skips onPostExecute, so no view of the destroyed
        // screen is touched.
        if (translateTask != null)
            translateTask.cancel(false);
    }
}
