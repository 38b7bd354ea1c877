/*
 * Runs each user-facing job of the race app end to end under Robolectric: most tests call launch
 * from RaceAppBase to serve the RACE fixture and start MainActivity, then tap views, fire
 * WebViewClient callbacks and read shadows to check what the screen shows, what gets played and
 * which outside URL is opened. Expected values trace back to the RACE JSON and to the PNG sizes
 * chosen in serveRace, so changing either means changing the assertions here. The two static
 * helpers read a row's text and a musher icon's bitmap width.
 */
package com.soltelin.soltelin;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test for each of the app's jobs (../shared/JOBS.md), started as a user would. */
public class JobsTest extends RaceAppBase {

    /**
     * Only create() runs and no race.json has been written, so this sees the screen before any
     * data: logo up, menu hidden, the phone ad loaded, the Calligraphy font attribute set and the
     * asset folder already made.
     */
    @Test
    public void startOpensMainScreen() {
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(shows(R.id.logo));
        assertFalse(shows(R.id.menu_1));
        assertEquals("https://ads.sleddog-ads.example/mobile/phone", web(R.id.adWebView).getLastLoadedUrl());
        assertEquals(R.attr.fontPath, CalligraphyConfig.get().getAttrId());
        assertTrue(new File(activity.getFilesDir(), "soltelin").isDirectory());
    }

    @Test
    public void raceDataLoads() throws Exception {
        launch();
        // The progress dialog carried the download message and must be dismissed once loading
        // ends.
        assertEquals("Downloading your data...", shadowOf(progress()).getMessage().toString());
        assertFalse(progress().isShowing());
        for (int id : new int[] {R.id.menu_1, R.id.menu_2, R.id.menu_3, R.id.menu_4, R.id.menu_5, R.id.menu_6}) {
            assertTrue(shows(id));
        }
        assertTrue(shows(R.id.sponsorHolder));
        ImageView sponsor = activity.findViewById(R.id.sponsorImage);
        // Width 8 is the size given to sponsor_large.png in serveRace, so the logo must come from
        // the unpacked assets.zip.
        assertEquals(8, ((BitmapDrawable) sponsor.getDrawable()).getBitmap().getWidth());
        // The cached soltelin.json has to equal the served race text byte for byte.
        assertEquals(race.toString(), new String(Files.readAllBytes(new File(activity.getFilesDir(), "soltelin.json").toPath())));
        assertTrue(new File(activity.getFilesDir(), "soltelin/musher_1.jpg").isFile());
        // The downloaded zip is deleted after unpacking.
        assertFalse(new File(activity.getFilesDir(), "soltelin/soltelin.zip").exists());
    }

