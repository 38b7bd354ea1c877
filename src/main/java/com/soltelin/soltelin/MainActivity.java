/*
 * Drives a single-screen app: every resume checks connectivity, fetches a JSON feed, refreshes the
 * unpacked asset bundle when its URL changes, then animates in six title buttons. A tapped
 * button's label is copied into the back-button text, and later code compares that label to choose
 * which section to show, hide or return to. Sections appear and leave through chains of
 * animations, and each animation's end callback starts the next step. Videos play from a shared
 * static playlist ordered sponsor preroll, preroll clips, main video. WebView pages call back into
 * the activity through intercepted URL schemes and a JavaScript bridge.
 */
package com.soltelin.soltelin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Holds the parsed feed in fields that processData sets, and the section methods and playlist
 * builders read those fields on the assumption that processData has already filled them. Views are
 * looked up by id on every call rather than kept in fields.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Log tag used by the error and info log calls below.
     */
    private static final String TAG = "MAIN_ACTIVITY";
    /**
     * Application context, kept static so the static helper getSizeName and the preference calls
     * can use it; it is set early in onCreate, before loadAd passes it to getSizeName.
     */
    private static Context context;

    // JSON arrays
    private static JSONArray liveArray;
    /**
     * Feed arrays filled by processData. videosArray is then replaced by its filtered copy, so the
     * grid positions and playlist indices used later refer to these arrays as stored, not as sent
     * by the server.
     */
    private JSONArray standingsArray, newsArray, videosArray, mushersArray;

    // URLs
    private static String sponsorPrerollURL;

    // Video playlist
    private static ArrayList<String> playlist;

    // Progress dialog
    private ProgressDialog progressDialog;
    /**
     * Copied from the feed's Hide_Sponsor_Logo: 0 shows the sponsor logo and lets its fade
     * animations run, and any other value leaves the logo untouched. It holds 0 until the feed
     * arrives.
     */
    private int hideSponsorLogo;

    /**
     * Order matters here: the layout must be inflated before buttonsInit and loadAd look up views,
     * the static context must be set before loadAd reads the screen size, and createDir runs
     * before the download in onResume writes into the asset folder. The feed itself is fetched in
     * onResume, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set layout view
        setContentView(R.layout.activity_main);

        // Set context
        context = getApplicationContext();

        // Init progress dialog
        progressDialog = null;

        // Calligraphy font
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // Buttons
        buttonsInit();

        // Create directory in internal storage
        createDir();

        // Init vars
        playlist = new ArrayList<>();

        // Load the needed ad
        loadAd();
    }

    /**
     * Clearing the dialog reference after dismissing it matters to the WebView onPageFinished
     * callbacks: once the activity is paused, a late page load finds the field null and skips the
     * slide-in. initializeData also builds a fresh dialog next time because the field is null.
     */
    @Override
    protected void onPause(){
        super.onPause();

        // Hide the progress dialog
        hideProgressDialog();
        progressDialog = null;
    }

    /**
     * Runs on first start and on every return to the activity. The menu is hidden and every
     * section is reset to the title state, then the feed is fetched again, and its success path
     * ends in buttonsIn. Returning from another app therefore drops any open section and brings
     * the title menu back once the feed loads.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Hide the title buttons
        hideTitleButtons();

        // Reset all
        resetAll();

        // Check for data update
        setupAppData();
    }

    /**
     * Flurry sessions are opened in onStart and closed in onStop, so the logEvent calls made
     * elsewhere fall inside a session.
     */
    @Override
    protected void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    /**
     * Sets up the banner WebView. JavaScript, DOM storage and script-opened windows are enabled
     * for the ad page, and getSizeName picks the phone or tablet page.
     */
    private void loadAd() {
        // Reference
        WebView adView = (WebView) findViewById(R.id.adWebView);

        adView.setBackgroundColor(Color.TRANSPARENT);
        adView.getSettings().setDomStorageEnabled(true);
        adView.getSettings().setJavaScriptEnabled(true);
        adView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Override all url loading to launch external window
        adView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {}

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A navigation whose URL does not start with the ads subdomain prefix, such as a
                // tapped ad's destination, is handed to an external app through ACTION_VIEW and
                // cancelled here. URLs with the prefix, and a null URL, return false and load in
                // the banner itself.
                if(url != null && !url.startsWith("https://ads.")){
                    // Launch url in external window
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                return false;
            }
        });

        // Get size name
        int refWidth = getSizeName(context);

        // Load the ad page
        adView.loadUrl(((refWidth > 0) ? "https://ads.sleddog-ads.example/mobile/tablet" : "https://ads.sleddog-ads.example/mobile/phone"));
    }

    /**
     * Maps the configuration's screen size class to 0 for small or normal screens and 1 for large
     * or extra-large ones. An undefined size class also stays 0, because the switch has no default
     * case.
     */
    private static int getSizeName(Context context) {
        // Sizes: 0 - small devices, 1 - large devices

        // Vars
        int sizeName = 0;

        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // screenLayout packs several fields into one int, so masking keeps only the size bits that
        // the switch compares. For example, a large tablet gives SCREENLAYOUT_SIZE_LARGE after
        // masking, which yields 1 and the tablet ad page.
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                // Small screen
                sizeName = 0;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                // Extra-large screen - tablet
                sizeName = 1;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                // Large screen - tablet
                sizeName = 1;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                // Normal screen - phone
                sizeName = 0;
                break;
        }

        return sizeName;
    }

    /**
     * Returns the screen to the title state without animation. Every section holder is hidden and
     * its running animation cleared, the background panel and back button go away, and the logo
     * comes back.
     */
    private void resetAll() {
        // Sub views
        findViewById(R.id.adHolder).setVisibility(View.INVISIBLE);
        View videoHolder = findViewById(R.id.videoHolderView);
        View liveWebHolder = findViewById(R.id.liveWebHolder);
        View liveVideoHolder = findViewById(R.id.liveVideoHolder);
        View standingsGridHolder = findViewById(R.id.standingsGridHolder);
        TextView noStandings = (TextView) findViewById(R.id.noStandings);
        View newsGridHolder = findViewById(R.id.newsGridHolder);
        View newsStoryHolder = findViewById(R.id.newsStoryHolder);
        View mushersGridHolder = findViewById(R.id.mushersGridHolder);
        View mushersDetailHolder = findViewById(R.id.mushersDetailHolder);
        View allVideosGridHolder = findViewById(R.id.allVideosGridHolder);
        View navBar = findViewById(R.id.navBar);

        // Reference views
        View backBut = findViewById(R.id.butBack);
        ImageView bgsub = (ImageView) findViewById(R.id.bgsub);
        ImageView logo = (ImageView) findViewById(R.id.logo);

        // Hide
        navBar.setVisibility(View.INVISIBLE);
        // Playback is stopped only when the player holder is showing; the holder itself is hidden
        // further down, together with the other views being reset.
        if (videoHolder.getVisibility() == View.VISIBLE) {
            // Reference
            VideoView videoView = (VideoView) findViewById(R.id.videoView);

            // Stop and hide the video
            videoView.stopPlayback();
        }
        liveWebHolder.setVisibility(View.GONE);
        liveVideoHolder.setVisibility(View.GONE);
        standingsGridHolder.setVisibility(View.GONE);
        noStandings.setVisibility(View.GONE);
        newsGridHolder.setVisibility(View.GONE);
        newsStoryHolder.setVisibility(View.GONE);
        allVideosGridHolder.setVisibility(View.GONE);
        mushersGridHolder.setVisibility(View.GONE);
        mushersDetailHolder.setVisibility(View.GONE);

        // Clear animations
        liveWebHolder.clearAnimation();
        standingsGridHolder.clearAnimation();
        noStandings.clearAnimation();
        newsGridHolder.clearAnimation();
        newsStoryHolder.clearAnimation();
        allVideosGridHolder.clearAnimation();
        mushersGridHolder.clearAnimation();
        mushersDetailHolder.clearAnimation();

        // Reset views
        videoHolder.setVisibility(View.GONE);
        // These lines undo the section entry chain: bgsub and the back button are what fadeInBgSub
        // and slideInBackBut showed, and the logo is what fadeOutLogo hid. Portrait is requested
        // again at the end because video playback can leave the device in sensor or landscape
        // orientation.
        bgsub.setVisibility(View.INVISIBLE);
        backBut.setVisibility(View.GONE);
        logo.setVisibility(View.VISIBLE);

        // Set device orientation to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * Sends the system back key through goBack, so it unwinds one level at a time. The activity
     * finishes only through the confirm dialog at the title screen.
     */
    @Override
    public void onBackPressed() {
        // Set backbutton to behave like goback
        goBack();
    }

    /**
     * Unwinds one level, checked in priority order: a playing clip first, then the live stream
     * player, then a news or musher detail page, then any open section. Only when none of these is
     * visible does it ask to leave the app.
     */
    private void goBack() {
        // Reference views
        View videoHolder = findViewById(R.id.videoHolderView);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        View liveVideoHolder = findViewById(R.id.liveVideoHolder);
        CustomWebView liveVideo = (CustomWebView) findViewById(R.id.liveVideo);
        View navBar = findViewById(R.id.navBar);

        // Hide
        navBar.setVisibility(View.INVISIBLE);
        // Leaving a clip: playback stops, and the list it was started from comes back according to
        // the section label, the live list for menu_1 or the videos grid for menu_4, with the back
        // button shown again.
        if (videoHolder.getVisibility() == View.VISIBLE) {
            videoHolder.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            videoView.stopPlayback();

            // Set device orientation to portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

            // Get current menu title
            String menuTitle = ((TextView) findViewById(R.id.butBackText)).getText().toString();

            // Check menu title
            View backButton = findViewById(R.id.butBack);
            if (menuTitle.equals(getString(R.string.menu_1))) {
                // Reference
                View liveWebHolder = findViewById(R.id.liveWebHolder);

                // Show the right view
                liveWebHolder.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            } else if (menuTitle.equals(getString(R.string.menu_4))) {
                // Reference
                View allVideosGridHolder = findViewById(R.id.allVideosGridHolder);

                // Show the right view
                allVideosGridHolder.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        } else {
            // Reference views
            View liveWebHolder = findViewById(R.id.liveWebHolder);
            // Leaving the live stream: the list is shown again and the stream WebView loads a
            // blank page, so the stream page stops running while it is hidden.
            if (liveVideoHolder.getVisibility() == View.VISIBLE) {
                liveVideoHolder.setVisibility(View.GONE);
                liveWebHolder.setVisibility(View.VISIBLE);

                // Set device orientation to portrait
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

                // Load blank web page
                liveVideo.loadUrl("about:blank");
            } else {
                View standingsGridHolder = findViewById(R.id.standingsGridHolder);
                TextView noStandings = (TextView) findViewById(R.id.noStandings);
                View newsGridHolder = findViewById(R.id.newsGridHolder);
                View newsStoryHolder = findViewById(R.id.newsStoryHolder);
                View mushersGridHolder = findViewById(R.id.mushersGridHolder);
                View mushersDetailHolder = findViewById(R.id.mushersDetailHolder);
                View allVideosGridHolder = findViewById(R.id.allVideosGridHolder);

                // A detail page slides out first. The end callback in animateSubviewOut then
                // slides the matching grid back in, so the user lands on the grid rather than on
                // the title.
                if (newsStoryHolder.getVisibility() == View.VISIBLE) {
                    // Reset news view
                    resetNewsView();

                    // Animate out
                    animateSubviewOut(newsStoryHolder);
                } else if (mushersDetailHolder.getVisibility() == View.VISIBLE) {
                    // Reset mushers view
                    resetMushersView();

                    // Animate out
                    animateSubviewOut(mushersDetailHolder);
                } else if (liveWebHolder.getVisibility() == View.VISIBLE || standingsGridHolder.getVisibility() == View.VISIBLE || noStandings.getVisibility() == View.VISIBLE || newsGridHolder.getVisibility() == View.VISIBLE || mushersGridHolder.getVisibility() == View.VISIBLE || allVideosGridHolder.getVisibility() == View.VISIBLE) {
                    // Hide ad
                    findViewById(R.id.adHolder).setVisibility(View.INVISIBLE);

                    // Slide out the back button and the current section
                    slideOutBackBut();
                } else {
                    // Alert dialog
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage(getString(R.string.exit_app))
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                // Because onBackPressed is overridden to call goBack, the parent
                                // implementation is called directly here to get the default back
                                // handling that leaves the activity.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Quit app using parent call
                                    MainActivity.super.onBackPressed();
                                }
                            })
                            .setNegativeButton("No",null)
                            .show();
                }
            }
        }
    }

    /**
     * A fetch starts only on a connected or connecting network. Otherwise an error dialog appears
     * and the title buttons stay hidden, as onResume left them.
     */
    private void setupAppData (){
        // Check for connection
        if(isConnected()){
            // Get data
            initializeData();
        } else {
            // Show connection error
            showError(getString(R.string.error_noconnection));
        }
    }

    private boolean isConnected(){
        // Check connection
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, for example in airplane
        // mode, and that counts as not connected.
        return (ni != null && ni.isConnectedOrConnecting());
    }

    /**
     * Starts the feed request behind a modal progress dialog. The callback either parses the
     * result and hands it to processData, which continues the chain, or shows an error.
     */
    private void initializeData() {
        // Callback for getting data from the web service
        final GetJsonAsync gja = new GetJsonAsync(MainActivity.this, new GetJsonAsync.PostGetJson() {

            @Override
            public void getJsonDone(String jsonResult) {
                // GetJsonAsync reports failure with the literal string error, so that check must
                // come before parsing. A body that is not a JSON object throws JSONException and
                // gets the same generic error.
                try {
                    // Check if result is valid
                    if (jsonResult.equals("error")) {
                        // Hide the progress dialog
                        hideProgressDialog();

                        // Show a generic error message
                        showError(getString(R.string.error_occurred));

                    } else {
                        // Create jsonObject
                        JSONObject jObj = new JSONObject(jsonResult);

                        // Process the data
                        processData(jObj);
                    }
                } catch (JSONException e) {
                    // Hide the progress dialog
                    hideProgressDialog();

                    // Show a generic error message
                    showError(getString(R.string.error_occurred));
                    Log.e("JSONException", "Error: " + e.toString());
                }
            }
        });

        // Init progress dialog
        if (progressDialog == null) {
            // Setup progress dialog
            progressDialog = new ProgressDialog(this);
            // An existing dialog is reused; after onPause has cleared the field, a new one is
            // built. The dialog cannot be dismissed by touch or by the back key, so the user waits
            // until processData or an error path hides it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }

        // set message
        progressDialog.setMessage("Downloading your data...");
        progressDialog.show();
        // Because the dialog is not cancelable, this listener runs only when cancel is called on
        // the dialog in code; it then cancels the request task.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancel the data request
                gja.cancel(true);
            }
        });

        // Do service call
        gja.execute();
    }

    /**
     * Stores the feed sections in fields, then decides whether the asset bundle must be fetched. A
     * new Asset_URL wipes the asset folder and resets the loaded flag; a flag of 0 or less starts
     * a download, and any other value runs didUpdate at once. Every required key is read with a
     * throwing getter, so one missing key stops the whole update and shows the exception text.
     */
    private void processData(JSONObject jObj) {
        // Check if result is valid
        if (jObj != null) {
            try {
                // Check existing asset url
                String existingAssetUrl = HelperSharedPreferences.getSharedPreferencesString(context, getString(R.string.zip_url), "");
                // The stored URL defaults to an empty string, so on first run any feed URL counts
                // as new and the folder is reset before the first download.
                String newAssetUrl = jObj.getString("Asset_URL");

                // Hide sponsor logo flag
                hideSponsorLogo = jObj.getInt("Hide_Sponsor_Logo");
                // Assigned before the asset check; the section methods and both playlist builders
                // read these fields and the preroll URL later.
                sponsorPrerollURL = jObj.getString("Sponsor_Video_URL");
                liveArray = jObj.getJSONArray("Livestream");
                standingsArray = jObj.getJSONArray("Standings");
                videosArray = jObj.getJSONArray("Videos");
                newsArray = jObj.getJSONArray("Posts");
                mushersArray = jObj.getJSONArray("Mushers");

                // Clean up videos
                cleanupVideosArray();

                // Check asset url
                if (!newAssetUrl.equals(existingAssetUrl)) {
                    // Delete old assets
                    deleteAssets(new File(getFilesDir().getAbsolutePath() + "/soltelin/"));

                    // Create directory
                    createDir();

                    // Update zip loaded preference
                    HelperSharedPreferences.putSharedPreferencesInt(context, getString(R.string.zip_loaded), 0);

                    // Update zip url preference
                    HelperSharedPreferences.putSharedPreferencesString(context, getString(R.string.zip_url), newAssetUrl);

                }

                // Check if assets have been installed -- checks first in sharedpreferences
                int zipLoaded = HelperSharedPreferences.getSharedPreferencesInt(context, getString(R.string.zip_loaded), -1);

                // The loaded flag reads -1 when it was never stored, 0 after a URL change, and 1
                // after a successful download. For example, a first run reads -1 and downloads; a
                // later resume with the same URL reads 1 and goes straight to didUpdate.
                if (zipLoaded <= 0) {
                    // Download the zip file
                    updateFromInternet(newAssetUrl);
                } else {
                    // Did update
                    didUpdate();
                }
            } catch (JSONException e) {
                // Hide the progress dialog
                hideProgressDialog();

                // Show a generic error message
                showError(e.toString());
            }
        } else {
            // Hide the progress dialog
            hideProgressDialog();

            // Show a generic error message
            showError(getString(R.string.error_occurred));
        }
    }

    /**
     * Downloads the bundle to a fixed file name inside the asset folder that createDir made, then
     * continues into unzipping.
     */
    private void updateFromInternet(String assetUrl) {
        // Define full zip path
        String zipPath = getFilesDir().getAbsolutePath() + "/soltelin/soltelin.zip";

        DownloadFileAsync downloadFile = new DownloadFileAsync(zipPath, new DownloadFileAsync.PostDownload() {

            @Override
            public void downloadDone(File file) {
                // Update done
                unzipAssets(file);

                // Update zip loaded preference, unless the download failed (file is null)
                if (file != null) {
                    // The flag is written after unzipAssets has started its task, not after
                    // extraction ends. When the download returns null the flag is left unchanged,
                    // so the next resume tries the download again.
                    HelperSharedPreferences.putSharedPreferencesInt(context, getString(R.string.zip_loaded), 1);
                }
            }
        });

        downloadFile.execute(assetUrl);
    }

    /**
     * Unpacks the bundle on a background task. On this path didUpdate runs only from the unzip
     * callback, which is where the sponsor image is read from the asset folder.
     */
    private void unzipAssets(File zipFile) {
        // Extract the data
        DecompressAsync decompressAsync = new DecompressAsync(zipFile, MainActivity.this, new DecompressAsync.PostUnzip() {
            @Override
            public void unzipDone() {
                // Data is done
                didUpdate();
            }
        });

        decompressAsync.execute();
    }

    /**
     * The common end of both asset paths: shows the sponsor logo, closes the download dialog and
     * animates the title buttons in.
     */
    private void didUpdate() {
        // Load sponsor image
        loadSponsorImage();

        // Hide the progress dialog
        hideProgressDialog();

        // Animate buttons in
        buttonsIn();
    }

    /**
     * The holder is shown whenever the flag is 0, but the image is set only if sponsor_large.png
     * exists in the unpacked assets. Without that file, the view keeps whatever image it already
     * had.
     */
    private void loadSponsorImage() {
        // Check for the right return flag
        if (hideSponsorLogo == 0) {
            // Reference
            ImageView sponsorImage = (ImageView) findViewById(R.id.sponsorImage);

            // Show the sponsor logo
            findViewById(R.id.sponsorHolder).setVisibility(View.VISIBLE);

            // Big sponsor logo filename
            String fileName = context.getFilesDir().getAbsolutePath() + "/soltelin/sponsor_large.png";

            // Check if exists on disk
            File imgFile = new File(fileName);
            if (imgFile.exists()) {
                Bitmap imageBitmap = BitmapFactory.decodeFile(fileName);
                sponsorImage.setImageBitmap(imageBitmap);
            }
        }
    }

    /**
     * Accepts a null or already hidden dialog, so every error path can call it without checking
     * first.
     */
    private void hideProgressDialog() {
        // Set mode
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Hides the progress dialog first, so the modal loading dialog never stays up alongside the
     * error alert.
     */
    public void showError(String msg) {
        // Hide the progress dialog
        hideProgressDialog();

        // Show an error alert
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.error_title));
        builder.setMessage(msg);
        builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Wrapping the base context lets Calligraphy apply the fontPath attribute, configured in
     * onCreate, to the views this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Font override
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /***** Buttons *****/

    private void buttonsInit() {
        // References to buttons
        TextView menu_1 = (TextView) findViewById(R.id.menu_1);
        TextView menu_2 = (TextView) findViewById(R.id.menu_2);
        TextView menu_3 = (TextView) findViewById(R.id.menu_3);
        TextView menu_4 = (TextView) findViewById(R.id.menu_4);
        TextView menu_5 = (TextView) findViewById(R.id.menu_5);
        TextView menu_6 = (TextView) findViewById(R.id.menu_6);
        View but_back = findViewById(R.id.butBack);

        // Custom button listener to maintain highlight state
        initButton(menu_1);
        initButton(menu_2);
        initButton(menu_3);
        initButton(menu_4);
        initButton(menu_5);
        initButton(menu_6);
        // The back button gets the same touch handling as the menu items; onMenuClick recognises
        // it and calls goBack.
        initButton(but_back);
    }

    /**
     * INVISIBLE keeps each button's layout space, so nothing shifts when buttonsIn later slides
     * them back in.
     */
    private void hideTitleButtons() {
        // References to buttons
        TextView menu_1 = (TextView) findViewById(R.id.menu_1);
        TextView menu_2 = (TextView) findViewById(R.id.menu_2);
        TextView menu_3 = (TextView) findViewById(R.id.menu_3);
        TextView menu_4 = (TextView) findViewById(R.id.menu_4);
        TextView menu_5 = (TextView) findViewById(R.id.menu_5);
        TextView menu_6 = (TextView) findViewById(R.id.menu_6);

        // Hide
        menu_1.setVisibility(View.INVISIBLE);
        menu_2.setVisibility(View.INVISIBLE);
        menu_3.setVisibility(View.INVISIBLE);
        menu_4.setVisibility(View.INVISIBLE);
        menu_5.setVisibility(View.INVISIBLE);
        menu_6.setVisibility(View.INVISIBLE);
    }

    /**
     * Replaces click handling with a raw touch listener: a press dims the view to half opacity,
     * and a release restores it and runs onMenuClick. Every branch returns true, which consumes
     * each event, so no ordinary click listener on the view fires. A button that is not visible
     * ignores both press and release.
     */
    public void initButton(final View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN :
                        if (button.getVisibility() == View.VISIBLE) {
                            // Highlight the view
                            button.setAlpha(0.50f);

                            // Force redraw
                            button.invalidate();
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (button.getVisibility() == View.VISIBLE) {
                            // De-highlight the view
                            button.setAlpha(1.0f);

                            // Force redraw
                            button.invalidate();

                            // Run menu click process
                            onMenuClick(button);
                        }
                        return true;
                }
                return true;
            }
        });
    }

    /**
     * Slides the six buttons in, alternating from the left and the right by row; animateButton
     * makes each one visible when its animation starts.
     */
    private void buttonsIn() {
        // References to buttons
        TextView menu_1 = (TextView) findViewById(R.id.menu_1);
        TextView menu_2 = (TextView) findViewById(R.id.menu_2);
        TextView menu_3 = (TextView) findViewById(R.id.menu_3);
        TextView menu_4 = (TextView) findViewById(R.id.menu_4);
        TextView menu_5 = (TextView) findViewById(R.id.menu_5);
        TextView menu_6 = (TextView) findViewById(R.id.menu_6);

        // Button animations
        animateButton(menu_1, R.anim.slide_from_left);
        animateButton(menu_2, R.anim.slide_from_right);
        animateButton(menu_3, R.anim.slide_from_left);
        animateButton(menu_4, R.anim.slide_from_right);
        animateButton(menu_5, R.anim.slide_from_left);
        animateButton(menu_6, R.anim.slide_from_right);

        // ***** Set up for flurry
        FlurryAgent.logEvent("TITLE_SECTION");
    }

    /**
     * Slides the buttons out in the opposite directions. The end of menu_6's slide to the right
     * starts the logo fade that leads into the chosen section, so menu_6 must keep that animation.
     */
    private void buttonsOut() {
        // References to buttons
        TextView menu_1 = (TextView) findViewById(R.id.menu_1);
        TextView menu_2 = (TextView) findViewById(R.id.menu_2);
        TextView menu_3 = (TextView) findViewById(R.id.menu_3);
        TextView menu_4 = (TextView) findViewById(R.id.menu_4);
        TextView menu_5 = (TextView) findViewById(R.id.menu_5);
        TextView menu_6 = (TextView) findViewById(R.id.menu_6);

        // Button animations
        animateButton(menu_1, R.anim.slide_to_left);
        animateButton(menu_2, R.anim.slide_to_right);
        animateButton(menu_3, R.anim.slide_to_left);
        animateButton(menu_4, R.anim.slide_to_right);
        animateButton(menu_5, R.anim.slide_to_left);
        animateButton(menu_6, R.anim.slide_to_right);
    }

    /**
     * Makes the holder visible before fading, so the fade is seen even if the holder was hidden,
     * then removes it from layout when the 300 ms fade ends. Nothing happens when the feed asked
     * to hide the logo.
     */
    private void fadeSponsorLogoOut() {
        // Check for the right return flag
        if (hideSponsorLogo == 0) {
            // Reference view
            final View sponsorHolder = findViewById(R.id.sponsorHolder);

            // Show the sponsor logo
            sponsorHolder.setVisibility(View.VISIBLE);

            Animation anima = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            anima.setDuration(300);
            sponsorHolder.startAnimation(anima);

            // Listener
            anima.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Remove from view
                    sponsorHolder.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
    }

    /**
     * Counterpart used when returning to the title: the holder is shown and faded in over 300 ms,
     * and each appearance is logged to Flurry.
     */
    private void fadeSponsorLogoIn() {
        // Check for the right return flag
        if (hideSponsorLogo == 0) {
            // Reference views
            final View sponsorHolder = findViewById(R.id.sponsorHolder);

            // Add to view
            sponsorHolder.setVisibility(View.VISIBLE);

            Animation anima = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            anima.setDuration(300);
            sponsorHolder.startAnimation(anima);

            // Listener
            anima.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            // ***** Set up for flurry
            FlurryAgent.logEvent("SPONSOR_LOGO");
        }
    }

    /**
     * Identifies the button by comparing it with each menu view. Menus 1 to 5 start the out
     * animation and record the label that the animation chain reads later; menu_6 opens an
     * external web page and stays on the title screen; the back button unwinds through goBack.
     */
    public void onMenuClick(View button) {
        // Check which button was pressed and respond appropriately
        if (button == findViewById(R.id.menu_1)) {
            // Animate out the buttons
            buttonsOut();

            // Set the back button text
            setBackText(R.id.menu_1);
        } else if (button == findViewById(R.id.menu_2)) {
            // Animate out the buttons
            buttonsOut();

            // Set the back button text
            setBackText(R.id.menu_2);
        } else if (button == findViewById(R.id.menu_3)) {
            // Animate out the buttons
            buttonsOut();

            // Set the back button text
            setBackText(R.id.menu_3);
        } else if (button == findViewById(R.id.menu_4)) {
            // Animate out the buttons
            buttonsOut();

            // Set the back button text
            setBackText(R.id.menu_4);
        } else if (button == findViewById(R.id.menu_5)) {
            // Animate out the buttons
            buttonsOut();

            // Set the back button text
            setBackText(R.id.menu_5);
        } else if (button == findViewById(R.id.menu_6)) {
            // Launch to website
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sleddog-race.example/race/"));
            startActivity(intent);

        } else if (button == findViewById(R.id.butBack)) {
            // Go back
            goBack();
        }
    }

    /***** Live tab methods *****/

    private void showLive() {
        // Wv holder
        View liveWebHolder;

        // Live web view
        WebView liveWebView;

        // Vars
        String myString, template, liveContent, htmlLive;
        // Builds an HTML table from liveArray, with one tinted divider row per non-empty section
        // and rows for its streams. The table is inserted into the live raw template at
        // **LIVECONTENT** and loaded in the live WebView, with JavaScript and the AndroidFunction
        // bridge enabled.
        String sectionName, title, liveVideoURL, videoURL, moreInfoURL, listColor;
        String liveLink;

        // ***** Set up for flurry
        FlurryAgent.logEvent("LIVE_SECTION");

        // Build the html table from the live sections
        htmlLive = "<table width=100% cellpadding=\"8\" cellspacing=\"0\">";
        // A JSONException inside one section is logged and the loop moves on to the next section;
        // rows already appended for the broken section stay in the table.
        for (int i = 0; i < liveArray.length(); i++) {
            try {
                // Reference current post
                JSONObject jObj = liveArray.getJSONObject(i);

                // Get data
                sectionName = jObj.getString("name");
                JSONArray jStreams = jObj.getJSONArray("streams");
                // A section with no streams adds nothing, not even its divider row.
                if (jStreams.length() > 0) {
                    // Section divider
                    htmlLive += "<tr valign=\"top\"><td align=\"left\" bgcolor=\"#E5CDB8\" " +
                            "style=\"opacity:0.7;font-family:HelveticaNeue-CondensedBold;font-size:22px\">" +
                            TextUtils.htmlEncode(sectionName.toUpperCase()) + "</td></tr>";

                    // Rows alternate tint by stream index, restarting in each section: x 0 uses
                    // #9DAABF, x 1 uses #6884B5, and x 2 goes back to #9DAABF.
                    for (int x = 0; x < jStreams.length(); x++) {
                        // Toggle list colors
                        if (x % 2 == 0) {
                            // Grey/reddish list color
                            listColor = "#9DAABF";
                        } else {
                            // Blue list color
                            listColor = "#6884B5";
                        }

                        // Reference a streams object
                        JSONObject jStream = jStreams.getJSONObject(x);

                        // Get data
                        title = jStream.getString("title");
                        String excerpt = jStream.getString("excerpt");
                        liveVideoURL = jStream.getString("live_video_url");
                        videoURL = jStream.getString("video_url");
                        moreInfoURL = jStream.getString("more_info_url");

                        // Add custom content
                        liveLink = "";

                        // Check for live only
                        if (sectionName.equals("Live")) {
                            // Check for live now link
                            if (liveVideoURL.length() > 0) {
                                // In the section named exactly Live, only streams with a
                                // live_video_url get a row, holding the title and a WATCH NOW box,
                                // and no header row is added. The URL is first escaped for a
                                // single-quoted JavaScript string, then HTML-encoded because it
                                // sits inside a double-quoted attribute, which is decoded before
                                // the script runs. A quote becomes \' and then \&#39;, which
                                // decodes back to \'.
                                liveLink = "<span style=\"font-family:HelveticaNeue-CondensedBold;font-size:22px\">" + TextUtils.htmlEncode(title) + "</span>" + "</br>" +
                                        "<div style=\"background-color:#0e3240;margin:20px;padding:10px;text-decoration:none;color: #E5CDB8;\"" +
                                        " onClick=\"launchLiveVideo('" + TextUtils.htmlEncode(jsString(liveVideoURL)) + "')\"" + ">WATCH NOW</div>";
                            }
                        } else {
                            // Other sections prefer a playable video: the box passes the section
                            // index, the stream index and preroll flag 0 to the page's startVideo,
                            // so those indices must match liveArray as stored. Without a video, a
                            // more_info_url gives a MORE INFO box instead; with neither, only the
                            // header row appears.
                            if (videoURL.length() > 0) {
                                liveLink += "<div style=\"background-color:#0e3240;margin:20px;padding:10px;text-decoration:none;color: #E5CDB8;\"" +
                                        " onClick=\"startVideo(" + i + "," + x + "," + 0 + ")" + "\"" + ">WATCH NOW</div>";
                            } else if (moreInfoURL.length() > 0) {
                                liveLink += "<div style=\"background-color:#0e3240;margin:20px;padding:10px;text-decoration:none;color: #E5CDB8;\"" +
                                        " onClick=\"moreInfo('" + TextUtils.htmlEncode(jsString(moreInfoURL)) + "')\"" + ">MORE INFO</div>";
                            }

                            // Get the header
                            htmlLive += "<tr valign=\"top\"><td align=\"left\" bgcolor=\"" + listColor + "\" " +
                                    "style=\"opacity:0.7;\"><span style=\"font-family:HelveticaNeue-CondensedBold;font-size:22px\">" + TextUtils.htmlEncode(title) + "</span><br />" +
                                    "<span style=\"font-family:HelveticaNeue-CondensedBold;font-size:18px\">" +
                                    TextUtils.htmlEncode(excerpt) + "</span></td></tr>";
                        }

                        // Append story
                        if (liveLink.length() > 0) {
                            // The action row reuses the stream's tint, so the header and its
                            // button read as one block.
                            htmlLive += "<tr valign=\"top\"><td align=\"center\" bgcolor=\"" + listColor + "\" " +
                                    "style=\"opacity:0.7;\">" + liveLink + "</td></tr>";
                        }
                    }
                }
            }  catch (JSONException e) {
                Log.e(TAG, "Error: " + e.toString());
            }
        }

        // Live content
        liveContent = htmlLive + "</table>";

        // Set the web view
        liveWebHolder = findViewById(R.id.liveWebHolder);
        liveWebHolder.setVisibility(View.VISIBLE);

        // Live web view
        liveWebView = (WebView) findViewById(R.id.liveWebView);
        liveWebView.setBackgroundColor(Color.TRANSPARENT);
        liveWebView.setWebChromeClient(new WebChromeClient());
        liveWebView.getSettings().setDomStorageEnabled(true);
        liveWebView.getSettings().setJavaScriptEnabled(true);
        liveWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Exposes the bridge object to page scripts under the name AndroidFunction; only methods
        // annotated with JavascriptInterface, here moreInfo, can be called from the page.
        liveWebView.addJavascriptInterface(new WebViewJavaScriptInterface(MainActivity.this), "AndroidFunction");

        // Override url loading to launch exterior web page
        liveWebView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {}

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Check for custom url first
                if(url != null && url.startsWith("itcvideo://")) {
                    // Run custom javascript handler
                    makePlaylistForLive(url);
                    return true;
                } else if(url != null && url.startsWith("livevideo://")) {
                    // Get the url info
                    String embedSrc = url.replace("livevideo://", "");

                    // Run custom javascript handler
                    showLiveVideo(embedSrc);
                    return true;
                }

                return false;
            }
        });

        // The page loads with a null base URL. A failure to read the template or to load is caught
        // with no message, and the list stays blank.
        try {
            // Get template from raw resources
            template = getStringFromFile("live");

            // Replace content
            myString = template.replace("**LIVECONTENT**", liveContent);

            // Add content to live web view
            liveWebView.loadDataWithBaseURL(null, myString, "text/html", "UTF-8", null);

        }  catch (Exception e) {
        }
    }

    /**
     * Escapes a value for a single- or double-quoted JavaScript string literal: backslash, both
     * quote marks, CR, LF, and the two Unicode line and paragraph separators, which also end a
     * line in JavaScript source. For example, a\b'c becomes a\\b\'c. All other characters pass
     * through unchanged.
     */
    private static String jsString(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case 0x2028: sb.append("\\u2028"); break;
                case 0x2029: sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Switches to the stream player: landscape is requested, the list is hidden but keeps its
     * layout space, and the custom WebView is initialised with this activity before the URL loads.
     * goBack reverses these steps.
     */
    private void showLiveVideo(String url) {
        // View
        View liveWebHolder, liveVideoHolder;

        // Set device orientation to landscape
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Hide the normal webview
        liveWebHolder = findViewById(R.id.liveWebHolder);
        liveWebHolder.setVisibility(View.INVISIBLE);

        // Set up live video holder
        liveVideoHolder = findViewById(R.id.liveVideoHolder);
        CustomWebView liveVideo = (CustomWebView) findViewById(R.id.liveVideo);
        liveVideo.initWithContext(MainActivity.this);
        liveVideoHolder.setVisibility(View.VISIBLE);

        // Load url
        try {
            liveVideo.loadUrl(url);
        }  catch (Exception e) {
        }
    }

    /***** Standings tab methods *****/

    private void showStandings() {
        // An empty standings array shows the noStandings message instead of the grid, and
        // slideOutBackBut checks which of the two is visible when leaving. Only the non-empty case
        // is logged to Flurry.
        View standingsGridHolder;
        if(standingsArray.length() > 0) {
            // ***** Set up for flurry
            FlurryAgent.logEvent("STANDINGS_SECTION");

            standingsGridHolder = findViewById(R.id.standingsGridHolder);
            standingsGridHolder.setVisibility(View.VISIBLE);
            GridView standingsGrid = (GridView) findViewById(R.id.standingsGrid);

            // Set adapter
            StandingsAdapter stAdapter = new StandingsAdapter(MainActivity.this, standingsArray);
            standingsGrid.setAdapter(stAdapter);

            // Show the grid with standings
            slideContentIn(standingsGridHolder);
        } else {
            TextView noStandings = (TextView) findViewById(R.id.noStandings);
            noStandings.setVisibility(View.VISIBLE);
            slideContentIn(noStandings);
        }
    }

    /***** Video player methods *****/

    public void makePlaylistForLive(String url) {
        // Reference views
        View liveWebHolder;
        View backButton;
        View videoHolder;
        VideoView videoView;

        // Vars
        int rgLive, rgStream, rgPreroll;
        JSONObject jObj;
        JSONArray jPrerolls;
        String videoURL;

        // Trim the "itcvideo://" prefix
        String trimmed = url.substring(11, url.length());

        // Explode
        String[] k = trimmed.split("-");

        // Get values
        rgLive = Integer.parseInt(k[0]);
        rgStream = Integer.parseInt(k[1]);
        rgPreroll = Integer.parseInt(k[2]);

        // Clear playlist
        playlist.clear();

        // The indices select liveArray[section].streams[stream]; an index out of range throws
        // JSONException and nothing plays.
        try {
            // Get objects
            jObj = liveArray.getJSONObject(rgLive);
            jObj = jObj.getJSONArray("streams").getJSONObject(rgStream);
            jPrerolls = jObj.getJSONArray("preroll");
            videoURL = jObj.getString("video_url");

            // Check for sponsor preroll
            // Shared pref key
            String prefKey = context.getString(R.string.sponsor_video_key);

            // Shared pref value
            String prefStoredValue = HelperSharedPreferences.getSharedPreferencesString(context, prefKey, "");

            // Today's date
            Date today = new Date();
            // Dates are formatted as yyyy-MM-dd with a fixed locale, so the stored string and
            // today's string are equal only on the same calendar day.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String todayString = dateFormat.format(today);

            // Check url
            if (sponsorPrerollURL.length() > 0) {
                // Check for stored preference
                if (prefStoredValue.length() == 0) {
                    // The sponsor clip is queued at most once per calendar day across both
                    // playlist builders, which share the preference key. An empty stored value or
                    // a different date queues the clip and stores today; today's date skips it.
                    // For example, a value stored two days ago queues the clip, while a second
                    // clip later the same day does not.
                    playlist.add(sponsorPrerollURL);

                    // Update shared preferences
                    HelperSharedPreferences.putSharedPreferencesString(context, prefKey, todayString);

                    // ***** Set up for flurry
                    FlurryAgent.logEvent("SPONSOR_PREROLL");
                } else {
                    if (!todayString.equals(prefStoredValue)) {
                        playlist.add(sponsorPrerollURL);

                        // Update shared preferences
                        HelperSharedPreferences.putSharedPreferencesString(context, prefKey, todayString);

                        // ***** Set up for flurry
                        FlurryAgent.logEvent("SPONSOR_PREROLL");
                    }
                }
            }

            // Get prerolls
            if (rgPreroll == 0) {
                // Flag 0 plays the stream's preroll clips and then its video_url; any other flag
                // skips the prerolls and plays live_video_url instead.
                for (int i = 0; i < jPrerolls.length(); i++) {
                    playlist.add(jPrerolls.getString(i));
                }
            } else {
                // Get live stream url instead
                videoURL = jObj.getString("live_video_url");
            }

            // Add live video
            if (videoURL.length() > 0) {
                // Playback starts only if a main URL is present. The list and back button are
                // hidden, and the player views are set to gone before playVideo makes them visible
                // again. Orientation follows the sensor while a clip plays.
                playlist.add(videoURL);

                // Hide view
                liveWebHolder = findViewById(R.id.liveWebHolder);
                liveWebHolder.setVisibility(View.GONE);
                backButton = findViewById(R.id.butBack);
                backButton.setVisibility(View.GONE);

                // Set up video views
                videoHolder = findViewById(R.id.videoHolderView);
                videoHolder.setVisibility(View.GONE);
                videoView = (VideoView) findViewById(R.id.videoView);
                videoView.setVisibility(View.GONE);

                // Let the sensor set the device orientation
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                // Play the playlist
                playVideo();
            }
        }  catch (Exception e) {
            Log.e(TAG, "Error: " + e.toString());
        }
    }

    /**
     * Uses the same playlist scheme for the videos grid, reading
     * videosArray[rgVideo].Clips[rgClip] with capitalised keys. Preroll clips are always included,
     * since there is no live variant. The indices refer to videosArray after cleanupVideosArray
     * has filtered it.
     */
    public void makePlaylistForVideo(int rgVideo, int rgClip) {
        // Reference views
        View videosGridHolder;
        View backButton;
        View videoHolder;
        VideoView videoView;

        // Vars
        JSONObject jObj;
        JSONArray jPrerolls;
        String videoURL;

        // Clear playlist
        playlist.clear();

        try {
            // Get objects
            jObj = videosArray.getJSONObject(rgVideo);
            jObj = jObj.getJSONArray("Clips").getJSONObject(rgClip);
            jPrerolls = jObj.getJSONArray("Preroll");
            videoURL = jObj.getString("Video_URL");

            // Check for sponsor preroll
            // Shared pref key
            String prefKey = context.getString(R.string.sponsor_video_key);

            // Shared pref value
            String prefStoredValue = HelperSharedPreferences.getSharedPreferencesString(context, prefKey, "");

            // Today's date
            Date today = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String todayString = dateFormat.format(today);

            // Check url
            if (sponsorPrerollURL.length() > 0) {
                // Check for stored preference
                if (prefStoredValue.length() == 0) {
                    playlist.add(sponsorPrerollURL);

                    // Update shared preferences
                    HelperSharedPreferences.putSharedPreferencesString(context, prefKey, todayString);

                    // ***** Set up for flurry
                    FlurryAgent.logEvent("SPONSOR_PREROLL");
                } else {
                    // Shares the once-per-day sponsor rule and preference key with
                    // makePlaylistForLive, so watching a live clip first means the sponsor clip is
                    // not queued here on the same day.
                    if (!todayString.equals(prefStoredValue)) {
                        playlist.add(sponsorPrerollURL);

                        // Update shared preferences
                        HelperSharedPreferences.putSharedPreferencesString(context, prefKey, todayString);

                        // ***** Set up for flurry
                        FlurryAgent.logEvent("SPONSOR_PREROLL");
                    }
                }
            }

            // Get prerolls
            for (int i = 0; i < jPrerolls.length(); i++) {
                playlist.add(jPrerolls.getString(i));
            }

            // Add video
            if (videoURL.length() > 0) {
                // When Video_URL is empty nothing plays and the grid stays on screen; otherwise
                // the grid and back button give way to the player.
                playlist.add(videoURL);

                // Hide view
                videosGridHolder = findViewById(R.id.allVideosGridHolder);
                videosGridHolder.setVisibility(View.GONE);
                backButton = findViewById(R.id.butBack);
                backButton.setVisibility(View.GONE);

                // Set up video views
                videoHolder = findViewById(R.id.videoHolderView);
                videoHolder.setVisibility(View.GONE);
                videoView = (VideoView) findViewById(R.id.videoView);
                videoView.setVisibility(View.GONE);

                // Let the sensor set the device orientation
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                // Play the playlist
                playVideo();
            }
        }  catch (Exception e) {
            Log.e(TAG, "Error: " + e.toString());
        }
    }

    /***** News tab methods *****/

    private void showNews() {
        // Grid
        GridView newsGrid;
        // Shows the news grid, which the caller slides in. A tapped grid position is used directly
        // as the newsArray index for the story.
        View newsGridHolder;

        // ***** Set up for flurry
        FlurryAgent.logEvent("NEWS_SECTION");

        newsGridHolder = findViewById(R.id.newsGridHolder);
        newsGridHolder.setVisibility(View.VISIBLE);

        // News grid
        newsGrid = (GridView) findViewById(R.id.newsGrid);

        // Set adapter
        NewsAdapter newsAdapter = new NewsAdapter(MainActivity.this, newsArray);
        newsGrid.setAdapter(newsAdapter);
        newsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id)
            {
                // Show news story detail
                showNewsStory(position);
            }
        });
    }

    /**
     * Slides the given grid out to the right and removes it from layout at the end; the detail
     * view is brought in separately, from the page-load callback.
     */
    private void animateToSubview(final View fullview) {
        Animation anima;

        // Set up animation
        anima = AnimationUtils.loadAnimation(this, R.anim.slide_to_right);
        fullview.setVisibility(View.VISIBLE);
        fullview.startAnimation(anima);

        // Respond on completion
        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clear the animation
                fullview.clearAnimation();

                // Set gone
                fullview.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Makes the detail holder visible and slides it in from the right; it runs once the holder's
     * page has finished loading.
     */
    private void animateSubviewIn(final View subview) {
        Animation anima;

        // Set up animation
        anima = AnimationUtils.loadAnimation(this, R.anim.slide_from_right);
        subview.setVisibility(View.VISIBLE);
        subview.startAnimation(anima);

        // Respond on completion
        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clear the animation
                subview.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Slides a detail holder out. The end callback hides it and, for the news story or musher
     * detail holder, slides the matching grid back in; any other view is only hidden.
     */
    private void animateSubviewOut(final View subview) {
        Animation anima;

        // Set up animation
        anima = AnimationUtils.loadAnimation(this, R.anim.slide_to_right);
        subview.startAnimation(anima);

        // Respond on completion
        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clear the animation
                subview.clearAnimation();

                // Set gone
                subview.setVisibility(View.GONE);

                if (subview.equals(findViewById(R.id.newsStoryHolder))) {
                    // Reference correct view
                    View gridHolderView = findViewById(R.id.newsGridHolder);

                    // Animate news grid in
                    animateInFromSubview(gridHolderView);
                } else if (subview.equals(findViewById(R.id.mushersDetailHolder))) {
                    // Reference correct view
                    View gridHolderView = findViewById(R.id.mushersGridHolder);

                    // Animate musher grid in
                    animateInFromSubview(gridHolderView);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * The same slide-in as animateSubviewIn, used to bring a grid back after its detail page
     * leaves.
     */
    private void animateInFromSubview(final View fullview) {
        Animation anima;

        // Set up animation
        anima = AnimationUtils.loadAnimation(this, R.anim.slide_from_right);
        fullview.setVisibility(View.VISIBLE);
        fullview.startAnimation(anima);

        // Respond on completion
        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clear the animation
                fullview.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Opens a news post: the previous page is blanked, the grid slides away, a new non-cancelable
     * loading dialog replaces the shared field, and the post URL loads. The story holder appears
     * only from onPageFinished.
     */
    private void showNewsStory(final int rgPost) {
        // reset news view first
        resetNewsView();

        // ***** Set up for flurry
        FlurryAgent.logEvent("NEWS_DETAILS_SECTION");

        // Animate to view
        animateToSubview(findViewById(R.id.newsGridHolder));

        // Reference webview news detail
        final WebView newsWebView = (WebView) findViewById(R.id.newsStory);
        newsWebView.setBackgroundColor(Color.TRANSPARENT);
        newsWebView.getSettings().setDomStorageEnabled(true);
        newsWebView.getSettings().setJavaScriptEnabled(true);
        newsWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        // Show loading message
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {}
        });

        // Override url loading to launch extenal web page
        newsWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only plain http links leave the app; https and other links stay in the story
                // view.
                if(url != null && url.startsWith("http://")){
                    // Launch url in external window
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                return false;
            }


            // onPageFinished can run more than once per load. The showing check lets only the
            // first finished load after the dialog opens slide the story in, and a pause that
            // cleared the dialog prevents the slide-in.
            @Override
            public void onPageFinished(WebView view, String url) {
                // Check progress dialog (cleared in onPause)
                if (progressDialog != null && progressDialog.isShowing()) {
                    // Hide progress dialog
                    progressDialog.dismiss();

                    // Reference correct view
                    View subview = findViewById(R.id.newsStoryHolder);

                    // Animate subview
                    animateSubviewIn(subview);
                }
            }
        });

        // A bad index or a missing Post_URL is caught with no message, and no page is requested.
        try {
            // Reference current post
            JSONObject jObj = newsArray.getJSONObject(rgPost);

            // Get data from server
            String urlRef = jObj.getString("Post_URL");

            // Load url
            newsWebView.loadUrl(urlRef);
        }  catch (Exception e) {
            // JSONException
        }
    }

    /***** Mushers tab methods *****/

    private void showMushers() {
        // Grid
        GridView mushersGrid;
        // Shows the musher grid; a tapped position is used directly as the mushersArray index for
        // the detail page.
        View mushersGridHolder;

        // ***** Set up for flurry
        FlurryAgent.logEvent("MUSHERS_SECTION");

        mushersGridHolder = findViewById(R.id.mushersGridHolder);
        mushersGridHolder.setVisibility(View.VISIBLE);
        mushersGrid = (GridView) findViewById(R.id.mushersGrid);

        // Set adapter
        MushersAdapter mushersAdapter = new MushersAdapter(MainActivity.this, mushersArray);
        mushersGrid.setAdapter(mushersAdapter);
        mushersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id)
            {
                // Show detail for clicked musher
                showMushersDetail(position);
            }
        });
    }

    /**
     * Builds the musher page locally instead of loading a URL: the mushersbio raw template gets
     * the name, hometown, photo path, sizes and bio filled in. The page then goes through the same
     * loading dialog and slide-in pattern as news stories.
     */
    private void showMushersDetail(final int rgMusher) {
        // reset view first
        resetMushersView();

        // ***** Set up for flurry
        FlurryAgent.logEvent("MUSHER_DETAILS_SECTION");

        // Animate to view
        animateToSubview(findViewById(R.id.mushersGridHolder));

        // Reference webview mushers bio
        final WebView mushersWebView = (WebView) findViewById(R.id.mushersDetail);
        mushersWebView.setBackgroundColor(Color.TRANSPARENT);
        mushersWebView.getSettings().setDomStorageEnabled(true);
        mushersWebView.getSettings().setJavaScriptEnabled(true);
        mushersWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        // Show loading message
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {}
        });

        // Override url loading to launch extenal web page
        mushersWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url != null && url.startsWith("http://")){
                    // Launch url in external window
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                return false;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // Check progress dialog (cleared in onPause)
                if (progressDialog != null && progressDialog.isShowing()) {
                    // Hide progress dialog
                    progressDialog.dismiss();
                    // The same showing check as the news page, so a paused activity does not slide
                    // the detail in after a late load.
                    animateSubviewIn(findViewById(R.id.mushersDetailHolder));
                }
            }
        });

        try {
            // Get template from raw resources
            String template = getStringFromFile("mushersbio");

            // Reference current post
            JSONObject jObj = mushersArray.getJSONObject(rgMusher);

            // Get data from server
            String mName = jObj.getString("Name").toUpperCase();
            String mHometown = jObj.getString("Hometown");
            String mBioHTML = jObj.getString("Bio_HTML");
            String mIconName = context.getFilesDir().getAbsolutePath() + "/soltelin/" + jObj.getString("Icon_Name");

            // Check if photo exists on disk
            File imgFile = new File(mIconName);
            if(!imgFile.exists()) {
                mIconName = context.getFilesDir().getAbsolutePath() + "/soltelin/musher_0.jpg";
            }

            // Add root file
            mIconName = "file://" + mIconName;

            // Photo sizes
            String photoWidth = "150";
            String photoHeight = "195";
            String fontSizeLg = "22";

            // Replace content
            String myString = template.replace("**MUSHERNAME**", TextUtils.htmlEncode(mName));
            myString = myString.replace("**HOMETOWN**", TextUtils.htmlEncode(mHometown));
            // The name, hometown and icon path are HTML-encoded before substitution; the name is
            // upper-cased first. The fixed sizes fill the image and font placeholders.
            myString = myString.replace("**ICON**", TextUtils.htmlEncode(mIconName));
            myString = myString.replace("**IMGW**", photoWidth);
            myString = myString.replace("**IMGH**", photoHeight);
            myString = myString.replace("**FONTSIZELG**", fontSizeLg);
            myString = myString.replace("**BIOHTML**", mBioHTML);

            // Add content to view
            mushersWebView.loadDataWithBaseURL(null, myString, "text/html", "UTF-8", null);
        }  catch (Exception e) {
            // Any failure, such as a missing template or key, is logged at info level and no page
            // is loaded.
            Log.i(TAG, e.toString());
        }
    }

    /***** All videos tab methods *****/

    private void showVideos() {
        // Grid
        GridView allVideosGrid;
        // Fills the grid from videosArray as cleanupVideosArray left it; the caller slides the
        // holder in.
        View allVideosGridHolder;

        // ***** Set up for flurry
        FlurryAgent.logEvent("VIDEOS_SECTION");

        allVideosGridHolder = findViewById(R.id.allVideosGridHolder);
        allVideosGridHolder.setVisibility(View.VISIBLE);
        allVideosGrid = (GridView) findViewById(R.id.allVideosGrid);

        // Set adapter
        AllVideosAdapter videosAdapter = new AllVideosAdapter(MainActivity.this, videosArray, MainActivity.this);
        allVideosGrid.setAdapter(videosAdapter);
    }

    /**
     * Keeps only the video groups whose Clips array is non-empty, in their original order. For
     * example, groups with 2, 0 and 1 clips become two entries, and the old third group moves to
     * index 1. A JSONException, such as a group with no Clips key, is logged and leaves
     * videosArray unfiltered, because the replacement happens after the loop.
     */
    private void cleanupVideosArray() {
        try {
            JSONArray filteredVideosArray = new JSONArray();
            int videosCount = videosArray.length();
            if (videosArray != null) {
                for (int i = 0; i < videosCount; i++) {
                    JSONObject itemObj = videosArray.getJSONObject(i);
                    JSONArray clipsArray = itemObj.getJSONArray("Clips");
                    if (clipsArray.length() > 0) {
                        filteredVideosArray.put(videosArray.get(i));
                    }
                }

                // Reset array
                videosArray = filteredVideosArray;
            }
        }  catch (JSONException e) {
            Log.i(TAG, e.toString());
        }
    }

    /***** Raw resource helpers *****/

    public String getStringFromFile(String name) throws Exception {
        // Looks up the raw resource by name at run time. An unknown name gives id 0, for which
        // openRawResource throws, and the callers catch that.
        int resId = this.getResources().getIdentifier(name, "raw", this.getPackageName());
        InputStream inputStream = this.getResources().openRawResource(resId);
        String ret = convertStreamToString(inputStream);
        inputStream.close();
        return ret;
    }

    /**
     * Reads line by line and appends a newline after each line, so CRLF endings become LF and a
     * non-empty result always ends with a newline. Bytes are decoded with the platform default
     * charset.
     */
    public String convertStreamToString(java.io.InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;
        while((line = reader.readLine()) != null) {
            sb.append(line);
            sb.append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Blanking the story WebView before the next load keeps the previous article off screen while
     * the new one loads.
     */
    private void resetNewsView() {
        WebView articleWebView = (WebView) findViewById(R.id.newsStory);

        // Clear the content from the webview
        articleWebView.loadUrl("about:blank");
    }

    private void resetMushersView(){
    }

    /***** Animations *****/

    private void animateButton(final TextView button, final int id) {
        // Runs one button animation and sets visibility around it: a slide-in makes the button
        // visible, and a slide-out makes it invisible when it ends.
        Animation anima;

        // Set up animation
        anima = AnimationUtils.loadAnimation(this, id);
        button.setVisibility(View.VISIBLE);
        button.startAnimation(anima);

        // Respond on completion
        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (id == R.anim.slide_from_left || id == R.anim.slide_from_right) {
                    button.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the end of menu_6's slide to the right starts the next step, so the logo
                // and sponsor fades start once per buttonsOut rather than six times.
                if (button.equals(findViewById(R.id.menu_6)) && id == R.anim.slide_to_right) {
                    // Remove logo
                    fadeOutLogo();

                    // Remove sponsor logo
                    fadeSponsorLogoOut();
                }
                if (id == R.anim.slide_to_left || id == R.anim.slide_to_right) {
                    button.setVisibility(View.INVISIBLE);
                }

                // Clear the animation
                button.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Drops the back button in from the top. When it lands, the ad banner appears and the section
     * named by the back-button label is built and slid in; showStandings slides its own view in.
     */
    private void slideInBackBut() {

        final View backBut = findViewById(R.id.butBack);

        // Add to view
        backBut.setVisibility(View.VISIBLE);

        Animation anima = AnimationUtils.loadAnimation(this, R.anim.slide_from_top);
        backBut.startAnimation(anima);
        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clear the animation
                backBut.clearAnimation();

                // Add view in
                findViewById(R.id.adHolder).setVisibility(View.VISIBLE);

                // Get current menu title
                String menuTitle = ((TextView) findViewById(R.id.butBackText)).getText().toString();

                // Check menu title
                if (menuTitle.equals(getString(R.string.menu_1))) {
                    // Show the live list
                    showLive();

                    // Reference view
                    View liveWebHolder = findViewById(R.id.liveWebHolder);

                    // Animate subview
                    slideContentIn(liveWebHolder);

                } else if (menuTitle.equals(getString(R.string.menu_2))) {
                    // Show the standings
                    showStandings();
                } else if (menuTitle.equals(getString(R.string.menu_3))) {
                    // Show the news
                    showNews();

                    // Reference view
                    View newsGridHolder = findViewById(R.id.newsGridHolder);

                    // Animate subview
                    slideContentIn(newsGridHolder);
                } else if (menuTitle.equals(getString(R.string.menu_4))) {
                    // Show all videos
                    showVideos();

                    // Reference view
                    View allVideosGridHolder = findViewById(R.id.allVideosGridHolder);

                    // Animate subview
                    slideContentIn(allVideosGridHolder);
                } else if (menuTitle.equals(getString(R.string.menu_5))) {
                    // Show the mushers
                    showMushers();

                    // Reference view
                    View mushersGridHolder = findViewById(R.id.mushersGridHolder);

                    // Animate subview
                    slideContentIn(mushersGridHolder);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Slides a view in from the right and clears the animation at the end. Visibility is left to
     * the caller, and every caller makes the view visible before calling.
     */
    private void slideContentIn(final View subview) {
        Animation anima;

        // Set up animation
        anima = AnimationUtils.loadAnimation(this, R.anim.slide_from_right);
        subview.startAnimation(anima);

        // Respond on completion
        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clear the animation
                subview.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Slides a section out to the right and removes it from layout when the animation ends.
     */
    private void slideContentOut(final View subview) {
        Animation anima;

        // Set up animation
        anima = AnimationUtils.loadAnimation(this, R.anim.slide_to_right);
        subview.startAnimation(anima);

        // Respond on completion
        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clear the animation
                subview.clearAnimation();

                // Remove view
                subview.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Leaves a section: the back button slides up while the current section, chosen by label,
     * slides out at the same time. When the button's animation ends, the background panel fades,
     * which leads back to the logo and the title buttons.
     */
    private void slideOutBackBut() {

        final View backBut = findViewById(R.id.butBack);

        Animation anima = AnimationUtils.loadAnimation(this, R.anim.slide_to_top);
        backBut.startAnimation(anima);

        // Get current menu title
        String menuTitle = ((TextView) findViewById(R.id.butBackText)).getText().toString();

        // Check menu title
        if (menuTitle.equals(getString(R.string.menu_1))) {
            // Reference view
            View liveWebHolder = findViewById(R.id.liveWebHolder);

            // Animate subview
            slideContentOut(liveWebHolder);
        } else if (menuTitle.equals(getString(R.string.menu_2))) {
            // Reference view
            TextView noStandings = (TextView) findViewById(R.id.noStandings);
            View standingsGridHolder = findViewById(R.id.standingsGridHolder);

            // Standings may be showing either the grid or the no-standings message, so the visible
            // one is the one slid out.
            if (noStandings.getVisibility() == View.VISIBLE) {
                // Animate subview
                slideContentOut(noStandings);
            } else {
                // Animate subview
                slideContentOut(standingsGridHolder);
            }
        } else if (menuTitle.equals(getString(R.string.menu_3))) {
            // Reference view
            View newsGridHolder = findViewById(R.id.newsGridHolder);

            // Animate subview
            slideContentOut(newsGridHolder);
        } else if (menuTitle.equals(getString(R.string.menu_4))) {
            // Reference view
            View allVideosGridHolder = findViewById(R.id.allVideosGridHolder);

            // Animate subview
            slideContentOut(allVideosGridHolder);
        } else if (menuTitle.equals(getString(R.string.menu_5))) {
            // Reference view
            View mushersGridHolder = findViewById(R.id.mushersGridHolder);

            // Animate subview
            slideContentOut(mushersGridHolder);
        }

        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clear the animation
                backBut.clearAnimation();

                // Remove inside holder
                fadeOutBgSub();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * The copied label becomes the section key, so each menu button's text must equal its
     * R.string.menu_N value for the later comparisons to match.
     */
    private void setBackText(int id) {
        TextView currentButton = (TextView) findViewById(id);
        TextView butBackText = (TextView) findViewById(R.id.butBackText);
        butBackText.setText(currentButton.getText());
    }

    /**
     * Fades the logo out over 300 ms and, at the end, starts the background panel fade, the next
     * step in the chain that ends in slideInBackBut.
     */
    private void fadeOutLogo() {
        final ImageView logo = (ImageView) findViewById(R.id.logo);

        Animation anima = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        anima.setDuration(300);
        logo.startAnimation(anima);
        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                logo.setVisibility(View.INVISIBLE);

                // Fade in background view
                fadeInBgSub();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Plays the head of the playlist. The list must not be empty, and both builders call this only
     * after adding the main video. On completion the head is removed and the next clip plays, so
     * clips run in queue order: sponsor, prerolls, main. Each clip gets a new MediaController.
     */
    public void playVideo() {
        // Reference views
        VideoView videoView;
        View videoHolderView;

        // Reference playlist
        String current = playlist.get(0);

        // Reference views
        videoHolderView = findViewById(R.id.videoHolderView);
        videoHolderView.setVisibility(View.VISIBLE);

        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setVisibility(View.VISIBLE);

        MediaController mc = new MediaController(this);
        mc.setAnchorView(videoView);
        videoView.setMediaController(mc);
        videoView.setVideoURI(Uri.parse(current));
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Remove from playlist
                playlist.remove(0);

                // After the last clip the player hides and the list it came from returns: the live
                // list when the label is menu_1, otherwise the videos grid.
                if(playlist.size() > 0){
                    playVideo();
                }
                else{
                    // Hide video view
                    findViewById(R.id.videoHolderView).setVisibility(View.GONE);

                    // Get current menu title
                    String menuTitle = ((TextView) findViewById(R.id.butBackText)).getText().toString();

                    // Check menu title
                    if (menuTitle.equals(getString(R.string.menu_1))) {
                        findViewById(R.id.liveWebHolder).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.allVideosGridHolder).setVisibility(View.VISIBLE);
                    }

                    findViewById(R.id.butBack).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Counterpart of fadeOutLogo: makes the logo visible, fades it in over 300 ms, then slides the
     * title buttons back in.
     */
    private void fadeInLogo() {
        ImageView logo = (ImageView) findViewById(R.id.logo);
        logo.setVisibility(View.VISIBLE);

        Animation anima = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        anima.setDuration(300);
        logo.startAnimation(anima);
        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                buttonsIn();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Shows the section background, fades it in over 300 ms, and then drops in the back button.
     */
    private void fadeInBgSub() {
        final View bgsub = findViewById(R.id.bgsub);
        bgsub.setVisibility(View.VISIBLE);

        Animation anima = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        anima.setDuration(300);
        bgsub.startAnimation(anima);
        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                slideInBackBut();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Return path: the back button is removed at once, the background is made visible so its 300
     * ms fade-out can be seen, and only when that ends do the logo and sponsor logo fade back in.
     */
    private void fadeOutBgSub() {
        final View bgsub = findViewById(R.id.bgsub);
        final View backBut = findViewById(R.id.butBack);
        backBut.setVisibility(View.GONE);
        bgsub.setVisibility(View.VISIBLE);

        Animation anima = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        anima.setDuration(300);
        bgsub.startAnimation(anima);
        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                bgsub.setVisibility(View.INVISIBLE);
                fadeInLogo();
                fadeSponsorLogoIn();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Creates the asset folder in internal storage when it is missing, and logs only when mkdirs
     * succeeds.
     */
    private void createDir() {
        // Create path
        File dir = new File(getFilesDir().getAbsolutePath() + "/soltelin/");
        if(!dir.exists() && !dir.isDirectory()){
            // Create directory if does not exist
            if (dir.mkdirs()) {
                Log.i(TAG, "App dir created");
            }
        }
    }

    /**
     * Deletes a file or folder tree depth first and returns false at the first child that cannot
     * be removed, leaving the remaining entries in place. A null or non-existent path counts as
     * success.
     */
    private boolean deleteAssets(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String aChildren : children) {
                boolean success = deleteAssets(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        }
        else
            return dir == null || !dir.exists() || dir.delete();
    }

    /**
     * Bridge object registered on the live WebView; page scripts reach its annotated methods
     * through the name AndroidFunction.
     */
    public class WebViewJavaScriptInterface {

        private Context context;

        public WebViewJavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Opens the given URL in an external app through ACTION_VIEW, using the enclosing
         * activity's startActivity.
         */
        @JavascriptInterface
        public void moreInfo(String url) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    public void moreInfo(String url) {

    }

    /**
     * Lets normal dispatch run first. Then, while either video player is visible, each touch down
     * toggles the nav bar and brings it to the front. The method returns true only in that case;
     * the result of the normal dispatch is not passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        View nav;
        int action = ev.getAction();
        View videoHolder = findViewById(R.id.videoHolderView);
        View liveVideoHolder = findViewById(R.id.liveVideoHolder);

        if (videoHolder.getVisibility() == View.VISIBLE || (liveVideoHolder.getVisibility() == View.VISIBLE)) {
            switch (action) {
                case MotionEvent.ACTION_DOWN  :
                    // Toggle visibility
                    nav = findViewById(R.id.navBar);
                    if (nav.getVisibility() == View.INVISIBLE) {
                        nav.setVisibility(View.VISIBLE);
                    } else {
                        nav.setVisibility(View.INVISIBLE);
                    }

                    // Bring to front
                    nav.bringToFront();
                    return true;
            }
        }

        return false;
    }

    /**
     * Public with a single View argument, the form that a layout onClick attribute requires; it
     * does the same as the back key.
     */
    public void clickedClose(View v){
        goBack();
    }
}
