/*
 * Robolectric tests that drive SearchActivity end to end. Each test saves a control panel naming a
 * music service, starts the activity with the query in the "parametros" extra, and waits for the
 * search to finish. It then checks the rows of the result list, the empty-result view, the back
 * key, or a tap that plays the song. Expected titles and counts depend on the search data the app
 * receives in the test environment.
 */
package com.drasavio.freemusic.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drasavio.freemusic.AppHarness;
import com.drasavio.freemusic.R;
import com.drasavio.freemusic.entity.ControlPanelJson;
import com.drasavio.freemusic.entity.SongEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppHarness {

    /**
     * The tests pass "S" for their SoundCloud cases and "Q" for QQ Music. The panel must be saved
     * before start, because the activity runs its search while it is created. Waiting until
     * progressBar1 is GONE marks the search as done; without it the assertions would read a list
     * that is still empty.
     */
    private SearchActivity search(String musicService, String query) throws Exception {
        ControlPanelJson panel = panel("DOWNLOADER");
        panel.setMusicService(musicService);
        savePanel(panel);
        SearchActivity activity = start(SearchActivity.class, new Intent().putExtra("parametros", query));
        idleUntil(() -> activity.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Passing null as the convertView makes the adapter build a new row on each call. The id picks
     * which TextView of that row is read.
     */
    private static String rowText(ListView listView, int position, int id) {
        return ((TextView) listView.getAdapter().getView(position, null, listView).findViewById(id)).getText().toString();
    }

    @Test
    public void soundCloudSearchListsTitleArtistAndCoverOfEachResult() throws Exception {
        SearchActivity activity = search("S", "light");
        ListView listView = (ListView) activity.findViewById(R.id.el);
        ListAdapter adapter = listView.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("Morning Light", rowText(listView, 0, R.id.tvTitle));
        assertEquals("Sunny Band", rowText(listView, 0, R.id.tvArtist));
        assertEquals("Evening Light", rowText(listView, 1, R.id.tvTitle));
        assertEquals("http://i1.sndcdn.com/artworks-1001-large.jpg", ((SongEntity) adapter.getItem(0)).getSongCover());
        ImageView noCover = (ImageView) adapter.getView(1, null, listView).findViewById(R.id.ivIconFavourite);
        // The second result has no artwork, so its row falls back to the logo_rowsearch drawable;
        // the shadow reports which resource the drawable was created from.
        assertEquals(R.drawable.logo_rowsearch, shadowOf(noCover.getDrawable()).getCreatedFromResId());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.logoLP)).getChildCount());
    }

    @Test
    public void qqMusicSearchListsItsSongs() throws Exception {
        SearchActivity activity = search("Q", "moon");
        ListView listView = (ListView) activity.findViewById(R.id.el);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("Moon River", rowText(listView, 0, R.id.tvTitle));
        assertEquals("Li Wei", rowText(listView, 0, R.id.tvArtist));
    }

    @Test
    public void queryWithoutMatchShowsNoResultsAndBackOpensMain() throws Exception {
        SearchActivity activity = search("S", "silence");
        assertEquals(0, ((ListView) activity.findViewById(R.id.el)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.withoutResults).getVisibility());

        // The back key is sent straight to onKeyDown with a down event. The test expects
        // MainActivity to be the next activity started and the search activity to be finishing.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappedResultPlaysInPlayActivity() throws Exception {
        SearchActivity activity = search("S", "rain");
        ListView listView = (ListView) activity.findViewById(R.id.el);
        // Clicks position 0 with no row view. The intent the activity starts is taken by
        // nextStarted() and launched as PlayActivity.
        listView.performItemClick(null, 0, 0);
        PlayActivity player = start(PlayActivity.class, nextStarted());
        // The title is read only once the player's service exists and reports playing.
        idleUntil(() -> player.musicService != null && player.musicService.isPlaying());
        assertEquals("Rain Dance", ((TextView) player.findViewById(R.id.tvSongTitle)).getText().toString());
    }
}