    /**
     * The live page is built as HTML from Livestream: a stream with live_video_url calls
     * launchLiveVideo, one with video_url (only Day 1 here) calls startVideo, and one with
     * more_info_url calls moreInfo, and the page defines all three functions.
     */
    @Test
    public void liveShowsStreamsAndPlaysThem() throws Exception {
        launch();
        touch(R.id.menu_1);
        assertTrue(shows(R.id.liveWebHolder));
        String page = web(R.id.liveWebView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("onClick=\"launchLiveVideo('https://live.example/start')\""));
        assertTrue(page.contains("onClick=\"startVideo(1,0,0)\""));
        assertTrue(page.contains("onClick=\"moreInfo('https://race.example/guide')\""));
        assertTrue(page.contains("function launchLiveVideo(") && page.contains("function startVideo(")
                && page.contains("function moreInfo("));

        WebView live = activity.findViewById(R.id.liveWebView);
        WebViewClient client = web(R.id.liveWebView).getWebViewClient();
        // The itcvideo scheme is caught by the client; for Day 1 the playlist is the sponsor
        // video, its one preroll, then the video, and after the last completion the live page
        // shows again.
        assertTrue(client.shouldOverrideUrlLoading(live, "itcvideo://1-0-0"));
        assertEquals(Arrays.asList(SPONSOR, "https://v.example/pre1.mp4", "https://v.example/day1.mp4"), playAll());
        assertTrue(shows(R.id.liveWebHolder));

        ((MainActivity.WebViewJavaScriptInterface) web(R.id.liveWebView).getJavascriptInterface("AndroidFunction"))
                .moreInfo("https://race.example/guide");
        // moreInfo called from page JavaScript reaches the interface registered as AndroidFunction
        // and opens the URL in an outside activity.
        assertEquals("https://race.example/guide", browsed());

        // A livevideo URL carries the stream address after the scheme; it opens in the live video
        // holder and turns the screen to sensor landscape.
        assertTrue(client.shouldOverrideUrlLoading(live, "livevideo://https://live.example/start"));
        assertTrue(shows(R.id.liveVideoHolder));
        assertEquals("https://live.example/start", web(R.id.liveVideo).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void standingsShowRows() throws Exception {
        launch();
        touch(R.id.menu_2);
        assertTrue(shows(R.id.standingsGridHolder));
        GridView grid = activity.findViewById(R.id.standingsGrid);
        View row = grid.getAdapter().getView(0, null, grid);
        // Row text is built from the first standings entry: Position 3 and Name form the name
        // line, Bib_Number 12 follows BIB, Direction In and Check_Point Nome join with a space,
        // and Time follows AT.
        assertEquals("3. Anna Berg", text(row, R.id.grid_standings_name));
        assertEquals("BIB 12", text(row, R.id.grid_standings_bib));
        assertEquals("In Nome", text(row, R.id.grid_standings_checkpoint));
        assertEquals("AT 10:00", text(row, R.id.grid_standings_time));
        View next = grid.getAdapter().getView(1, null, grid);
        // Neighbouring rows must differ in background, so rows alternate.
        assertFalse(row.getBackground().equals(next.getBackground()));
    }

    @Test
    public void newsOpensStory() throws Exception {
        launch();
        touch(R.id.menu_3);
        GridView grid = activity.findViewById(R.id.newsGrid);
        View row = grid.getAdapter().getView(0, null, grid);
        // The &amp; entity in Title is decoded; the description is Date, a newline, then Excerpt
        // with its <b> tags stripped.
        assertEquals("Teams & dogs", text(row, R.id.grid_news_title));
        assertEquals("March 12\nLeaders in Nome", text(row, R.id.grid_news_descr));

        grid.performItemClick(row, 0, 0);
        idle();
        assertEquals("https://race.example/news/1", web(R.id.newsStory).getLastLoadedUrl());
        // A Loading... progress dialog shows while the story loads, and only onPageFinished hides
        // it and swaps the grid for the story.
        assertEquals("Loading...", shadowOf(progress()).getMessage().toString());
        WebView story = activity.findViewById(R.id.newsStory);
        WebViewClient client = web(R.id.newsStory).getWebViewClient();
        client.onPageFinished(story, "https://race.example/news/1");
        idle();
        assertFalse(progress().isShowing());
        assertTrue(shows(R.id.newsStoryHolder));
        assertFalse(shows(R.id.newsGridHolder));
        // Links followed inside a story open in an outside activity without finishing this one.
        assertTrue(client.shouldOverrideUrlLoading(story, "http://other.example/"));
        assertEquals("http://other.example/", browsed());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void videosPlayTheTappedClip() throws Exception {
        launch();
        touch(R.id.menu_4);
        GridView grid = activity.findViewById(R.id.allVideosGrid);
        // The Empty category has no clips and gets no row, so only Highlights is listed.
        assertEquals(1, grid.getAdapter().getCount());
        ViewGroup clips = clips();
        assertEquals("Highlights", text(grid.getChildAt(0), R.id.grid_video_category));
        // Clip B, which has no Preroll key, gets no entry, so the row holds A and C and C sits at
        // index 1.
        assertEquals(2, clips.getChildCount());
        assertEquals("C", text(clips.getChildAt(1), R.id.clip_name));
        ImageView icon = clips.getChildAt(1).findViewById(R.id.clip_icon);
        // Width 4 is thumb.png as written in serveRace, fetched through the clip's Thumbnail_URL.
        assertEquals(4, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        icon.performClick();
        // First play of the day: the sponsor video, then C's two prerolls in order, then the clip.
        assertEquals(Arrays.asList(SPONSOR, "https://v.example/preC1.mp4", "https://v.example/preC2.mp4",
                "https://v.example/c.mp4"), playAll());
        assertTrue(shows(R.id.allVideosGridHolder));

        // A third category copying the Highlights clips but lacking Category_Name is added and the
        // app relaunched; with Empty still dropped it lands at position 1 and must still get a
        // view.
        JSONArray videos = race.getJSONArray("Videos");
        videos.put(new JSONObject().put("Clips", videos.getJSONObject(1).getJSONArray("Clips")));
        launch();
        touch(R.id.menu_4);
        grid = activity.findViewById(R.id.allVideosGrid);
        assertNotNull(grid.getAdapter().getView(1, null, grid));
    }

    @Test
    public void mushersOpenBio() throws Exception {
        launch();
        touch(R.id.menu_5);
        GridView grid = activity.findViewById(R.id.mushersGrid);
        View row = grid.getAdapter().getView(0, null, grid);
        // Grid rows show Name and Hometown as given, with no HTML escaping.
        assertEquals("Anna <Berg>", text(row, R.id.grid_mushers_name));
        assertEquals("Nome & Co", text(row, R.id.grid_mushers_hometown));
        // Width 5 is musher_1.jpg from the zip; missing.jpg is not in the zip, and the second
        // row's width 3 matches musher_0.jpg, which the test expects as the fallback icon.
        assertEquals(5, iconWidth(row));
        assertEquals(3, iconWidth(grid.getAdapter().getView(1, null, grid)));

        grid.performItemClick(row, 0, 0);
        idle();
        String bio = web(R.id.mushersDetail).getLastLoadDataWithBaseURL().data;
        // In the bio page the name is upper-cased and, like the hometown, HTML-escaped, the icon
        // is loaded by file URL from the asset folder, and Bio_HTML goes in unchanged.
        assertTrue(bio.contains("ANNA &lt;BERG&gt;"));
        assertTrue(bio.contains("Nome &amp; Co"));
        assertTrue(bio.contains("file://" + activity.getFilesDir().getAbsolutePath() + "/soltelin/musher_1.jpg"));
        assertTrue(bio.contains("<p>Since 2010</p>"));
        // The detail holder is shown only after the page reports it has finished.
        web(R.id.mushersDetail).getWebViewClient().onPageFinished(activity.findViewById(R.id.mushersDetail), null);
        idle();
        assertTrue(shows(R.id.mushersDetailHolder));
        WebView bioView = activity.findViewById(R.id.mushersDetail);
        assertTrue(web(R.id.mushersDetail).getWebViewClient().shouldOverrideUrlLoading(bioView, "http://other.example/"));
        assertEquals("http://other.example/", browsed());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void websiteOpensInBrowser() throws Exception {
        launch();
        touch(R.id.menu_6);
        // The sixth menu entry opens the race website in an outside activity.
        assertEquals("https://sleddog-race.example/race/", browsed());
    }

    @Test
    public void backReturnsToMenuThenAsksToExit() throws Exception {
        launch();
        touch(R.id.menu_3);
        GridView grid = activity.findViewById(R.id.newsGrid);
        // A null view is passed, so the news click handling must work from the position alone.
        grid.performItemClick(null, 0, 0);
        web(R.id.newsStory).getWebViewClient().onPageFinished(activity.findViewById(R.id.newsStory), null);
        idle();
        // Back first closes the story and returns to the news grid.
        activity.onBackPressed();
        idle();
        assertFalse(shows(R.id.newsStoryHolder));
        assertTrue(shows(R.id.newsGridHolder));

        // The back button then returns to the menu with the logo and sponsor shown again.
        touch(R.id.butBack);
        assertFalse(shows(R.id.newsGridHolder));
        assertFalse(shows(R.id.butBack));
        assertTrue(shows(R.id.logo));
        assertTrue(shows(R.id.sponsorHolder));
        assertTrue(shows(R.id.menu_3));

        // Back on the menu asks to exit: the negative button keeps the activity, while a second
        // back and the positive button finish it.
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.exit_app), shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoOverlayTogglesAndCloses() throws Exception {
        launch();
        touch(R.id.menu_4);
        clips().getChildAt(0).findViewById(R.id.clip_icon).performClick();
        assertTrue(shows(R.id.videoHolderView));
        // Each tap on the playing video toggles the navigation bar, and its first child closes the
        // video back to the videos grid with the back button shown.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(shows(R.id.navBar));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(shows(R.id.navBar));
        ((ViewGroup) activity.findViewById(R.id.navBar)).getChildAt(0).performClick();
        assertFalse(shows(R.id.videoHolderView));
        assertTrue(shows(R.id.allVideosGridHolder));
        assertTrue(shows(R.id.butBack));
    }

    @Test
    public void adStripShowsInSectionsAndOpensLinksOutside() throws Exception {
        launch();
        // The ad strip is hidden on the menu and shown inside sections.
        assertFalse(shows(R.id.adHolder));
        touch(R.id.menu_2);
        assertTrue(shows(R.id.adHolder));
        WebView ad = activity.findViewById(R.id.adWebView);
        WebViewClient client = web(R.id.adWebView).getWebViewClient();
        // Links on the ad host stay in the ad WebView and start nothing; any other host opens
        // outside.
        assertFalse(client.shouldOverrideUrlLoading(ad, "https://ads.sleddog-ads.example/next"));
        assertNull(browsed());
        assertTrue(client.shouldOverrideUrlLoading(ad, "https://sponsor.example/"));
        assertEquals("https://sponsor.example/", browsed());
        touch(R.id.butBack);
        assertFalse(shows(R.id.adHolder));
    }

    @Test
    public void analyticsRunThroughSessionAndSections() throws Exception {
        launch();
        touch(R.id.menu_1);
        touch(R.id.butBack);
        // Only checks that opening a section, going back and a full pause, stop and destroy run
        // without throwing.
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    /**
     * Reads the text of a TextView inside a grid row.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Gives the pixel width of a musher row's icon bitmap, which tells which PNG from serveRace it
     * shows.
     */
    static int iconWidth(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.grid_mushers_icon)).getDrawable()).getBitmap().getWidth();
    }
}
