/*
 * Builds MainActivity under Robolectric against the local race-data server and prints what a user
 * would see: the error dialog's message if loading failed, otherwise each menu button's label and
 * visibility, whether the sponsor logo shows, and the files unpacked into the asset folder.
 * Background tasks run inline and the main looper is drained first, so download and unzip are done
 * before anything is read.
 */
package com.soltelin.soltelin;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.soltelin.stubs.RaceDataServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its host here, against the stand-in race-data service serving
 * stubs/race-data (or the folder given as -Drace.data), and prints what the main screen shows.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The folder comes from -Drace.data; if the server already runs in this JVM, only the
        // folder it serves changes.
        RaceDataServer.start(new File(System.getProperty("race.data", "stubs/race-data")));
        // Has to come before the activity is built so its AsyncTasks run on the calling thread
        // instead of a pool.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // A showing dialog means the load failed and the menu was never filled, so nothing else is
        // reported.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        if (error != null && error.isShowing()) {
            System.out.println("Error dialog: " + shadowOf(error).getMessage());
            return;
        }
        int[] menu = {R.id.menu_1, R.id.menu_2, R.id.menu_3, R.id.menu_4, R.id.menu_5, R.id.menu_6};
        for (int id : menu) {
            TextView button = activity.findViewById(id);
            System.out.println("Menu button: " + button.getText()
                    + (button.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        }
        boolean sponsor = activity.findViewById(R.id.sponsorHolder).getVisibility() == View.VISIBLE;
        System.out.println("Sponsor logo: " + (sponsor ? "shown" : "hidden"));
        System.out.println("Assets: " + String.join(", ", new File(activity.getFilesDir(), "soltelin").list()));
    }
}
