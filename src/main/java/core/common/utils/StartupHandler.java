/*
 * Does all its work in the constructor. Each construction raises the stored start count by one. On
 * counts 5, 10, 15 and so on, while the app is not rated, it shows a dialog whose positive button
 * opens this app's store page.
 */
package core.common.utils;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import obvazo.all.R;

/**
 * Counts the app's starts and, while it is not rated, asks on every fifth start to rate it.
 */
public class StartupHandler {
    public StartupHandler(final Activity activity) {
        final AppSettings settings = AppSettings.getInstance(activity);
        int starts = settings.getStartCount() + 1;
        settings.setStartCount(starts);
        if (!settings.isRated() && starts % 5 == 0) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.rate_message)
                    .setPositiveButton(R.string.rate_app, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rated is set only when the store page opened. Cancelling, or having
                            // no store, brings the prompt back five starts later.
                            if (AppHelper.openStorePage(activity, activity.getPackageName()))
                                settings.setRated(true);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }
}
