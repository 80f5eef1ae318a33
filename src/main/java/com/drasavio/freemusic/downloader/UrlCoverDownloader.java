/*
 * Takes the song's cover URL without any network access, optionally swaps its size suffix, and
 * passes the result to the delegate on the UI thread. The delegate and the useSoundCloud flag must
 * be set before execute.
 */
package com.drasavio.freemusic.downloader;

import android.os.AsyncTask;

import com.drasavio.freemusic.callbacks.DownloadCallback;
import com.drasavio.freemusic.entity.SongEntity;

import java.net.URL;

/**
 * Get URL cover from given Song, this is not the cover download.
 */
public class UrlCoverDownloader extends AsyncTask<URL, String, String> {

    private SongEntity song = null;
    //callback gestor
    public DownloadCallback delegate = null;
    public boolean useSoundCloud = false;

    //constructor
    public UrlCoverDownloader(SongEntity song) {
        super();
        this.song = song;

    }

    //background
    @Override
    protected String doInBackground(URL... params) {
        // Stays empty if the song is null, since getSongCover then throws and the catch keeps this
        // value.
        String urlCaratula = "";
        try {
            urlCaratula = song.getSongCover();
            if (useSoundCloud && urlCaratula != null) {
                // replaceAll treats the dot as a regex wildcard, so ".../abc-large.jpg" becomes
                // ".../abc-t500x500.jpg".
                urlCaratula = urlCaratula.replaceAll("large.jpg", "t500x500.jpg");
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error al conectar" + e.getMessage());
        }
        return urlCaratula;
    }

    //callback
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    //progress
    @Override
    protected void onProgressUpdate(String... progreso) {
        super.onProgressUpdate(progreso);
    }

    //when finish
    @Override
    protected void onPostExecute(String result) {
        // The delegate can receive null if the song has no cover.
        super.onPostExecute(result);
        //send the result to callback
        delegate.urlCoverFinish(result);
    }
}
