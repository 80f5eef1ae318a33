/*
 * Shows the splash screen and, when the stored control panel needs refreshing and the device is
 * online, runs a chain of background steps before leaving. JsonCrossDownloader first reads a
 * cross-promotion entry from the control panel page and may show it. Once that entry is missing or
 * dismissed, startControlPanelDownload fetches the panel, whose JSON is handled in
 * controlPanelFinish. For the SoundCloud service, the comma-separated ids are then tried one at a
 * time through scOk and scNotCorrect, which share arraySoundCloudIds, indexSoundCloud and
 * controlPanelJson. The refresh ends by saving the panel and opening either the VIEW intent's file
 * or MainActivity; without a refresh, the file opens at once, or MainActivity starts after a fixed
 * delay.
 */
package com.drasavio.freemusic.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drasavio.freemusic.R;
import com.drasavio.freemusic.callbacks.CheckSoundCloudCallback;
import com.drasavio.freemusic.callbacks.DownloadCallback;
import com.drasavio.freemusic.downloader.CheckSoundCloudIdDownloader;
import com.drasavio.freemusic.downloader.ControlPanelDownloader;
import com.drasavio.freemusic.entity.ControlPanelJson;
import com.drasavio.freemusic.entity.MusicService;
import com.drasavio.freemusic.util.ControlPanelManager;
import com.drasavio.freemusic.util.Util;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class LoadingActivity extends Activity implements DownloadCallback, CheckSoundCloudCallback {

    // Splash screen timer
    private static final long SPLASH_SCREEN_DELAY = 3500;
    /**
     * Fetches the control panel. It is created in onCreate only on the refresh path, and
     * startControlPanelDownload relies on it having been set there.
     */
    private ControlPanelDownloader controlPanelDownloader;
    /**
     * Panel parsed in controlPanelFinish. scOk and scNotCorrect write the chosen SoundCloud id
     * into it before it is saved.
     */
    private ControlPanelJson controlPanelJson;
    private CheckSoundCloudIdDownloader checkSoundCloudIdDownloader;
    /**
     * Candidate SoundCloud ids, split from the panel on commas and tried in order.
     */
    private String[] arraySoundCloudIds;
    /**
     * Position of the id being checked. It starts at 0 and only grows, in scNotCorrect.
     */
    private int indexSoundCloud = 0;

    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        //Hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The layout is set after the window feature request, because Android rejects that request
        // once content has been added.
        setContentView(R.layout.activity_cross);

        //Get control panel data
        if (ControlPanelManager.isUpdateNeeded(getApplicationContext()) && Util.isOnline(getApplicationContext())) {
            // Created here but only executed from startControlPanelDownload, which runs once the
            // cross-promotion step ends or is skipped.
            controlPanelDownloader = new ControlPanelDownloader(getApplicationContext());
            // Registers this activity as the DownloadCallback that receives this downloader's
            // result.
            controlPanelDownloader.delegate = this;
            try {

                JsonCrossDownloader jsonCrossDownloader = new JsonCrossDownloader();
                // The cross-promotion step runs first, and its onPostExecute decides when the
                // control panel download starts.
                jsonCrossDownloader.execute(getString(R.string.pageControlPanel));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            // Reached only when no refresh runs. During a refresh, a VIEW intent is handled once
            // the panel is saved, in controlPanelFinish, scOk or scNotCorrect.
            playLocalFile();
        } else {
            // Fallback path: there is no refresh and no file to open, so only the splash delay
            // runs before MainActivity opens.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {

                    // Start the next activity
                    Intent mainIntent = new Intent().setClass(
                            LoadingActivity.this, MainActivity.class);
                    startActivity(mainIntent);

                    // Close activity
                    finish();
                    // Ends the Timer's thread once its only task has run.
                    timer.cancel();
                }
            };

            // Schedule the activity run in SPLASH_SCREEN_DELAY milliseconds
            timer.schedule(task, SPLASH_SCREEN_DELAY);
        }
    }

    /**
     * This callback and the next two are left empty: the implemented interfaces require them, but
     * this activity acts on none of their results.
     */
    @Override
    public void urlCoverFinish(Object output) {

    }

    @Override
    public void coverFinish(Object output) {

    }

    @Override
    public void urlSoundCloudFinish(Object output) {

    }

    /**
     * output is the control panel JSON string. Only the SoundCloud service triggers id checks. Any
     * other service saves at once and opens the file of a VIEW intent, or else MainActivity.
     */
    @Override
    public void controlPanelFinish(Object output) {
        String jsonValue = (String) output;

        Type type = new TypeToken<ControlPanelJson>() {
        }.getType();
        Gson gson = new Gson();
        // Gson returns null for a null or empty string, and a null panel goes to the
        // save-and-continue branch below.
        controlPanelJson = gson.fromJson(jsonValue, type);

        if (controlPanelJson != null && controlPanelJson.getMusicService().equals(MusicService.SERVICE_SOUNDCLOUD)) {
            //Get array of soundcloud ids
            arraySoundCloudIds = controlPanelJson.getSoundCloudId().split(",");
            //Check first soundcloudid
            checkSoundCloudIdDownloader = new CheckSoundCloudIdDownloader(getApplicationContext());
            checkSoundCloudIdDownloader.delegate = this;
            try {
                // The test URL is followed by the first id, since indexSoundCloud is still 0 here.
                // The result is expected in the CheckSoundCloudCallback methods scOk and
                // scNotCorrect.
                checkSoundCloudIdDownloader.execute(controlPanelJson.getUrlSoundCloudTest() + arraySoundCloudIds[indexSoundCloud]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //Save json in SharedPreferences
            ControlPanelManager.updateControlPanel(getApplicationContext(), controlPanelJson);
            //Start Main Activity
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                playLocalFile();
            } else {
                Intent mainIntent = new Intent().setClass(
                        LoadingActivity.this, MainActivity.class);
                startActivity(mainIntent);

                // Close activity
                finish();
            }
        }
    }

    @Override
    public void scOk(Object output) {
        // Keeps only the id that passed the check, replacing the comma-separated list the panel
        // arrived with.
        controlPanelJson.setSoundCloudId(arraySoundCloudIds[indexSoundCloud]);
        //Save json in SharedPreferences
        ControlPanelManager.updateControlPanel(getApplicationContext(), controlPanelJson);
        //Start Main Activity
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            playLocalFile();
        } else {
            Intent mainIntent = new Intent().setClass(
                    LoadingActivity.this, MainActivity.class);
            startActivity(mainIntent);

            // Close activity
            finish();
        }
    }

    @Override
    public void scNotCorrect(Object output) {
        // Example with ids "a,b,c": a failed check of a moves the index to 1, and b is tried.
        // After c fails, the index is 3, which equals the length, so the first id a is kept and
        // the user is told.
        indexSoundCloud++;
        if (indexSoundCloud >= arraySoundCloudIds.length) {
            //Notify the user that no soundcloud id was valid
            Toast.makeText(getApplicationContext(), getString(R.string.limitSoundCloud), Toast.LENGTH_LONG).show();
            //Set the first value
            controlPanelJson.setSoundCloudId(arraySoundCloudIds[0]);
            //Save json in SharedPreferences
            ControlPanelManager.updateControlPanel(getApplicationContext(), controlPanelJson);
            //Start Main Activity
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                playLocalFile();
            } else {
                Intent mainIntent = new Intent().setClass(
                        LoadingActivity.this, MainActivity.class);
                startActivity(mainIntent);

                // Close activity
                finish();
            }

        } else {
            //Check next soundcloudid
            try {
                // A fresh downloader is built for each id, because an AsyncTask instance can be
                // executed only once.
                checkSoundCloudIdDownloader = new CheckSoundCloudIdDownloader(getApplicationContext());
                checkSoundCloudIdDownloader.delegate = this;
                checkSoundCloudIdDownloader.execute(controlPanelJson.getUrlSoundCloudTest() + arraySoundCloudIds[indexSoundCloud]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the VIEW intent's data URI as a string under the key "FILE" to PlayLocalFileActivity,
     * then closes this screen. Every caller here invokes it only when the intent action is
     * ACTION_VIEW.
     */
    private void playLocalFile() {
        Bundle b = new Bundle();
        b.putString("FILE", getIntent().getData().toString());
        Intent intent = new Intent(getApplicationContext(), PlayLocalFileActivity.class);
        intent.putExtras(b);
        startActivity(intent);

        // Close activity
        finish();
    }

    /**
     * Starts the panel download. It is called from JsonCrossDownloader.onPostExecute, either
     * directly or when the promotion is closed.
     */
    public void startControlPanelDownload() {
        controlPanelDownloader.execute(getString(R.string.pageControlPanel));
    }

    /**
     * Fetches the control panel page and reads its cross-promotion entry on a background thread.
     * It then shows or skips the promotion on the UI thread.
     */
    class JsonCrossDownloader extends AsyncTask<String, String, ControlPanelJson> {

        @Override
        protected ControlPanelJson doInBackground(String... strings) {
            ControlPanelJson json;

            try {
                Document doc;


                // Sends query=JavaScript as a request parameter and ignores the response content
                // type, so non-HTML bodies are accepted. It gives up after 10000 ms.
                doc = Jsoup.connect(strings[0])
                        .data("query", "JavaScript")
                        .userAgent("Chrome")
                        .ignoreContentType(true)
                        .timeout(10000)
                        .get();

                // The JSON sits between "#JSON#" markers in the page text: for
                // "x#JSON#{...}#JSON#", index 1 is the object. With no marker the array has one
                // element, so index 1 throws and the catch returns null.
                String[] arrayJson = doc.text().split("#JSON#");
                String response = arrayJson[1];
                Type type = new TypeToken<ControlPanelJson>() {
                }.getType();
                Gson gson = new Gson();
                json = gson.fromJson(response, type);

            } catch (Exception e) {
                // Network, marker and parse failures all end here and return null, so
                // onPostExecute skips the promotion.
                Log.e("JsonCrossPromotion", e.getMessage());
                json = null;
            }

            return json;
        }


        @Override
        protected void onPostExecute(final ControlPanelJson result) {
            super.onPostExecute(result);
            // A promotion is shown only when the entry names an app package; otherwise the panel
            // download starts at once.
            if (result != null && result.getAppPackage().length() > 0) {
                final ControlPanelJson jsonCrossPromotion = result;

                final LinearLayout frameCross = (LinearLayout) findViewById(R.id.frameCross);
                Button buttonCross = (Button) findViewById(R.id.buttonCross);
                TextView textViewCrossTitle = (TextView) findViewById(R.id.textViewCrossTitle);
                TextView textViewCrossDescription = (TextView) findViewById(R.id.textViewCrossDescription);
                TextView textViewCloseCross = (TextView) findViewById(R.id.closeCrossPromotion);
                ImageView imageViewLogoCross = (ImageView) findViewById(R.id.imageViewLogoCross);

                // Picasso loads the logo asynchronously and shows the launcher icon until the logo
                // arrives.
                Picasso.with(getApplicationContext()).load(jsonCrossPromotion.getAppLogoUrl())
                        .placeholder(R.drawable.icon_launcher)
                        .into(imageViewLogoCross);
                textViewCrossTitle.setText(jsonCrossPromotion.getAppTitle());
                textViewCrossDescription.setText(jsonCrossPromotion.getAppDescription());

                buttonCross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Opens the store app through the market scheme. If no activity
                            // handles that URI, startActivity throws, and the web store page is
                            // opened instead.
                            Uri uri = Uri.parse("market://details?id=" + jsonCrossPromotion.getAppPackage());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + jsonCrossPromotion.getAppPackage());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    }
                });

                textViewCloseCross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        frameCross.setVisibility(View.GONE);
                        // Closing is the only way onward from a shown promotion, so the panel
                        // download waits for this tap.
                        startControlPanelDownload();
                    }
                });

                frameCross.setVisibility(View.VISIBLE);
            } else {
                startControlPanelDownload();
            }
        }
    }

    /**
     * Both lifecycle methods only delegate to the framework, with no extra pause or resume
     * handling.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
