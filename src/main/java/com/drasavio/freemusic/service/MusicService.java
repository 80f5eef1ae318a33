/*
 * Plays a list of SongEntity items through one MediaPlayer inside an Android bound service. A
 * client binds through MusicBinder, registers a ServiceCallback, then calls setSongs, which loads
 * the song at songPosition at once. For the QQ backend, or a URL without "http", the URL goes
 * straight to the player. Otherwise a download URL is resolved by UrlSoundCloudDownloader and
 * played on a fresh player in urlSoundCloudFinish. onPrepared starts playback, and onCompletion
 * loads the next song, so the list loops.
 */
package com.drasavio.freemusic.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.drasavio.freemusic.callbacks.DownloadCallback;
import com.drasavio.freemusic.callbacks.ServiceCallback;
import com.drasavio.freemusic.downloader.UrlSoundCloudDownloader;
import com.drasavio.freemusic.entity.ControlPanelJson;
import com.drasavio.freemusic.entity.SongEntity;
import com.drasavio.freemusic.util.Constants;
import com.drasavio.freemusic.util.ControlPanelManager;

import java.util.ArrayList;
import java.util.List;

public class MusicService extends Service implements DownloadCallback, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    /**
     * Read once in onCreate; when it is null, every backend check takes the SoundCloud path.
     */
    private ControlPanelJson controlPanelJson;
    public static final int NEXT_SONG = 1;
    public static final int PREVIOUS_SONG = -1;
    private MediaPlayer player;
    private List<SongEntity> songs = new ArrayList<SongEntity>();
    private int songPosition;
    private final IBinder musicBind = new MusicBinder();
    /**
     * Static, so the callback registered last is the one every instance of this service reports
     * to.
     */
    private static ServiceCallback musicServiceCallback;
    /**
     * Last URL handed to the player on the SoundCloud path, reported by onPrepared.
     */
    private String urlActualSong;

    @Override
    public void onCreate() {
        super.onCreate();
        controlPanelJson = ControlPanelManager.getControlPanel(getApplicationContext());
        songPosition = 0;
        player = new MediaPlayer();
        player.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    public void setCallbacks(ServiceCallback callbacks) {
        musicServiceCallback = callbacks;
    }

    public void initMusicPlayer() {

        // QQ songs play straight from their own URL. The player stops only if playing, then resets
        // so setDataSource is legal whatever state it was in.
        if(controlPanelJson != null && controlPanelJson.getMusicService().equals(com.drasavio.freemusic.entity.MusicService.SERVICE_QQMUSIC)){

            try {
                if(player.isPlaying()){
                    player.stop();
                }
                player.reset();
                player.setDataSource(songs.get(songPosition).getSongUrl());
                player.prepareAsync();
            } catch (Exception e) {
                Log.e("MUSIC_SERVICE", "Error setting data source", e);
            }

        }else {

            try {

                // Wraps an index left past the end, for example after setSongs supplies a shorter
                // list; an empty list still fails on get and is only logged below.
                if (songPosition >= songs.size()) {
                    songPosition = 0;
                }
                SongEntity song = songs.get(songPosition);
                // A URL containing "http" is not played directly: the song id and the SoundCloud
                // id fill the IIIIIIIII and CCCCCCCCC placeholders of the template, and the result
                // is resolved asynchronously.
                if (song.getSongUrl() != null && song.getSongUrl().contains("http")) {
                    urlActualSong = Constants.URL_DOWNLOAD;
                    urlActualSong = urlActualSong.replaceAll("IIIIIIIII", song.getId());
                    urlActualSong = urlActualSong.replaceAll("CCCCCCCCC", controlPanelJson.getSoundCloudId());
                    UrlSoundCloudDownloader urlSoundCloudDownloader = new UrlSoundCloudDownloader();
                    // Registers this service so the resolved URL comes back through
                    // urlSoundCloudFinish.
                    urlSoundCloudDownloader.delegate = this;
                    urlSoundCloudDownloader.execute(urlActualSong);

                } else {

                    try {
                        if(player.isPlaying()){
                            player.stop();
                        }
                        player.reset();
                        player.setDataSource(song.getSongUrl());
                        player.prepareAsync();
                    } catch (Exception e) {
                        Log.e("MUSIC_SERVICE", "Error setting data source", e);
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                Log.e("MUSIC_SERVICE_2", e.getMessage());
                e.printStackTrace();
            }

        }
    }

    public void setSongs(List<SongEntity> songs) {
        // Loads right away at the current songPosition, so setSong must be called first to start
        // elsewhere; setSong alone only moves the index.
        this.songs = songs;
        this.initMusicPlayer();
    }

    @Override
    public void controlPanelFinish(Object output) {
// Not used
    }

    @Override
    public void urlSoundCloudFinish(Object output) {
        urlActualSong = (String) output;
        // isPlaying throws when the player is in its error state; catching it here lets the
        // release below still run.
        try {
            if(player.isPlaying()){
                player.stop();
            }
        }catch (Exception e){
            Log.e("MUSIC_SERVICE", "El servicio estaba en el estado de ERROR", e);
        }

        try {
            // A new player is built instead of reset, so wake mode, stream type and all three
            // listeners must be set again; without the prepared listener playback would never
            // start.
            player.release();
            player = new MediaPlayer();

            player.setWakeMode(getApplicationContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);

            player.setDataSource(urlActualSong);
            player.prepareAsync();

        } catch (Exception e) {
            Log.e("MUSIC_SERVICE", "Error setting data source", e);
        }
    }

    @Override
    public void urlCoverFinish(Object output) {
// Not used
    }

    @Override
    public void coverFinish(Object output) {
// Not used
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback begins as soon as asynchronous preparation finishes; the callback gets the
        // song's own URL on the QQ path and urlActualSong otherwise.
        mp.start();
        if(controlPanelJson != null && controlPanelJson.getMusicService().equals(com.drasavio.freemusic.entity.MusicService.SERVICE_QQMUSIC)) {
            musicServiceCallback.preparedMediaPlayer(songs.get(songPosition).getSongUrl());
        }else {
            musicServiceCallback.preparedMediaPlayer(urlActualSong);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Advances with wrap-around, so after the last song the first one loads, then tells the
        // callback to drop its seek bar.
        changeSong(NEXT_SONG);
        musicServiceCallback.removedSeekBar();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion after an error, so a failing song is
        // skipped to the next one.
        return false;
    }

    public void setSong(int songIndex) {
        songPosition = songIndex;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops and releases the player when clients unbind; returning false means onRebind is not
        // called for later binds.
        player.stop();
        player.release();
        return false;
    }

    public void playSong() {
        player.start();
    }

    public void pauseSong() {
        player.pause();
    }

    public void stopSong() {
        player.stop();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public MediaPlayer getMediaPlayer() {
        return player;
    }

    public SongEntity getCurrentSong() {
        return songs.get(songPosition);
    }

    public int getSongPosition() {
        return songPosition;
    }
    
    public void changeSong(int type) {
        if (type == NEXT_SONG) {
            // Next wraps, so with three songs position 2 goes to 0. Previous stops at 0 and
            // reloads the first song, and any other type value reloads the current song.
            if (songPosition == songs.size() - 1) {
                songPosition = 0;
            } else {
                songPosition = songPosition + 1;
            }
        } else if (type == PREVIOUS_SONG) {
            if (songPosition != 0) {
                songPosition = songPosition - 1;
            }
        }
        initMusicPlayer();
    }



}
