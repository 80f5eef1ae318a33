/*
 * Plays either one file passed in the "FILE" extra or a JSON list of songs, through a bound
 * MusicService. onCreate builds the song list, views, theme, the service connection and a receiver
 * for notification button broadcasts, and onStart binds and starts the service once; on connection
 * the service gets the list and this activity as its ServiceCallback. When the preparedMediaPlayer
 * hook runs, the activity posts a notification, rewires buttons and seek bar to the service and
 * starts a 100 ms progress loop on mHandler. Notification buttons send broadcasts that the inner
 * receiver maps onto the same service calls, reaching the UI through the static instance.
 */
package com.drasavio.freemusic.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drasavio.freemusic.R;
import com.drasavio.freemusic.callbacks.ServiceCallback;
import com.drasavio.freemusic.entity.SongEntity;
import com.drasavio.freemusic.service.MusicService;
import com.drasavio.freemusic.util.Constants;
import com.drasavio.freemusic.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Controller of the activity for listen local files from the device.
 */
public class PlayLocalFileActivity extends FatherActivity implements ServiceCallback {

    /**
     * Actions sent by the notification buttons in newNotification and matched by the filter built
     * in onCreate; these Intents carry no category, and an Intent with no categories passes any
     * filter's category test.
     */
    public static final String NOTIFY_NEXT = "com.drasavio.freemusic.file.next";
    public static final String NOTIFY_PAUSE = "com.drasavio.freemusic.file.pause";
    public static final String NOTIFY_PLAY = "com.drasavio.freemusic.file.play";
    public static final String NOTIFY_PREVIOUS = "com.drasavio.freemusic.file.previous";
    public static final String NOTIFY_CLOSE = "com.drasavio.freemusic.file.close";

    /**
     * Instance of the PlayLocalFileActivity present in memory.
     */
    private static PlayLocalFileActivity ins;
    /**
     * Scheduler that control the time the seekBar or progress bar lasts.
     */
    protected Handler mHandler = new Handler();
    /**
     * Both layouts get their background colour from setTheme, so they must be looked up before it
     * runs.
     */
    protected RelativeLayout relativeLayoutPlayer;
    protected RelativeLayout logoLP;

