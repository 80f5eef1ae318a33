/*
 * Gives the screens that extend it a shared start-up, menu and ad display. A subclass calls
 * onCreate(Bundle, int) with its layout, which loads the saved control panel, the font and a theme
 * colour that the action bar is painted with. The panel then decides which ads are shown and what
 * they fall back to. The menu sends a submitted search to SearchActivity and opens the playlists
 * and options screens. Banner and interstitial failures come back through the
 * AdsOnLoadFailedCallback methods, which retry once each with the panel's fallback ad.
 */
package com.drasavio.freemusic.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.drasavio.freemusic.R;
import com.drasavio.freemusic.callbacks.AdsOnLoadFailedCallback;
import com.drasavio.freemusic.entity.ControlPanelJson;
import com.drasavio.freemusic.util.ControlPanelManager;
import com.drasavio.freemusic.util.Util;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.vungle.publisher.VunglePub;

import java.util.Random;

/**
 * Base of the screens with an action bar: it sets the layout, reads the saved control panel, the
 * font and the theme colour, builds the menu (search box, Playlists, Options) and shows the ads.
 */
public class FatherActivity extends AppCompatActivity implements AdsOnLoadFailedCallback {

    /**
     * Null when no panel has been saved, which PlayActivity checks before choosing its button
     * mode.
     */
    protected ControlPanelJson controlPanelJson;
    protected Typeface customFont;
    /**
     * Colour resource of the saved theme.
     */
    protected int colorBarId;
    /**
     * Set on the first banner failure, so the fallback banner is tried at most once per activity
     * instance; interstitialRetried does the same for interstitials.
     */
    private boolean bannerRetried;
    private boolean interstitialRetried;

    /**
     * Takes the layout as a parameter so each subclass passes its own; setContentView runs before
     * any view lookup, such as the banner container in createAndShowBanner.
     */
    protected void onCreate(Bundle savedInstanceState, int layout) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        controlPanelJson = ControlPanelManager.getControlPanel(getApplicationContext());
        customFont = Typeface.createFromAsset(getAssets(), "roboto.ttf");

        // readPreferences returns "-1" for a theme never saved, and that value, like any unknown
        // name, falls to the red default.
        switch (Util.readPreferences(getApplicationContext(), "theme")) {
            case "INDIGO":
                colorBarId = R.color.action_bar_player_color_indigo;
                break;
            case "PINK":
                colorBarId = R.color.action_bar_player_color_pink;
                break;
            case "GREENSEA":
                colorBarId = R.color.action_bar_player_color_green_sea;
                break;
            case "DARKGRAY":
                colorBarId = R.color.action_bar_player_color_gray;
                break;
            case "ORANGE":
                colorBarId = R.color.action_bar_player_color_orange;
                break;
            default:
                colorBarId = R.color.action_bar_player_color_red;
                break;
        }
        // getColor turns the resource id chosen above into the colour value that the ColorDrawable
        // needs.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(colorBarId)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_father, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(FatherActivity.this, SearchActivity.class);
                // The submitted text travels in the extra "parametros"; returning true marks the
                // submit as handled.
                intent.putExtra("parametros", query);
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to SearchView's default handling, so a
                // search starts only on submit.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_playlists:
                startActivity(new Intent(this, PlaylistsActivity.class));
                return true;
            case R.id.action_options:
                startActivity(new Intent(this, OptionsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a banner of the given type in the layout's banner container. One that fails to load
     * goes to onFailedLoadBannerError.
     */
    public void createAndShowBanner(String type, String id) {
        // Only type FACEBOOK builds a banner; any other type shows nothing and does not reach the
        // fallback.
        if ("FACEBOOK".equals(type)) {
            final LinearLayout banner = (LinearLayout) findViewById(R.id.banner);
            final AdView adView = new AdView(this, id, AdSize.BANNER_HEIGHT_50);
            banner.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // The failed view is removed first, so the container does not keep it beside
                    // the fallback banner that onFailedLoadBannerError may add.
                    banner.removeView(adView);
                    onFailedLoadBannerError();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }
            });
            adView.loadAd();
        }
    }

    /**
     * Shows an interstitial of the given type in interstitialPercent % of the calls.
     */
    public void createAndShowInterstitial(String type, String id) {
        // nextInt(100) gives 0 to 99, so a percent of 30 passes for the 30 values 0 to 29; 0 never
        // shows an ad and 100 or more always does.
        if (new Random().nextInt(100) < controlPanelJson.getInterstitialPercent()) {
            showInterstitial(type, id);
        }
    }

    private void showInterstitial(String type, String id) {
        if ("FACEBOOK".equals(type)) {
            final InterstitialAd interstitialAd = new InterstitialAd(this, id);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    onFailedLoadInterstitialError();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The ad is shown only once loading finishes, so it appears after a delay
                    // rather than at the call.
                    interstitialAd.show();
                }

                @Override
                public void onAdClicked(Ad ad) {
                }
            });
            interstitialAd.loadAd();
        } else if ("VUNGLE".equals(type)) {
            VunglePub vunglePub = VunglePub.getInstance();
            vunglePub.init(this, id);
            // This check comes straight after init, so an ad that is not yet playable counts as a
            // failure and goes to the fallback.
            if (vunglePub.isAdPlayable()) {
                vunglePub.playAd();
            } else {
                onFailedLoadInterstitialError();
            }
        }
    }

    /**
     * Tries once more with the control panel's fallback banner.
     */
    @Override
    public void onFailedLoadBannerError() {
        // The flag is set before the retry, so a failing fallback calls back here, finds it true
        // and stops, which limits the attempts to two.
        if (!bannerRetried) {
            bannerRetried = true;
            createAndShowBanner(controlPanelJson.getOnFailedBannerType(), controlPanelJson.getOnFailedBannerId());
        }
    }

    /**
     * Tries once more with the control panel's fallback interstitial.
     */
    @Override
    public void onFailedLoadInterstitialError() {
        if (!interstitialRetried) {
            interstitialRetried = true;
            // The fallback calls showInterstitial directly, so it skips the percent draw of
            // createAndShowInterstitial and is always attempted.
            showInterstitial(controlPanelJson.getOnFailedInterstitialType(), controlPanelJson.getOnFailedInterstitialId());
        }
    }
}
