/*
 * Home screen that, after FatherActivity.onCreate runs with its layout, starts the Vungle ad SDK
 * and adapts the logo to the app mode read from the control panel. It also shows banner and
 * interstitial ads when a panel is present, and schedules the rate-app dialog.
 */
package com.drasavio.freemusic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.drasavio.freemusic.R;
import com.drasavio.freemusic.entity.SongEntity;
import com.drasavio.freemusic.util.Constants;
import com.drasavio.freemusic.util.FavManager;
import com.vungle.publisher.VunglePub;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.List;

public class MainActivity extends FatherActivity {

    private ImageView ivLogo;
    /**
     * Process-wide Vungle instance, initialised in onCreate with the id from resources.
     */
    final VunglePub vunglePub = VunglePub.getInstance();
    private TextView tvTouchToPlayFavourites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is passed to the parent's onCreate. controlPanelJson, used below, is a field
        // inherited from FatherActivity and may be null.
        super.onCreate(savedInstanceState, R.layout.activity_main);

        final String app_id = getResources().getString(R.string.vungle);
        vunglePub.init(this, app_id);
        // Views must be looked up before checkAppMode, which uses ivLogo and
        // tvTouchToPlayFavourites.
        inicializeViews();
        checkAppMode();

        // Without a panel, no ad types or ids are known, so no banner or interstitial is created.
        if (controlPanelJson != null) {
            createAndShowBanner(controlPanelJson.getBannerType(), controlPanelJson.getBannerId());
            createAndShowInterstitial(controlPanelJson.getInterstitialType(), controlPanelJson.getInterstitialId());
        }

        rateApp();
    }

    public void rateApp() {
        // Rate-dialog conditions: no wait after install, at least two launches, and a two-day
        // interval after "later". The listener only logs which button was pressed.
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(2)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        Log.d(MainActivity.class.getName(), Integer.toString(which));
                    }
                })
                .monitor();

        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);

    }

    public void inicializeViews() {
        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        tvTouchToPlayFavourites = (TextView) findViewById(R.id.tvTouchToPlayFavourites);
    }

    public void checkAppMode() {

        String appMode;
        // A missing panel falls back to DOWNLOADER, while any other mode value turns the logo into
        // a button that plays the favourites.
        if (controlPanelJson != null) {
            appMode = controlPanelJson.getPlayerOrDownloader();
        } else {
            appMode = "DOWNLOADER";
        }

        if (appMode.equals("DOWNLOADER")) {
            ivLogo.setImageResource(R.drawable.logo_main);
            tvTouchToPlayFavourites.setVisibility(View.INVISIBLE);
        } else {

            ivLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<SongEntity> listSongEntity = FavManager.getFavs(getApplicationContext());
                    // An empty favourites list only shows a message and opens nothing.
                    if (listSongEntity.size() == 0) {
                        Toast.makeText(v.getContext(), getString(R.string.noFavsAlready), Toast.LENGTH_LONG).show();
                    } else {
                        final Gson gson = new Gson();
                        // The list is serialised with Gson so PlayActivity can rebuild it from a
                        // single string extra under Constants.JSON_SONGS.
                        final String songsEntityJson = gson.toJson(listSongEntity);
                        final Bundle bundle = new Bundle();
                        bundle.putString(Constants.JSON_SONGS, songsEntityJson);
                        final Intent intent = new Intent(v.getContext(), PlayActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
