/*
 * Tests PlayActivity, the player for lists of online songs. It covers downloading the playing
 * track into Music, the networkError toast when a download fails, is dropped or stalls, favourites
 * in PLAYER mode, the cover image and adding to playlists. play opens the player on one track and
 * waits for buttonDownload. downloadThrough swaps in a hand-written HTTP responder on the proxy
 * socket to shape the reply. A download counts as a success when a Downloaded notification appears
 * and as a failure when networkError is toasted, and downloads shows what reached disk.
 */
package com.drasavio.freemusic.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasavio.freemusic.AppHarness;
import com.drasavio.freemusic.R;
import com.drasavio.freemusic.bd.PlaylistDB;
import com.drasavio.freemusic.util.Constants;
import com.drasavio.freemusic.util.FavManager;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest extends AppHarness {

    /**
     * Saves a panel in the given mode and opens the player on track 1001. It waits for
     * buttonDownload to be VISIBLE, so tests can press the button straight away.
     */
    private PlayActivity play(String mode) throws Exception {
        savePanel(panel(mode));
        PlayActivity activity = start(PlayActivity.class, songsIntent(track(1001, "Morning Light", "Sunny Band")));
        idleUntil(() -> activity.buttonDownload.getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * listFiles returns null when Music does not exist yet; that case is mapped to an empty array
     * so length checks still work.
     */
    private File[] downloads() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "Music").listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * False while no toast has been shown, because equals(null) is false.
     */
    private boolean toastedNetworkError() {
        return app.getString(R.string.networkError).equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * True once any posted notification's text is "Downloaded Morning Light", the track that play
     * opens.
     */
    private boolean notifiedDownloaded() {
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(notificationManager).getAllNotifications().stream().anyMatch(notification ->
                "Downloaded Morning Light".equals(notification.extras.getString(Notification.EXTRA_TEXT)));
    }

    /**
     * Reads the expected bytes from the same file the stub server serves for this track.
     */
    private static byte[] song() throws Exception {
        return Files.readAllBytes(Paths.get(System.getProperty("stubs.data"), "song.mp3"));
    }

    /**
     * Downloads the played song through a proxy that answers each request with these headers and
     * the song, then closes the connection, or drops it with a reset.
     */
    private void downloadThrough(String headers, boolean dropped) throws Exception {
        PlayActivity activity = play("DOWNLOADER");
        byte[] song = song();
        try (ServerSocket proxy = proxyOnLoopback()) {
            new Thread(() -> {
                try {
                    // Serves one connection per pass until accept throws. That happens when the
                    // try block closes the proxy, and the empty catch then ends the thread.
                    while (true) {
                        Socket socket = proxy.accept();
                        BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        // Skips the request line and headers up to the blank line that ends them,
                        // so the reply only starts after the whole request is read.
                        while (!request.readLine().isEmpty()) {
                        }
                        // The status line, the given headers and an extra CRLF close the header
                        // block, and the whole song follows as the body.
                        socket.getOutputStream().write(("HTTP/1.1 200 OK\r\n" + headers + "\r\n").getBytes(StandardCharsets.UTF_8));
                        socket.getOutputStream().write(song);
                        Thread.sleep(300);
                        // setSoLinger(true, 0) makes close send a reset, dropping the connection.
                        // With false the close is orderly, so a body without Content-Length ends
                        // at end of stream.
                        socket.setSoLinger(dropped, 0);
                        socket.close();
                    }
                } catch (Exception closed) {
                }
            }).start();
            activity.buttonDownload.performClick();
            // Waits for either outcome, so each caller can assert which one happened.
            idleUntil(() -> toastedNetworkError() || notifiedDownloaded());
        }
    }

    @Test
    public void downloadSavesThePlayedSongToMusicWithNotifications() throws Exception {
        PlayActivity activity = play("DOWNLOADER");
        // In DOWNLOADER mode buttonDownload shows the download icon.
        assertEquals(R.drawable.ic_get_app_white_36dp, shadowOf(activity.buttonDownload.getDrawable()).getCreatedFromResId());
        activity.buttonDownload.performClick();
        idleUntil(this::notifiedDownloaded);
        File[] files = downloads();
        assertEquals(1, files.length);
        // The saved name is the title, an underscore, digits and .mp3, for example Morning
        // Light_<digits>.mp3.
        assertTrue(files[0].getName().matches("Morning Light_\\d+\\.mp3"));
        assertArrayEquals(song(), Files.readAllBytes(files[0].toPath()));
        // The bytes came from the track's media URL on the stub server.
        assertTrue(StubServer.requests.contains("http://cf-media.sndcdn.com/files/1001.mp3"));
    }

    @Test
    public void failedDownloadToastsNetworkError() throws Exception {
        PlayActivity activity = play("DOWNLOADER");
        String port = System.getProperty("http.proxyPort");
        StubServer.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        activity.buttonDownload.performClick();
        idleUntil(this::toastedNetworkError);
        assertEquals(0, downloads().length);
    }

    @Test
    public void downloadDroppedPartwayToastsNetworkErrorAndKeepsNoFile() throws Exception {
        // The header announces a length and the connection is then reset, so the download must end
        // in an error and leave no partial file in Music.
        downloadThrough("Content-Length: 2304\r\n", true);
        assertTrue(toastedNetworkError());
        assertEquals(0, downloads().length);
    }

    @Test
    public void stalledDownloadToastsNetworkErrorAfterItsTimeout() throws Exception {
        PlayActivity activity = play("DOWNLOADER");
        // With this socket open and silent, the download request gets no answer. The ten real
        // seconds that follow let the download's timeout run out.
        try (ServerSocket silent = proxyOnLoopback()) {
            activity.buttonDownload.performClick();
            Thread.sleep(10000);
            idleUntil(this::toastedNetworkError);
        }
    }

    @Test
    public void downloadOfUnknownLengthIsSavedWithoutPercentages() throws Exception {
        // Without Content-Length the body runs until the close, and the saved bytes must still
        // equal the song.
        downloadThrough("Connection: close\r\n", false);
        assertArrayEquals(song(), Files.readAllBytes(downloads()[0].toPath()));
        // With an unknown length the content length is -1, so a percentage computed against it
        // would log a negative value starting with "-". None may appear.
        assertTrue(ShadowLog.getLogsForTag("ANDRO_ASYNC").stream().noneMatch(log -> log.msg.startsWith("-")));
    }

    @Test
    public void favouriteAddedInPlayerModeIsPlayedFromTheHomeLogo() throws Exception {
        PlayActivity activity = play("PLAYER");
        // In PLAYER mode the same button shows the favourite icon and stores the song in
        // favourites instead of downloading it.
        assertEquals(R.drawable.ic_favorite_white_36dp, shadowOf(activity.buttonDownload.getDrawable()).getCreatedFromResId());
        activity.buttonDownload.performClick();
        assertEquals("Morning Light", FavManager.getFavs(app).get(0).getSongTitle());

        // The home logo then plays the favourites: PlayActivity starts with them serialized as
        // JSON in JSON_SONGS.
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.ivLogo).performClick();
        Intent played = nextStarted();
        assertEquals(PlayActivity.class.getName(), played.getComponent().getClassName());
        assertTrue(played.getStringExtra(Constants.JSON_SONGS).contains("\"songTitle\":\"Morning Light\""));
    }

    @Test
    public void coverIsTheLargeSoundCloudArtworkShownInTheNinjaImage() throws Exception {
        // Picasso keeps the images of earlier tests in memory.
        Picasso.with(app).invalidate("http://i1.sndcdn.com/artworks-1001-t500x500.jpg");
        PlayActivity activity = play("DOWNLOADER");
        ImageView cover = (ImageView) activity.findViewById(R.id.imageViewNinja);
        // Picasso hands its results over after 200 ms of the host's clock.
        idleUntil(() -> {
            // Each poll also moves the looper clock 100 ms, so delayed tasks become due; the
            // drawable stays null until the image is set.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cover.getDrawable() != null;
        });
        assertTrue(StubServer.requests.contains("http://i1.sndcdn.com/artworks-1001-t500x500.jpg"));
    }

    @Test
    public void songAddedToAPlaylistIsListedThere() throws Exception {
        PlayActivity activity = play("DOWNLOADER");
        activity.findViewById(R.id.buttonAddToPlaylist).performClick();
        // With no playlists saved, the add button only toasts noPlaylists.
        assertEquals(activity.getString(R.string.noPlaylists), ShadowToast.getTextOfLatestToast());

        PlaylistDB playlist = new PlaylistDB();
        playlist.setName("Road trip");
        // insert returns the new row id as a long, which is narrowed to int for setId and for the
        // playlistId extra.
        playlist.setId((int) playlist.insert(app));
        // The second tap shows a list dialog, and clicking item 0 adds the song to Road trip, the
        // only playlist.
        activity.findViewById(R.id.buttonAddToPlaylist).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);

        PlaylistSongsListActivity list = start(PlaylistSongsListActivity.class, new Intent().putExtra("playlistId", playlist.getId()));
        ListView listView = (ListView) list.findViewById(R.id.listViewSongs);
        // The songs screen builds rows from the adapter, so one row with the title proves the song
        // was stored under this playlist.
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("Morning Light", ((TextView) listView.getAdapter().getView(0, null, listView).findViewById(R.id.tvTitle)).getText().toString());
    }
}
