/*
 * Checks the rules beneath the user jobs through RaceAppBase: load failures and their dialogs,
 * when assets are fetched again, when the sponsor video leads a playlist, back navigation out of
 * video, unzip staying inside the asset folder, empty standings, a hidden sponsor logo and the
 * tablet ad. Most tests change the race JSON or preferences, relaunch or pause and resume, then
 * read the screen; errorMessage reads the showing alert.
 */
package com.soltelin.soltelin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths that the jobs rest on. */
public class RulesTest extends RaceAppBase {

    @Test
    public void loadFailuresShowErrorDialog() throws Exception {
        // No race.json has been written yet, so the server answers 404 and the generic error
        // shows.
        start();
        assertEquals(activity.getString(R.string.error_occurred), errorMessage());

        // A non-JSON body gives the same generic error.
        Files.write(new File(data, "race.json").toPath(), "<html>busy</html>".getBytes());
        start();
        assertEquals(activity.getString(R.string.error_occurred), errorMessage());

        // A missing required key gives a message naming it, and the menu stays hidden.
        race.remove("Standings");
        launch();
        assertTrue(errorMessage().contains("Standings"));
        assertFalse(shows(R.id.menu_1));

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Comes last because no active network stays in force for the rest of this test; it gives
        // the no-connection message.
        shadowOf(network).setActiveNetworkInfo(null);
        launch();
        assertEquals(activity.getString(R.string.error_noconnection), errorMessage());
    }

    @Test
    public void assetsAreFetchedAgainOnlyWhenNewOrUnfinished() throws Exception {
        launch();
        File assets = new File(activity.getFilesDir(), "soltelin");
        // Deleting a file and resuming reloads the race but, with the same Asset_URL and the zip
        // marked done, fetches nothing.
        new File(assets, "musher_1.jpg").delete();
        controller.pause().resume();
        idle();
        assertFalse(new File(assets, "musher_1.jpg").exists());
        assertTrue(shows(R.id.menu_1));

        // Setting zip_loaded to 0 makes the next resume fetch and unpack the zip again.
        HelperSharedPreferences.putSharedPreferencesInt(activity, activity.getString(R.string.zip_loaded), 0);
        controller.pause().resume();
        idle();
        assertTrue(new File(assets, "musher_1.jpg").exists());

        // A new Asset_URL is fetched and replaces the asset folder's contents, so the old
        // musher_1.jpg goes.
        zip("assets2.zip", "new.png", png(2));
        race.put("Asset_URL", API + "assets2.zip");
        writeRace();
        controller.pause().resume();
        idle();
        assertTrue(new File(assets, "new.png").exists());
        assertFalse(new File(assets, "musher_1.jpg").exists());

        // late.zip does not exist yet, so this fetch fails; once it is written, the next resume
        // fetches it.
        race.put("Asset_URL", API + "late.zip");
        writeRace();
        controller.pause().resume();
        idle();
        zip("late.zip", "late.png", png(2));
        controller.pause().resume();
        idle();
        assertTrue(new File(assets, "late.png").exists());
    }

    @Test
    public void sponsorPrerollLeadsOnlyTheDaysFirstVideo() throws Exception {
        String[] clipA = {"https://v.example/preA.mp4", "https://v.example/a.mp4"};
        launch();
        touch(R.id.menu_4);
        clips().getChildAt(0).findViewById(R.id.clip_icon).performClick();
        // The first playback in the test leads with the sponsor video.
        assertEquals(Arrays.asList(SPONSOR, clipA[0], clipA[1]), playAll());

        // Relaunched the same day, the sponsor video is skipped.
        launch();
        touch(R.id.menu_4);
        View icon = clips().getChildAt(0).findViewById(R.id.clip_icon);
        icon.performClick();
        assertEquals(Arrays.asList(clipA), playAll());

        // The sponsor key holds a date; storing a past one lets the sponsor video lead again.
        HelperSharedPreferences.putSharedPreferencesString(activity, activity.getString(R.string.sponsor_video_key), "2000-01-01");
        icon.performClick();
        assertEquals(Arrays.asList(SPONSOR, clipA[0], clipA[1]), playAll());
    }

    @Test
    public void backFromVideoOrLiveVideoReturnsToLivePage() throws Exception {
        launch();
        touch(R.id.menu_1);
        WebView live = activity.findViewById(R.id.liveWebView);
        WebViewClient client = web(R.id.liveWebView).getWebViewClient();
        client.shouldOverrideUrlLoading(live, "itcvideo://1-0-0");
        // Back during a stream video closes the player and shows the live page.
        activity.onBackPressed();
        assertFalse(shows(R.id.videoHolderView));
        assertTrue(shows(R.id.liveWebHolder));

        client.shouldOverrideUrlLoading(live, "livevideo://https://live.example/start");
        // Back from the live video loads about:blank into it and restores sensor portrait.
        activity.onBackPressed();
        assertFalse(shows(R.id.liveVideoHolder));
        assertTrue(shows(R.id.liveWebHolder));
        assertEquals("about:blank", web(R.id.liveVideo).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void unzipWritesOnlyInsideAssetFolderThenRemovesZip() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File assets = new File(context.getFilesDir(), "soltelin");
        // The second entry names a path above the target folder and must not be written there,
        // while the first is unpacked and the zip is deleted.
        zip("test.zip", "inside.txt", "in".getBytes(), "../outside.txt", "out".getBytes());
        boolean[] done = {false};
        // The callback marks completion; idle lets the inline task's post to the main looper run.
        new DecompressAsync(new File(data, "test.zip"), context, () -> done[0] = true).execute();
        idle();
        assertTrue(done[0]);
        assertTrue(new File(assets, "inside.txt").isFile());
        assertFalse(new File(context.getFilesDir(), "outside.txt").exists());
        assertFalse(new File(data, "test.zip").exists());
    }

    @Test
    public void emptyStandingsShowNoStandingsText() throws Exception {
        // An empty standings array shows the no-standings text instead of the grid, and back hides
        // it again.
        race.put("Standings", new JSONArray());
        launch();
        touch(R.id.menu_2);
        assertTrue(shows(R.id.noStandings));
        assertFalse(shows(R.id.standingsGridHolder));
        touch(R.id.butBack);
        assertFalse(shows(R.id.noStandings));
        assertTrue(shows(R.id.menu_2));
    }

    @Test
    public void hiddenSponsorLogoStaysHidden() throws Exception {
        // Hide_Sponsor_Logo 1 hides the logo, and returning from a section must not show it.
        race.put("Hide_Sponsor_Logo", 1);
        launch();
        assertFalse(shows(R.id.sponsorHolder));
        touch(R.id.menu_2);
        touch(R.id.butBack);
        assertTrue(shows(R.id.menu_2));
        assertFalse(shows(R.id.sponsorHolder));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletGetsTabletAd() {
        // The xlarge qualifier makes the same bare create load the tablet ad.
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("https://ads.sleddog-ads.example/mobile/tablet", web(R.id.adWebView).getLastLoadedUrl());
    }

    /**
     * Fails the test unless the latest alert is showing, then returns its message.
     */
    static String errorMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }
}
