/*
 * Drives the app's screens under Robolectric. Each test launches the main screen through
 * AppHost.launch, then reaches other screens by firing navigation drawer items and building the
 * target activity from the intent the main activity started. Results are checked through
 * Robolectric shadows and the AppSettings singleton, whose start count and rated flag persist
 * across launches within a test. The tests idle the main looper so that posted work, such as
 * showing the keyboard or handling a dialog click, runs before assertions.
 */
package obvazo.translator.ui;

import static obvazo.translator.AppHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import core.common.utils.AppSettings;
import obvazo.all.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Fires a drawer item as if tapped and returns the next intent started by the main activity.
     * Each call consumes that intent, so a later call sees only later starts.
     */
    private Intent drawer(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void settingsApplyWhenBackOrUpStartsTheMainScreenAgain() throws Exception {
        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        Activity main = launch().get();
        // The keyboard is shown after a delay, so 300 ms of looper time must pass before it counts
        // as visible with the default settings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        Intent intent = drawer(main, R.id.nav_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((SeekBarPreference) fragment.findPreference("text_size")).setValue(30);
        ((SwitchPreferenceCompat) fragment.findPreference("show_keyboard")).setChecked(false);
        Toolbar toolbar = settings.findViewById(R.id.toolbar2);
        // The toolbar's up button is its only ImageButton child; clicking it must start
        // MainActivity again.
        for (int i = 0; i < toolbar.getChildCount(); ++i) {
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        }
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Hiding the keyboard here means the final assertion tests the relaunched screen, with
        // show_keyboard now off, rather than state left over from the first launch.
        keyboard.hideSoftInputFromWindow(null, 0);
        // Back also starts MainActivity, and that intent is handed to launch so a fresh main
        // screen reads the changed preferences.
        settings.onBackPressed();
        main = launch(shadowOf(settings).getNextStartedActivity()).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(30f, ((TextView) main.findViewById(R.id.tvOutput)).getTextSize(), 0.1f);
        assertTrue(!shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void shareAndRateTheApp() throws Exception {
        Activity main = launch().get();
        // The share item starts a chooser, and the real share intent sits inside it as
        // EXTRA_INTENT.
        Intent share = drawer(main, R.id.nav_share_app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=obvazo.all"));
        // With activity checks on, startActivity fails when nothing resolves the intent, as on a
        // device with no store. Rating must then leave isRated false.
        shadowOf((Application) app).checkActivities(true);
        drawer(main, R.id.nav_rate_app);
        assertTrue(!AppSettings.getInstance(app).isRated());
        // With checks off, the market intent counts as started, and only then does the app become
        // rated.
        shadowOf((Application) app).checkActivities(false);
        assertEquals("market://details?id=obvazo.all", drawer(main, R.id.nav_rate_app).getDataString());
        assertTrue(AppSettings.getInstance(app).isRated());
    }

    @Test
    public void otherTranslatorsAreSortedFilteredAndOpenTheirStorePage() throws Exception {
        Activity other = Robolectric.buildActivity(OtherTransActivity.class, drawer(launch().get(), R.id.nav_other_trans)).setup().get();
        RecyclerView list = other.findViewById(R.id.lvTransList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); ++i)
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        // Five rows fit on screen, and they must come out in alphabetical order.
        assertEquals(Arrays.asList("Arabic translator", "French translator", "German translator", "Italian translator",
                "Spanish translator"), names);
        Toolbar toolbar = other.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("IAN", false);
        // The RecyclerView rebuilds its child views only on layout, so it is measured and laid out
        // by hand before its children are counted.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        assertEquals("market://details?id=obvazo.italian", shadowOf(other).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratePromptOnTheFifthStartWhileNotRated() throws Exception {
        // Starting from 3, the launch below is the fourth start and shows no prompt, and the next
        // launch is the fifth, which shows it.
        AppSettings.getInstance(app).setStartCount(3);
        launch();
        assertEquals(null, ShadowDialog.getLatestDialog());
        Activity main = launch().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effects are posted to the main looper and run only when it idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=obvazo.all", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(AppSettings.getInstance(app).isRated());
        // Now that the app is rated, a launch at a later count adds no dialog, so only the earlier
        // prompt is counted.
        AppSettings.getInstance(app).setStartCount(9);
        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void ratePromptWithNoAppStoreLeavesTheAppUnrated() throws Exception {
        // With no store available and the count at 4, the next launch shows the prompt, but
        // tapping rate cannot open the store, so the app stays unrated.
        shadowOf((Application) app).checkActivities(true);
        AppSettings.getInstance(app).setStartCount(4);
        launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!AppSettings.getInstance(app).isRated());
    }
}