    protected MediaPlayer mediaPlayer;
    /**
     * Extras received from the previous view.
     */
    protected Bundle bundle;
    protected ImageButton buttonPlay;
    protected ImageButton buttonSkipNext;
    protected ImageButton buttonSkipPrevious;
    /**
     * Looked up on the buttonFav id and hidden in initViews; no listener is attached to it here.
     */
    protected ImageButton buttonDownload;
    /**
     * Shows "position/total" only when the list holds more than one song, otherwise it is blank.
     */
    protected TextView tvCurrentSong;
    protected TextView tvSongArtist;
    protected TextView tvSongTitle;
    /**
     * Written by mUpdateTimeTask only while the service's player is playing, so a paused song
     * keeps its last shown time.
     */
    protected TextView tvTimeSongStart;
    protected TextView tvTimeSongEnd;
    protected ProgressBar progressBarAdsLoading;
    /**
     * Works on a 0 to 100 scale that matches the value from getSongProgressPercentage.
     */
    protected SeekBar seekBar;
    /**
     * List of songs. Can be one or a list of them.
     */
    private List<SongEntity> songList = new ArrayList<>();
    /**
     * Stays null until onServiceConnected runs with a non-empty list; the update task,
     * notification code, receiver and listeners from initializeActivity all dereference it.
     */
    protected MusicService musicService;
    /**
     * Being non-null marks that onStart has bound and started the service, which keeps it from
     * doing so twice and tells onDestroy to unbind.
     */
    private Intent playIntent;
    /**
     * Connection to bind this activity with the service and pass the songs that are in listening.
     */
    private ServiceConnection musicConnection;
    /**
     * Receiver of the notification buttons, registered in onCreate and unregistered in onDestroy.
     */
    private MusicPlayerBroadcastReceiver broadcastReceiver;
    /**
     * {@link Runnable} on thread that controls the seekBar or progress bar by reloading the total time and time played.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        // Each run reads both times from the service's player, sets the seek bar, re-posts itself
        // 100 ms later and then refreshes the elapsed-time text.
        @Override
        public void run() {
            try {
                // Both values are in milliseconds as MediaPlayer reports them.
                long totalDuration = musicService.getMediaPlayer().getDuration();
                long currentDuration = musicService.getMediaPlayer().getCurrentPosition();

                // Updating progress bar
                int progress = getSongProgressPercentage(currentDuration, totalDuration);
                // A setProgress call from here has fromUser false, so the seek listener does not
                // seek back in reaction to it.
                seekBar.setProgress(progress);
                // Running this thread after 100 milliseconds
                mHandler.postDelayed(this, 100);
                //Cada cien milisegundos se actualiza el tiempo de la canción actual. Tiene que estar en el run.
                if (musicService.getMediaPlayer() != null && musicService.getMediaPlayer().isPlaying()) {
                    // Milliseconds are turned into display text by the shared Util helper.
                    tvTimeSongStart.setText(Util.convertirMilisegundosEnMinutos(musicService.getMediaPlayer().getCurrentPosition()));
                }
            } catch (Exception e) {
                // A failure before postDelayed, such as musicService still being null, ends the
                // loop because nothing is re-posted.
                Log.d("mUpdateTimeTask", "ERROR UPDATING TIME TASK", e);
            }
        }
    };

    /**
     * Order matters: views must exist before setTheme, and the connection must exist before
     * onStart binds with it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_play);

        //Recuperar el Bundle de la anterior vista.
        bundle = getIntent().getExtras();
        // Static reference read by the receiver through getInstace(); the instance created last
        // replaces any earlier one.
        ins = this;

        ImageView imageViewNinja = (ImageView) findViewById(R.id.imageViewNinja);
        imageViewNinja.setBackgroundColor(getResources().getColor(colorBarId));

        //Recuperar las canción de la anterior vista.
        Type typeSongEntity = new TypeToken<List<SongEntity>>() {
        }.getType();
        Gson gson = new Gson();
        // Missing extras make bundle null, and the NullPointerException lands in the catch,
        // leaving an empty list. Gson returns null for a null JSON string, so a missing JSON_SONGS
        // key leaves songList null.
        try {
            // A file opened from outside (the "FILE" extra) becomes a one-song list.
            String file = bundle.getString("FILE");
            // Only title and URL are set; for a path ending in "/music/song.mp3" the title becomes
            // "song.mp3" and the artist stays unset.
            if (file != null) {
                SongEntity song = new SongEntity();
                song.setSongUrl(file);
                song.setSongTitle(Uri.parse(file).getLastPathSegment());
                songList.add(song);
            } else {
                songList = gson.fromJson(bundle.getString(Constants.JSON_SONGS), typeSongEntity);
            }
        } catch (Exception e) {
            // Si no se puede parsear se usa una lista vacía.
            songList = new ArrayList<>();
        }

        // Must run before setTheme, which uses relativeLayoutPlayer and logoLP looked up here.
        initViews();
        //Al iniciar la vista se indica el tema que tiene que tener.
        setTheme();

        if (musicConnection != null) {
            unbindService(musicConnection);
        }

        musicConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // With a null or empty list the service gets no songs and no callback,
                // musicService stays null and the play button stays invisible.
                if (songList != null && songList.size() > 0) {
                    // The cast assumes the binder is the one returned by MusicService for this
                    // intent.
                    MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
                    musicService = binder.getService();

                    //pass list
                    musicService.setSongs(songList);
                    // Registering this activity lets the service call preparedMediaPlayer and
                    // removedSeekBar on it.
                    musicService.setCallbacks(PlayLocalFileActivity.this);
                }
            }

            // Nothing is cleared here, so musicService keeps its last reference after a
            // disconnect.
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        // Preparar el Broadcast Receiver para controlar algunas de las acciones de la notificación
        broadcastReceiver = new MusicPlayerBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Category tied to the package name, added alongside the five actions.
        intentFilter.addCategory(this.getPackageName() + ".file");
        intentFilter.addAction(NOTIFY_PLAY);
        intentFilter.addAction(NOTIFY_PAUSE);
        intentFilter.addAction(NOTIFY_NEXT);
        intentFilter.addAction(NOTIFY_PREVIOUS);
        intentFilter.addAction(NOTIFY_CLOSE);
        // Se registra el receptor en tiempo de ejecución.
        registerReceiver(broadcastReceiver, intentFilter);

        //Create the banner if we have it.
        if (controlPanelJson != null) {
            // controlPanelJson and createAndShowBanner come from FatherActivity.
            createAndShowBanner(controlPanelJson.getBannerType(), controlPanelJson.getBannerId());
        }
    }

    /**
     * onStart runs on every return to the foreground, but binding happens only the first time
     * because playIntent is then set.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (playIntent == null) {
            playIntent = new Intent(this, MusicService.class);
            // BIND_AUTO_CREATE creates the service if needed; the following startService also
            // keeps it started beyond the binding.
            bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
            startService(playIntent);
            //Elimino la actualización de la barra actual.
            mHandler.removeCallbacks(mUpdateTimeTask);
        }
    }

    /**
     * Get the instance of this activity.
     *
     * @return Return the instance of this activity.
     */
    public static PlayLocalFileActivity getInstace() {
        // Returns the most recently created instance, or null before any onCreate.
        return ins;
    }

