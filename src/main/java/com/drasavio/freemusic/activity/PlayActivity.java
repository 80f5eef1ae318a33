/*
 * Adds online features to the local player it extends. Once the service has prepared a song, it
 * keeps the URL that was played, shows the download button and starts a background task for the
 * cover. onCreate picks the button's job from the saved control panel: downloading the played URL,
 * or adding the song to the favourites with a heart icon. A second button stores the current song
 * in one of the saved playlists.
 */
package com.drasavio.freemusic.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.drasavio.freemusic.R;
import com.drasavio.freemusic.bd.DBAdapter;
import com.drasavio.freemusic.bd.PlaylistDB;
import com.drasavio.freemusic.bd.SongDB;
import com.drasavio.freemusic.callbacks.DownloadCallback;
import com.drasavio.freemusic.downloader.SongDownloader;
import com.drasavio.freemusic.downloader.UrlCoverDownloader;
import com.drasavio.freemusic.entity.MusicService;
import com.drasavio.freemusic.util.FavManager;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Player of online songs. Besides the local player it shows the cover, downloads the song (mode
 * DOWNLOADER or no control panel) or adds it to the favourites (any other mode), and adds it to a
 * playlist.
 */
public class PlayActivity extends PlayLocalFileActivity implements DownloadCallback {

    /**
     * URL that the service played for the current song.
     */
    private String urlActualSong;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing panel takes the download branch, so the button downloads when no panel has
        // been saved.
        if (controlPanelJson == null || "DOWNLOADER".equals(controlPanelJson.getPlayerOrDownloader())) {
            buttonDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Downloads from urlActualSong, which preparedMediaPlayer stores, rather than
                    // from the song's own URL.
                    new SongDownloader(getApplicationContext(), musicService.getCurrentSong()).execute(urlActualSong);
                }
            });
        } else {
            buttonDownload.setImageResource(R.drawable.ic_favorite_white_36dp);
            buttonDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavManager.addFav(getApplicationContext(), musicService.getCurrentSong());
                }
            });
        }

        findViewById(R.id.buttonAddToPlaylist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlaylists();
            }
        });
    }

    @Override
    public void preparedMediaPlayer(String urlActualSong) {
        // The superclass runs first; then the URL is kept for the download button and the button
        // is shown.
        super.preparedMediaPlayer(urlActualSong);
        this.urlActualSong = urlActualSong;
        buttonDownload.setVisibility(View.VISIBLE);

        UrlCoverDownloader urlCoverDownloader = new UrlCoverDownloader(musicService.getCurrentSong());
        // True only when the panel's service equals SERVICE_SOUNDCLOUD; any other value leaves the
        // flag false.
        urlCoverDownloader.useSoundCloud = controlPanelJson.getMusicService().equals(MusicService.SERVICE_SOUNDCLOUD);
        // With this activity as delegate, the task can report through the DownloadCallback methods
        // below, such as urlCoverFinish.
        urlCoverDownloader.delegate = this;
        urlCoverDownloader.execute();
    }

    /**
     * Lets the user pick a playlist and stores the current song in it.
     */
    private void showPlaylists() {
        final List<PlaylistDB> playlists = new DBAdapter(getApplicationContext()).getAllPlaylists();
        // With no playlists, a toast tells the user and no dialog opens.
        if (playlists.size() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.noPlaylists), Toast.LENGTH_SHORT).show();
            return;
        }
        // names keeps the order of playlists, so the index "which" picked in the dialog maps back
        // to the same PlaylistDB.
        String[] names = new String[playlists.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = playlists.get(i).getName();
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.addToPlaylist))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SongDB songDB = new SongDB();
                        songDB.setPlaylistId(playlists.get(which).getId());
                        // The song is stored as its Gson JSON, which PlaylistSongsAdapter parses
                        // back; the song table has no unique key, so picking the same song twice
                        // gives two rows.
                        songDB.setSongEntityJson(new Gson().toJson(musicService.getCurrentSong()));
                        songDB.insert(getApplicationContext());
                    }
                })
                .show();
    }

    @Override
    public void urlCoverFinish(Object output) {
        String urlCover = (String) output;
        // isEmpty covers both null and "", so a song without a cover loads nothing into the image
        // view.
        if (!TextUtils.isEmpty(urlCover)) {
            Picasso.with(getApplicationContext()).load(urlCover).into((ImageView) findViewById(R.id.imageViewNinja));
        }
    }

    /**
     * The interface's other results are not used by this screen.
     */
    @Override
    public void controlPanelFinish(Object output) {
    }

    @Override
    public void coverFinish(Object output) {
    }

    @Override
    public void urlSoundCloudFinish(Object output) {
    }
}
