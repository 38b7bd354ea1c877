/*
 * Shared setup for the Robolectric tests: each test gets a temporary folder holding assets.zip and
 * thumb.png, the local race-data server serves it, and AsyncTasks run inline. Tests edit the
 * parsed race JSON, then launch writes it as race.json and builds MainActivity, while start builds
 * it without writing, so the server answers 404. Helpers touch views, read visibility, WebView and
 * dialog shadows, pop started intents and play video playlists through. Images are square PNGs
 * whose width identifies which file a view shows.
 */
package com.soltelin.soltelin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.VideoView;

import com.soltelin.stubs.RaceDataServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Serves a race that each test makes through the stand-in, and drives the app as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class RaceAppBase {
    /**
     * Base of the URLs the server answers; Asset_URL and Thumbnail_URL point under it.
     */
    static final String API = "https://race-api.example/";
    static final String SPONSOR = "https://v.example/sponsor.mp4";
    /**
     * Written with single quotes and turned into JSON by the replace at the end, so no value in it
     * may hold an apostrophe.
     */
    static final String RACE = ("{'Asset_URL':'" + API + "assets.zip','Hide_Sponsor_Logo':0,"
            + "'Sponsor_Video_URL':'" + SPONSOR + "',"
            + "'Livestream':[{'name':'Live','streams':[{'title':'Start','excerpt':'','live_video_url':'https://live.example/start',"
            + "'video_url':'','more_info_url':'','preroll':[]}]},"
            + "{'name':'Replays','streams':[{'title':'Day 1','excerpt':'Recap','live_video_url':'','video_url':'https://v.example/day1.mp4',"
            + "'more_info_url':'','preroll':['https://v.example/pre1.mp4']},"
            + "{'title':'Guide','excerpt':'Checkpoints','live_video_url':'','video_url':'','more_info_url':'https://race.example/guide','preroll':[]}]}],"
            + "'Standings':[{'Position':3,'Name':'Anna Berg','Bib_Number':12,'Direction':'In','Check_Point':'Nome','Time':'10:00'},"
            + "{'Position':4,'Name':'Tom Lake','Bib_Number':7,'Direction':'Out','Check_Point':'Safety','Time':'09:42'}],"
            + "'Videos':[{'Category_Name':'Empty','Clips':[]},{'Category_Name':'Highlights','Clips':["
            + "{'Title':'A','Thumbnail_URL':'" + API + "thumb.png','Preroll':['https://v.example/preA.mp4'],'Video_URL':'https://v.example/a.mp4'},"
            + "{'Title':'B','Thumbnail_URL':'" + API + "thumb.png','Video_URL':'https://v.example/b.mp4'},"
            + "{'Title':'C','Thumbnail_URL':'" + API + "thumb.png','Preroll':['https://v.example/preC1.mp4','https://v.example/preC2.mp4'],"
            + "'Video_URL':'https://v.example/c.mp4'}]}],"
            + "'Posts':[{'Title':'Teams &amp; dogs','Date':'March 12','Excerpt':'<b>Leaders</b> in Nome','Post_URL':'https://race.example/news/1'}],"
            + "'Mushers':[{'Name':'Anna <Berg>','Hometown':'Nome & Co','Icon_Name':'musher_1.jpg','Bio_HTML':'<p>Since 2010</p>'},"
            + "{'Name':'Tom Lake','Hometown':'Bethel','Icon_Name':'missing.jpg','Bio_HTML':''}]}").replace('\'', '"');

    /**
     * Gives each test a fresh folder that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The folder the server serves; race.json, the zips and images go here.
     */
    File data;
    /**
     * The race as parsed; writeRace writes its current state, so whatever a test changes before
     * launch is what the app receives.
     */
    JSONObject race;
    /**
     * Kept so tests can drive pause, resume, stop and destroy on the launched activity.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void serveRace() throws Exception {
        data = tmp.newFolder("race");
        race = new JSONObject(RACE);
        zip("assets.zip", "sponsor_large.png", png(8), "musher_0.jpg", png(3), "musher_1.jpg", png(5));
        Files.write(new File(data, "thumb.png").toPath(), png(4));
        // Points the JVM's one server at this test's folder.
        RaceDataServer.start(data);
        // Makes AsyncTasks run on the calling thread, so idle drains both their work and the posts
        // they make.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /**
     * Encodes a blank size by size PNG; tests tell images apart only by width.
     */
    static byte[] png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Writes a zip into the race folder from name, bytes pairs. */
    void zip(String name, Object... entries) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(data, name)))) {
            // entries alternate a String name and its byte array, so their count must be even.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                out.write((byte[]) entries[i + 1]);
            }
        }
    }

    void writeRace() throws Exception {
        Files.write(new File(data, "race.json").toPath(), race.toString().getBytes(StandardCharsets.UTF_8));
    }

    MainActivity launch() throws Exception {
        writeRace();
        return start();
    }

    MainActivity start() {
        // setup drives the activity through create, start, postCreate, resume and visible before
        // the looper is drained.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs main-looper tasks, including ones delayed by up to five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    void touch(int id) {
        View button = activity.findViewById(id);
        // A down then an up lets the view's own click handling run as for a real tap; the looper
        // is drained after.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    boolean shows(int id) {
        // Checks only this view's own flag; a VISIBLE view inside a hidden parent still counts as
        // shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    ShadowWebView web(int id) {
        return shadowOf((WebView) activity.findViewById(id));
    }

    String browsed() {
        // Takes the next started intent off the queue, so each call sees a later one: null if
        // none, the URL for ACTION_VIEW, otherwise the intent's text.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getDataString() : intent.toString();
    }

    ProgressDialog progress() {
        // The most recent dialog of any kind; it must be a ProgressDialog or the cast fails.
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    /** The clips of the first video category. */
    ViewGroup clips() {
        GridView grid = activity.findViewById(R.id.allVideosGrid);
        // Needs the grid to have laid out its first row.
        assertNotNull(grid.getChildAt(0));
        return grid.getChildAt(0).findViewById(R.id.rv_video);
    }

    /** Plays the playlist through, as the VideoView would, and gives the URIs it played. */
    List<String> playAll() {
        List<String> played = new ArrayList<>();
        VideoView video = activity.findViewById(R.id.videoView);
        // Each completion advances the playlist, so the loop ends only when the app hides the
        // video holder after the last item.
        while (shows(R.id.videoHolderView)) {
            played.add(shadowOf(video).getVideoURIString());
            // The completion listener is passed null as the player.
            shadowOf(video).getOnCompletionListener().onCompletion(null);
        }
        return played;
    }
}
