/*
 * Lists the songs of one playlist from the local database and opens PlayActivity for a tapped
 * song. onCreate reads the playlist id, loads its SongDB rows through DBAdapter and either shows
 * the empty label or attaches the adapter and click listener. A click turns the row's stored song
 * JSON into a one-song list under Constants.JSON_SONGS.
 */
package com.drasavio.freemusic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drasavio.freemusic.R;
import com.drasavio.freemusic.adapter.PlaylistSongsAdapter;
import com.drasavio.freemusic.bd.DBAdapter;
import com.drasavio.freemusic.bd.SongDB;
import com.drasavio.freemusic.entity.SongEntity;
import com.drasavio.freemusic.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller of the list of songs of a playlist.
 */
public class PlaylistSongsListActivity extends FatherActivity {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_playlist_songs);
        //Recuperar el Bundle de la anterior vista.
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is missing.
        int playlistId = bundle.getInt("playlistId");

        TextView textViewWithoutSongs = (TextView) findViewById(R.id.withoutSongs);
        DBAdapter dbAdapter = new DBAdapter(this);

        listView = (ListView) findViewById(R.id.listViewSongs);
        List<SongDB> listSongDB = dbAdapter.getSongsByPlaylist(playlistId);
        // A null result is not treated as empty: it takes the else branch and is passed to the
        // adapter.
        if (listSongDB != null && listSongDB.size() == 0) {
            textViewWithoutSongs.setVisibility(View.VISIBLE);
        } else {
            listenerListView();
            PlaylistSongsAdapter playlistSongsAdapter = new PlaylistSongsAdapter(this, R.layout.row_song_playlist, listSongDB);
            listView.setAdapter(playlistSongsAdapter);
        }

        if (controlPanelJson != null) {
            //Create the banner if we have it.
            createAndShowBanner(controlPanelJson.getBannerType(), controlPanelJson.getBannerId());
        }
    }

    /**
     * Function that triggers the event that will launch the song player.
     */
    public void listenerListView() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                Gson gson = new Gson();
                // The cast assumes the adapter's items are SongDB rows.
                SongDB songDB = (SongDB) listView.getItemAtPosition(position);
                SongEntity songEntity = gson.fromJson(songDB.getSongEntityJson(), SongEntity.class);
                List<SongEntity> listSongEntity = new ArrayList<>();
                listSongEntity.add(songEntity);
                // Wrapped in a list so the player always parses a list of songs, even for one.
                String songsEntityJson = gson.toJson(listSongEntity);
                Bundle bundle = new Bundle();
                bundle.putString(Constants.JSON_SONGS, songsEntityJson);

                Intent intent = new Intent(view.getContext(), PlayActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
