/*
 * Runs the app without a device. main runs the run test through JUnit, which launches the launcher
 * activity, prints the view tree, and can type -Dtext and search before printing again. launch and
 * waitFor are shared with the UI tests. launch also sets the translator.service property once, and
 * TranslationClient reads it on every request.
 */
package obvazo.translator;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import obvazo.all.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app's host here: starts the stand-in web service (stubs/), points the app's service setting
 * at it, starts the app from its manifest's launcher intent under Robolectric and prints what the
 * main screen shows. Given -Dtext=..., it types that into the input, presses search and prints
 * the screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /**
     * Robolectric's spinner reports every setSelection at once, even to the position it holds;
     * a device reports only a change, at the next layout. Named in robolectric.properties.
     */
    @Implements(AbsSpinner.class)
    public static class SpinnerShadow extends ShadowAbsSpinner {
        @RealObject AbsSpinner spinner;

        @Implementation
        protected void setSelection(int position) {
            // @Direct calls AbsSpinner's own setSelection and skips the shadow's reporting, so
            // selection listeners fire as they would on a device.
            reflector(AbsSpinnerReflector.class, spinner).setSelection(position);
        }

        @ForType(AbsSpinner.class)
        interface AbsSpinnerReflector {
            @Direct
            void setSelection(int position);
        }
    }

    public static void main(String[] args) {
        // Set before the runner starts, so that Robolectric instruments the Android jars at run
        // time.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        // The exit code is 0 only when every test passed, so scripts can check the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the activity that the intent resolves to in this package, as Android would. */
    public static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        // Only the first launch starts the web service. Later launches, and runs that set the
        // property beforehand, reuse that address.
        if (System.getProperty("translator.service") == null)
            System.setProperty("translator.service", stub.WebService.start());
        Context context = RuntimeEnvironment.getApplication();
        // Limiting the intent to this package makes resolveActivity pick this app's activity, e.g.
        // for ACTION_SEND, rather than another handler.
        intent.setPackage(context.getPackageName());
        String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // setup drives the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
    }

    public static ActivityController<? extends Activity> launch() throws Exception {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Runs the main looper, 50 ms at a time, until done holds; 20 seconds at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 400 rounds of 50 ms. Sleeping lets background threads, such as a network
        // call, make progress, while idling the looper runs posted main-thread work. It returns
        // after the limit without failing, so the caller's own assertion reports a timeout.
        for (int i = 0; i < 400 && !done.getAsBoolean(); ++i) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static void print(View view) {
        // isShown also checks ancestors, so hidden subtrees print nothing.
        if (!view.isShown())
            return;
        String text = view instanceof TextView ? ((TextView) view).getText().toString()
                : view instanceof Spinner ? String.valueOf(((Spinner) view).getSelectedItem()) : "";
        // A view is printed only when it has a resource id or text. E.g. a plain TextView prints
        // as "TextView tvOutput Hola Mundo".
        if (view.getId() > 0 || !text.isEmpty())
            System.out.println(view.getClass().getSimpleName() + " "
                    + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "") + " " + text);
        // A spinner's children are its rendered item views, so only its selected item, printed
        // above, is shown.
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i)
                print(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void run() throws Exception {
        final Activity main = launch().get();
        print(main.getWindow().getDecorView());
        String text = System.getProperty("text");
        if (text != null) {
            ((TextView) main.findViewById(R.id.etInput)).setText(text);
            main.findViewById(R.id.btnSearch).performClick();
            // The search counts as done once the progress bar is gone.
            waitFor(() -> main.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
            System.out.println("--- after search:");
            print(main.getWindow().getDecorView());
        }
    }
}