    /**
     * Set the play buttom with a new resource if is need.
     *
     * @param setPlayButton True for set a Play button, false for pause one.
     */
    public void setButtonPlay(final boolean setPlayButton) {
        // Posting to the UI thread lets callers on other threads change the icon.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // True means playback is paused, so the button offers play.
                if (setPlayButton) {
                    buttonPlay.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                } else {
                    buttonPlay.setImageResource(R.drawable.ic_pause_white_48dp);
                }
            }
        });
    }

    /**
     * Create the notification.
     *
     * @param showButtonPlay If is previous to press play button. If we are playing then is false.
     */
    private void newNotification(boolean showButtonPlay) {
        // Reads the current song from the service, so musicService must already be set.
        String songName = musicService.getCurrentSong().getSongTitle();
        String albumName = musicService.getCurrentSong().getSongArtist();
        // One custom layout serves as both the normal view and, from API 16, the expanded view.
        RemoteViews simpleContentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);

        // Tapping the notification reopens this activity; CLEAR_TOP with SINGLE_TOP reuses an
        // existing instance instead of stacking a new one.
        final Intent playSongIntent = new Intent(getApplicationContext(), getClass());
        playSongIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent playSongPendingIntent = PendingIntent.getActivity(getApplicationContext(),
                Intent.FLAG_ACTIVITY_NEW_TASK, playSongIntent, 0);

        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_play_arrow_white_48dp)
                .setContentIntent(playSongPendingIntent)
                .setContentTitle(songName).build();

        // bigContentView exists only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= 16) {
            notification.bigContentView = simpleContentView;
        }

        // Implicit broadcasts whose actions match the receiver's filter.
        Intent next = new Intent(NOTIFY_NEXT);
        Intent play = new Intent(NOTIFY_PLAY);
        Intent pause = new Intent(NOTIFY_PAUSE);
        Intent previous = new Intent(NOTIFY_PREVIOUS);
        Intent close = new Intent(NOTIFY_CLOSE);


        // All five use request code 0, yet stay distinct because their actions differ;
        // FLAG_UPDATE_CURRENT refreshes an existing one instead of creating another.
        PendingIntent pNext = PendingIntent.getBroadcast(getApplicationContext(), 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
        simpleContentView.setOnClickPendingIntent(R.id.btnNext, pNext);

        PendingIntent pPlay = PendingIntent.getBroadcast(getApplicationContext(), 0, play, PendingIntent.FLAG_UPDATE_CURRENT);
        simpleContentView.setOnClickPendingIntent(R.id.btnPlay, pPlay);

        PendingIntent pPause = PendingIntent.getBroadcast(getApplicationContext(), 0, pause, PendingIntent.FLAG_UPDATE_CURRENT);
        simpleContentView.setOnClickPendingIntent(R.id.btnPause, pPause);

        PendingIntent pPrevious = PendingIntent.getBroadcast(getApplicationContext(), 0, previous, PendingIntent.FLAG_UPDATE_CURRENT);
        simpleContentView.setOnClickPendingIntent(R.id.btnPrevious, pPrevious);

        PendingIntent pClose = PendingIntent.getBroadcast(getApplicationContext(), 0, close, PendingIntent.FLAG_UPDATE_CURRENT);
        simpleContentView.setOnClickPendingIntent(R.id.btnClose, pClose);

        // The click intents are bound to the RemoteViews before it becomes the content view.
        notification.contentView = simpleContentView;

        // Exactly one of play and pause is visible: true shows play (paused state), false shows
        // pause (playing state).
        if (showButtonPlay) {
            notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
        } else {
            notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
        }

        // Using RemoteViews to bind custom layouts into Notification
        notification.contentView.setTextViewText(R.id.textSongName, songName);
        notification.contentView.setTextViewText(R.id.textAlbumName, albumName);
        // Album art is always the same drawable, whatever the song.
        notification.contentView.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.logo_rowsearch);
        // Notification flag
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        // Reposting under the fixed id below replaces the earlier notification; the NOTIFY_CLOSE
        // branch cancels the same id, so the two values must stay equal.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id allows you to update the notification later on.
        mNotificationManager.notify(151202151, notification);
    }

    /**
     * Both player layouts get the colour for the "theme" preference.
     */
    private void setTheme() {
        String theme = Util.readPreferences(getApplicationContext(), "theme");
        // Any unlisted name falls to the default branch, which uses the same red as "RED".
        switch (theme) {
            case "RED":
                relativeLayoutPlayer.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_red));
                logoLP.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_red));
                break;
            case "DARKGRAY":
                relativeLayoutPlayer.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_gray));
                logoLP.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_gray));
                break;
            case "GREENSEA":
                relativeLayoutPlayer.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_green_sea));
                logoLP.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_green_sea));
                break;
            case "PINK":
                relativeLayoutPlayer.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_pink));
                logoLP.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_pink));
                break;
            case "INDIGO":
                relativeLayoutPlayer.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_indigo));
                logoLP.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_indigo));
                break;
            case "ORANGE":
                relativeLayoutPlayer.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_orange));
                logoLP.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_orange));
                break;
            default:
                relativeLayoutPlayer.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_red));
                logoLP.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_red));
                break;
        }
    }

    /**
     * Initialize the view components tha we need to control the song.
     */
    private void initViews() {
        logoLP = (RelativeLayout) findViewById(R.id.logoLP);

        progressBarAdsLoading = (ProgressBar) findViewById(R.id.progressBarLoadAd);
        // The ad loading indicator starts hidden.
        progressBarAdsLoading.setVisibility(View.INVISIBLE);

        relativeLayoutPlayer = (RelativeLayout) findViewById(R.id.relativeLayoutPlayer);

        buttonDownload = (ImageButton) findViewById(R.id.buttonFav);
        buttonDownload.setImageResource(R.drawable.ic_get_app_white_36dp);
        //Se oculta el botón de descarga.
        buttonDownload.setVisibility(View.INVISIBLE);

        buttonSkipNext = (ImageButton) findViewById(R.id.buttonNext);
        buttonSkipPrevious = (ImageButton) findViewById(R.id.buttonPrevious);
        tvTimeSongStart = (TextView) findViewById(R.id.tvTimeSongStart);
        tvTimeSongEnd = (TextView) findViewById(R.id.tvTimeSongEnd);
        tvCurrentSong = (TextView) findViewById(R.id.tvCurrentSong);
        tvCurrentSong.setTypeface(customFont);
        tvTimeSongEnd.setTypeface(customFont);
        tvTimeSongStart.setTypeface(customFont);
        tvSongArtist = (TextView) findViewById(R.id.tvSongArtist);
        tvSongTitle = (TextView) findViewById(R.id.tvSongTitle);
        tvSongArtist.setTypeface(customFont);
        tvSongTitle.setTypeface(customFont);

        //Botones generales.
        buttonPlay = (ImageButton) findViewById(R.id.buttonPlay);
        // Hidden until preparedMediaPlayer shows it once the service has a song ready.
        buttonPlay.setVisibility(View.INVISIBLE);
        // This first listener works on the mediaPlayer field; initializeActivity replaces it with
        // one driving the service.
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    mediaPlayer.pause();
                    buttonPlay.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                } else {
                    try {
                        mediaPlayer.start();
                        buttonPlay.setImageResource(R.drawable.ic_pause_white_48dp);
                        updateProgressBar();
                    } catch (Exception e) {
                        Log.d("ERROR AL LEER FICHERO", e.getMessage());
                    }
                }
            }
        });

        // Listeners
        seekBar = (SeekBar) this.findViewById(R.id.seekProgresBar);
        seekBar.setProgress(0);
        // 100 steps, so progress reads directly as a percentage.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user drags seek; changes made by the update task are ignored.
                if (fromUser) {
                    int currentPosition = seekBar.getProgress();
                    // Maps percentage to milliseconds: duration 200000 ms at progress 25 gives
                    // 200000 × 25 / 100 = 50000 ms. The product is int, so it holds for durations
                    // up to about 21474836 ms.
                    currentPosition = (musicService.getMediaPlayer().getDuration() * currentPosition) / 100;
                    musicService.getMediaPlayer().seekTo(currentPosition);
                }
            }
        });
    }

    /**
     * Updating progress bar.
     */
    public void updateProgressBar() {
        // Each call starts one more chain of the task; removeCallbacks drops all pending posts of
        // it, which is why the skip paths call it before changing songs.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    @Override
    protected void onPause() {
        // Only the activity's own mediaPlayer field is paused here, not the service's player.
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            buttonPlay.setImageResource(R.drawable.ic_play_arrow_white_48dp);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the update loop, undoes the registerReceiver from onCreate and unbinds only if
        // onStart bound.
        super.onDestroy();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mHandler.removeCallbacks(mUpdateTimeTask);
        unregisterReceiver(broadcastReceiver);
        if (playIntent != null) {
            unbindService(musicConnection);
        }
    }

    @Override
    public void preparedMediaPlayer(String urlActualSong) {
        // False shows the pause button, treating a freshly prepared song as playing.
        newNotification(false);
        // Rewires the controls to the service before the progress loop starts reading from its
        // player.
        initializeActivity();
        updateProgressBar();
        tvSongTitle.setText(musicService.getCurrentSong().getSongTitle());
        //Acaba de cargar, tiene que ponerse el botón visible para dar al play.
        if (buttonPlay.getVisibility() != View.VISIBLE) {
            // First point where the play button becomes visible.
            buttonPlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void removedSeekBar() {
        // Stops the progress loop on the service's request; NOTIFY_NEXT uses it too.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * Swaps the listeners set in initViews for ones driving the service and fills in title,
     * artist, duration and position; it reads the player's duration, so it runs once a song is
     * prepared.
     */
    private void initializeActivity() {
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback and refreshes the notification so its visible button matches
                // the new state.
                if (musicService.isPlaying()) {
                    musicService.pauseSong();
                    buttonPlay.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                    newNotification(true);
                } else {
                    musicService.playSong();
                    buttonPlay.setImageResource(R.drawable.ic_pause_white_48dp);
                    newNotification(false);
                }
            }
        });

        buttonSkipNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loop stops first so it does not read the player while the song changes; it
                // restarts when preparedMediaPlayer runs again.
                mHandler.removeCallbacks(mUpdateTimeTask);
                musicService.changeSong(MusicService.NEXT_SONG);
            }
        });

        buttonSkipPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.removeCallbacks(mUpdateTimeTask);
                musicService.changeSong(MusicService.PREVIOUS_SONG);
            }
        });

        // Only the pause icon is set here; when not playing the icon keeps its previous state.
        if (musicService.isPlaying()) {
            buttonPlay.setImageResource(R.drawable.ic_pause_white_48dp);
        }

        // Listeners
        seekBar.setProgress(0);
        seekBar.setMax(100);
        // Same percentage-to-milliseconds seek as in initViews, attached again here.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    int currentPosition = seekBar.getProgress();
                    currentPosition = (musicService.getMediaPlayer().getDuration() * currentPosition) / 100;
                    musicService.getMediaPlayer().seekTo(currentPosition);
                }
            }
        });

        tvSongTitle.setText(musicService.getCurrentSong().getSongTitle());
        //Se indica la duración total de la canción.
        tvTimeSongEnd.setText(Util.convertirMilisegundosEnMinutos(musicService.getMediaPlayer().getDuration()));
        tvSongArtist.setText(musicService.getCurrentSong().getSongArtist());


        // Si hay más de una canción se muestra la posición de la actual.
        if (songList.size() > 1) {
            // The service position is zero-based: index 2 of 5 songs shows "3/5".
            tvCurrentSong.setText((musicService.getSongPosition() + 1) + "/" + songList.size());
        } else {
            // A single song shows no counter.
            tvCurrentSong.setText("");
        }
    }

    /**
     * Function to get Progress percentage.
     *
     * @param currentDuration Current duration time of the song.
     * @param totalDuration   Total duration time of the song.
     * @return Return a percentage of progress.
     */
    public int getSongProgressPercentage(long currentDuration, long totalDuration) {
        // Both times are cut to whole seconds before dividing: 45900 ms of 180500 ms gives 45 /
        // 180 × 100 = 25.
        Double percentage = 0.0;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage.
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage.
        return percentage.intValue();
    }

    /**
     * Local class for Broadcast of the Notifications.
     */
    class MusicPlayerBroadcastReceiver extends BroadcastReceiver {

        /**
         * Registered without a handler, so it runs on the main thread.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // PLAY and PAUSE do the same toggle; which of the two arrives depends only on the
                // visible button.
                case NOTIFY_PLAY:
                    if (musicService.isPlaying()) {
                        // Goes through the static instance rather than the outer activity to
                        // change the button.
                        getInstace().setButtonPlay(true);
                        musicService.pauseSong();
                        newNotification(true);
                    } else {
                        getInstace().setButtonPlay(false);
                        musicService.playSong();
                        newNotification(false);
                    }
                    break;
                case NOTIFY_PAUSE:
                    if (musicService.isPlaying()) {
                        getInstace().setButtonPlay(true);
                        musicService.pauseSong();
                        newNotification(true);
                    } else {
                        getInstace().setButtonPlay(false);
                        musicService.playSong();
                        newNotification(false);
                    }
                    break;
                case NOTIFY_NEXT:
                    // Same effect as the removeCallbacks used for NOTIFY_PREVIOUS below.
                    removedSeekBar();
                    musicService.changeSong(MusicService.NEXT_SONG);
                    break;
                case NOTIFY_PREVIOUS:
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    musicService.changeSong(MusicService.PREVIOUS_SONG);
                    break;
                case NOTIFY_CLOSE:
                    // A failure to stop is printed and ignored so the notification is still
                    // cancelled and the activity still finishes.
                    try {
                        musicService.stopSong();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Same fixed id that newNotification posts under.
                    notificationManager.cancel(151202151);
                    // Finishing leads to onDestroy, which unregisters this receiver and unbinds
                    // the service.
                    finish();
                    break;
            }
        }
    }


}
