/*
 * Tests MainActivity's home screen and, through PlaylistsActivity, the action bar. It covers which
 * logo and favourites hint each panel mode shows, what a logo tap does in each mode, and how the
 * ad banner falls back when it fails. It also covers where the search box and menu items lead.
 * Panels are saved before each start, because the screen reads the panel while it is being built.
 */
package com.drasavio.freemusic.activity;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drasavio.freemusic.AppHarness;
import com.drasavio.freemusic.R;
import com.drasavio.freemusic.entity.ControlPanelJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppHarness {

    /**
     * Returns the resource id the logo drawable was created from, read through its Robolectric
     * shadow, so it can be compared with R.drawable ids.
     */
    private static int logo(MainActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.ivLogo)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void downloaderModeOrNoPanelShowsTheMainLogoWithoutFavourites() throws Exception {
        // With no saved panel the screen has the same look as DOWNLOADER mode: the main logo and
        // no favourites hint.
        MainActivity withoutPanel = start(MainActivity.class, new Intent());
        assertEquals(R.drawable.logo_main, logo(withoutPanel));
        assertEquals(View.INVISIBLE, withoutPanel.findViewById(R.id.tvTouchToPlayFavourites).getVisibility());

        savePanel(panel("DOWNLOADER"));
        MainActivity downloader = start(MainActivity.class, new Intent());
        assertEquals(R.drawable.logo_main, logo(downloader));
        assertEquals(View.INVISIBLE, downloader.findViewById(R.id.tvTouchToPlayFavourites).getVisibility());
        // In DOWNLOADER mode a logo tap starts no activity.
        downloader.findViewById(R.id.ivLogo).performClick();
        assertEquals(null, nextStarted());
    }

    @Test
    public void playerModeLogoWithoutFavouritesToasts() throws Exception {
        savePanel(panel("PLAYER"));
        MainActivity activity = start(MainActivity.class, new Intent());
        // PLAYER mode shows the favourites hint. With no favourites saved, a logo tap toasts
        // noFavsAlready and opens no player.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvTouchToPlayFavourites).getVisibility());
        activity.findViewById(R.id.ivLogo).performClick();
        assertEquals(activity.getString(R.string.noFavsAlready), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
    }

    @Test
    public void bannerThatFailsIsRetriedOnceWithThePanelsFallback() throws Exception {
        ControlPanelJson panel = panel("DOWNLOADER");
        // An empty banner id makes the first banner fail. One child in the container shows that
        // the retry with onFailedBannerId added a banner view.
        panel.setBannerId("");
        savePanel(panel);
        ViewGroup banner = (ViewGroup) start(MainActivity.class, new Intent()).findViewById(R.id.banner);
        assertEquals(1, banner.getChildCount());

        // With the fallback also empty, the container stays empty, so the banner is retried only
        // once and not again.
        panel.setOnFailedBannerId("");
        savePanel(panel);
        banner = (ViewGroup) start(MainActivity.class, new Intent()).findViewById(R.id.banner);
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void actionBarSearchBoxAndItemsOpenTheirScreens() throws Exception {
        savePanel(panel("DOWNLOADER"));
        PlaylistsActivity activity = start(PlaylistsActivity.class, new Intent());
        // Inflating the menu into a standalone MenuBuilder gives real items and the search action
        // view that the test can drive.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        ((SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search))).setQuery("rain", true);
        // Submitting the query, with the second argument true, starts SearchActivity with the text
        // in the parametros extra.
        Intent search = nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("rain", search.getStringExtra("parametros"));

        // A menu item starts its screen even when that screen is already open, as action_playlists
        // does here.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_playlists));
        assertEquals(PlaylistsActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_options));
        assertEquals(OptionsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
