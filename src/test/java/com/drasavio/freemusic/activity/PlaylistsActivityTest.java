/*
 * Tests the playlist screens. PlaylistsActivity creates, renames, deletes and plays playlists
 * through dialogs. PlaylistSongsListActivity lists a playlist's songs and plays one when tapped.
 * Fixtures are written straight to the database with PlaylistDB and SongDB, each song stored as
 * Gson JSON of a SongEntity. Results are read back through DBAdapter, the list adapters, the
 * latest toast and the intents the screens start.
 */
package com.drasavio.freemusic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drasavio.freemusic.AppHarness;
import com.drasavio.freemusic.R;
import com.drasavio.freemusic.bd.DBAdapter;
import com.drasavio.freemusic.bd.PlaylistDB;
import com.drasavio.freemusic.bd.SongDB;
import com.drasavio.freemusic.entity.SongEntity;
import com.drasavio.freemusic.util.Constants;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsActivityTest extends AppHarness {

    /**
     * Inserts the playlist, then one SongDB row per song linked by the returned id, in argument
     * order. Returns the id for extras and lookups.
     */
    private int playlist(String name, SongEntity... songs) {
        PlaylistDB playlistDB = new PlaylistDB();
        playlistDB.setName(name);
        int id = (int) playlistDB.insert(app);
        for (SongEntity song : songs) {
            SongDB songDB = new SongDB();
            songDB.setPlaylistId(id);
            songDB.setSongEntityJson(new Gson().toJson(song));
            songDB.insert(app);
        }
        return id;
    }

    private static ListView playlists(PlaylistsActivity activity) {
        return (ListView) activity.findViewById(R.id.listViewPlayList);
    }

    /**
     * Builds a row view straight from the adapter instead of the ListView's laid-out children, so
     * rows can be read without a layout pass.
     */
    private static View row(ListView listView, int position) {
        return listView.getAdapter().getView(position, null, listView);
    }

    /**
     * Answers the dialog on screen: types the name, if any, and presses OK.
     */
    private static void answerDialog(String name) {
        // The latest dialog is the one the caller's click just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null name skips typing, as for the delete confirmation.
        if (name != null) {
            findEditText(dialog.getWindow().getDecorView()).setText(name);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the OK handler before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void createAndExpectToast(PlaylistsActivity activity, String name, int toast) {
        activity.findViewById(R.id.imageViewAddPlaylist).performClick();
        answerDialog(name);
        assertEquals(activity.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createRefusesEmptyAndDuplicateNames() {
        PlaylistsActivity activity = start(PlaylistsActivity.class, new Intent());
        // An empty name is refused with playlistNameTooShort, and no playlist is created.
        createAndExpectToast(activity, "", R.string.playlistNameTooShort);
        activity.findViewById(R.id.imageViewAddPlaylist).performClick();
        answerDialog("Road trip");
        assertEquals(1, playlists(activity).getAdapter().getCount());
        assertEquals("Road trip", ((TextView) row(playlists(activity), 0).findViewById(R.id.tvPlaylistText)).getText().toString());
        // A second playlist named Road trip is refused, and the list still has one row.
        createAndExpectToast(activity, "Road trip", R.string.playlistNameAlreadyExists);
        assertEquals(1, playlists(activity).getAdapter().getCount());
    }

    @Test
    public void renameRefusesANameAlreadyTaken() {
        playlist("Road trip");
        playlist("Gym");
        PlaylistsActivity activity = start(PlaylistsActivity.class, new Intent());
        // Row 1 is Gym, the second one inserted; the test relies on getAllPlaylists returning
        // playlists in insertion order.
        row(playlists(activity), 1).findViewById(R.id.ivIconEdit).performClick();
        answerDialog("Road trip");
        assertEquals(activity.getString(R.string.playlistNameAlreadyExists), ShadowToast.getTextOfLatestToast());
        // A refused rename leaves the stored name unchanged.
        assertEquals("Gym", new DBAdapter(app).getAllPlaylists().get(1).getName());

        row(playlists(activity), 1).findViewById(R.id.ivIconEdit).performClick();
        answerDialog("Running");
        assertEquals("Running", new DBAdapter(app).getAllPlaylists().get(1).getName());
        // The visible row shows the new name too, so the list was refreshed after the update.
        assertEquals("Running", ((TextView) row(playlists(activity), 1).findViewById(R.id.tvPlaylistText)).getText().toString());
    }

    @Test
    public void deleteRemovesThePlaylistAndItsSongs() {
        int id = playlist("Road trip", track(1001, "Morning Light", "Sunny Band"));
        PlaylistsActivity activity = start(PlaylistsActivity.class, new Intent());
        // After the delete is confirmed, the row, the playlist and the songs stored under its id
        // are all gone.
        row(playlists(activity), 0).findViewById(R.id.ivIconDelete).performClick();
        answerDialog(null);
        assertEquals(0, playlists(activity).getAdapter().getCount());
        assertTrue(new DBAdapter(app).getAllPlaylists().isEmpty());
        assertTrue(new DBAdapter(app).getSongsByPlaylist(id).isEmpty());
    }

    @Test
    public void playIconPlaysTheWholePlaylist() {
        playlist("Road trip", track(1001, "Morning Light", "Sunny Band"), track(1003, "Rain Dance", "Sunny Band"));
        PlaylistsActivity activity = start(PlaylistsActivity.class, new Intent());
        // The play icon sends every song of the playlist, in stored order, as a JSON array in
        // JSON_SONGS.
        row(playlists(activity), 0).findViewById(R.id.ivIconPlay).performClick();
        Intent played = nextStarted();
        assertEquals(PlayActivity.class.getName(), played.getComponent().getClassName());
        SongEntity[] songs = new Gson().fromJson(played.getStringExtra(Constants.JSON_SONGS), SongEntity[].class);
        assertEquals(2, songs.length);
        assertEquals("Rain Dance", songs[1].getSongTitle());
    }

    @Test
    public void playlistSongsAreListedAndATapPlaysOne() {
        // A playlist with no songs shows the withoutSongs view.
        int empty = playlist("Empty");
        PlaylistSongsListActivity emptyList = start(PlaylistSongsListActivity.class, new Intent().putExtra("playlistId", empty));
        assertEquals(View.VISIBLE, emptyList.findViewById(R.id.withoutSongs).getVisibility());

        int id = playlist("Road trip", track(1003, "Rain Dance", "Sunny Band"));
        PlaylistsActivity activity = start(PlaylistsActivity.class, new Intent());
        // Row 1 is Road trip because Empty was inserted first. Tapping the row opens the song list
        // with the playlist's id in playlistId, and -1 marks a missing extra.
        playlists(activity).performItemClick(row(playlists(activity), 1), 1, 0);
        Intent opened = nextStarted();
        assertEquals(id, opened.getIntExtra("playlistId", -1));

        PlaylistSongsListActivity list = start(PlaylistSongsListActivity.class, opened);
        ListView listView = (ListView) list.findViewById(R.id.listViewSongs);
        assertEquals("Sunny Band", ((TextView) row(listView, 0).findViewById(R.id.tvArtist)).getText().toString());
        // Tapping a song starts PlayActivity with that song first in JSON_SONGS.
        listView.performItemClick(row(listView, 0), 0, 0);
        Intent played = nextStarted();
        assertEquals(PlayActivity.class.getName(), played.getComponent().getClassName());
        assertEquals("Rain Dance", new Gson().fromJson(played.getStringExtra(Constants.JSON_SONGS), SongEntity[].class)[0].getSongTitle());
    }
}
