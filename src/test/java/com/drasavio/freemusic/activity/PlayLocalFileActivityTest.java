/*
 * Tests the player that plays through MusicService: PlayLocalFileActivity for a file opened from
 * outside, and PlayActivity, which can stand wherever a PlayLocalFileActivity is expected, for
 * song lists. State is read from musicService's MediaPlayer shadow, the title and one-based
 * position/count texts, and the posted notification. The notification's buttons are driven as app
 * broadcasts. playOpenedFile goes through LoadingActivity with a VIEW intent and builds the player
 * from the intent that LoadingActivity starts. playTwoTracks waits until the first of two songs is
 * shown.
 */
package com.drasavio.freemusic.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drasavio.freemusic.AppHarness;
import com.drasavio.freemusic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayLocalFileActivityTest extends AppHarness {

    /**
     * Set before each test from the application context; read by the notification assertions.
     */
    private NotificationManager notificationManager;

    @Before
    public void getNotificationManager() {
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String text(PlayLocalFileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private PlayActivity playTwoTracks() throws Exception {
        savePanel(panel("DOWNLOADER"));
        PlayActivity activity = start(PlayActivity.class, songsIntent(track(1001, "Morning Light", "Sunny Band"),
                track(1003, "Rain Dance", "Sunny Band")));
        // tvCurrentSong reads position/count, one-based, so 1/2 means the first of two songs is
        // loaded.
        idleUntil(() -> "1/2".equals(text(activity, R.id.tvCurrentSong)));
        return activity;
    }

    /**
     * Both texts must match in the same poll before the wait ends.
     */
    private static void showsSong(PlayLocalFileActivity activity, String title, String position) throws InterruptedException {
        idleUntil(() -> title.equals(text(activity, R.id.tvSongTitle)) && position.equals(text(activity, R.id.tvCurrentSong)));
    }

    private PlayLocalFileActivity playOpenedFile() throws Exception {
        Uri file = Uri.fromFile(new File(System.getProperty("stubs.data"), "song.mp3"));
        // With a VIEW intent LoadingActivity hands over at once, with no promotion wait: right
        // after setup the next activity is already started and loading is finishing.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(file, "audio/*")).setup().get();
        Intent next = nextStarted();
        assertTrue(loading.isFinishing());

        PlayLocalFileActivity activity = start(PlayLocalFileActivity.class, next);
        idleUntil(() -> "song.mp3".equals(text(activity, R.id.tvSongTitle)));
        // The player's data source is the file URI string carried in the intent.
        assertEquals(DataSource.toDataSource(file.toString()), shadowOf(activity.musicService.getMediaPlayer()).getDataSource());
        assertTrue(activity.musicService.isPlaying());
        return activity;
    }

    @Test
    public void openedAudioFilePlaysThroughTheService() throws Exception {
        savePanel(panel("DOWNLOADER"));
        PlayLocalFileActivity activity = playOpenedFile();
        // tvTimeSongEnd shows the track length as minutes and two-digit seconds.
        assertEquals("1:00", text(activity, R.id.tvTimeSongEnd));
        // Playback posts a notification under this id, and the close test later expects it to be
        // gone.
        assertNotNull(shadowOf(notificationManager).getNotification(151202151));

        // buttonPlay toggles the service between paused and playing.
        activity.buttonPlay.performClick();
        assertFalse(activity.musicService.isPlaying());
        activity.buttonPlay.performClick();
        assertTrue(activity.musicService.isPlaying());
    }

    @Test
    public void openedAudioFilePlaysOfflineWithNoSavedPanel() throws Exception {
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. With no panel saved the file must
        // still play, and no request may reach the stub server.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        playOpenedFile();
        assertTrue(StubServer.requests.isEmpty());
    }

    @Test
    public void recreatedPlayerLeavesNoReceiverBindingOrTickerBehind() throws Exception {
        savePanel(panel("DOWNLOADER"));
        PlayLocalFileActivity old = playOpenedFile();
        // recreate destroys the old activity and builds a new one, which getInstace then returns;
        // musicService is null until the new binding connects.
        old.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        PlayLocalFileActivity player = PlayLocalFileActivity.getInstace();
        idleUntil(() -> player.musicService != null && "song.mp3".equals(text(player, R.id.tvSongTitle)));
        // Message 0 on the old handler would be a leftover ticker, and a single bound connection
        // shows that the old activity unbound.
        assertFalse(old.mHandler.hasMessages(0));
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // The pause broadcast must reach the new activity's receiver and pause the shared service.
        app.sendBroadcast(new Intent(PlayLocalFileActivity.NOTIFY_PAUSE));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.musicService.isPlaying());
    }

    @Test
    public void songListPlaysResolvedStreamsWithControlsAndNotificationButtons() throws Exception {
        PlayActivity activity = playTwoTracks();
        assertEquals("Morning Light", text(activity, R.id.tvSongTitle));
        assertEquals("Sunny Band", text(activity, R.id.tvSongArtist));
        // The stream was resolved with client id liveclient, and the player was then given the
        // media URL that came back.
        assertTrue(StubServer.requests.contains("http://api.soundcloud.com/i1/tracks/1001/streams?client_id=liveclient"));
        assertEquals(DataSource.toDataSource("http://cf-media.sndcdn.com/files/1001.mp3"),
                shadowOf(activity.musicService.getMediaPlayer()).getDataSource());
        assertEquals("1:00", text(activity, R.id.tvTimeSongEnd));

        SeekBar seekBar = activity.seekBar;
        seekBar.setProgress(50);
        // The listener is called with fromUser true, as a drag would, because setProgress from
        // code reports fromUser false. Progress 50 is expected to seek to 30000 ms, half the
        // one-minute track.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
        idleUntil(() -> activity.musicService.getMediaPlayer().getCurrentPosition() == 30000);

        activity.buttonSkipNext.performClick();
        showsSong(activity, "Rain Dance", "2/2");
        activity.buttonSkipPrevious.performClick();
        showsSong(activity, "Morning Light", "1/2");

        // Each broadcast is handled on the main looper, so every step waits for its effect before
        // the next one is sent.
        app.sendBroadcast(new Intent(PlayLocalFileActivity.NOTIFY_PAUSE));
        idleUntil(() -> !activity.musicService.isPlaying());
        app.sendBroadcast(new Intent(PlayLocalFileActivity.NOTIFY_PLAY));
        idleUntil(() -> activity.musicService.isPlaying());
        app.sendBroadcast(new Intent(PlayLocalFileActivity.NOTIFY_NEXT));
        showsSong(activity, "Rain Dance", "2/2");
        app.sendBroadcast(new Intent(PlayLocalFileActivity.NOTIFY_PREVIOUS));
        showsSong(activity, "Morning Light", "1/2");
        // Close finishes the player and removes its notification.
        app.sendBroadcast(new Intent(PlayLocalFileActivity.NOTIFY_CLOSE));
        idleUntil(activity::isFinishing);
        assertNull(shadowOf(notificationManager).getNotification(151202151));
    }

    @Test
    public void nextWrapsAtTheLastSongAndPreviousStaysAtTheFirst() throws Exception {
        PlayActivity activity = playTwoTracks();
        // Previous on the first song stays at position 0, and next on the last song wraps to the
        // first.
        activity.buttonSkipPrevious.performClick();
        showsSong(activity, "Morning Light", "1/2");
        assertEquals(0, activity.musicService.getSongPosition());
        activity.buttonSkipNext.performClick();
        showsSong(activity, "Rain Dance", "2/2");
        activity.buttonSkipNext.performClick();
        showsSong(activity, "Morning Light", "1/2");
    }
}
