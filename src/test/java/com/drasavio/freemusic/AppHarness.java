package com.drasavio.freemusic;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drasavio.freemusic.entity.ControlPanelJson;
import com.drasavio.freemusic.entity.SongEntity;
import com.drasavio.freemusic.service.MusicService;
import com.drasavio.freemusic.util.Constants;
import com.drasavio.freemusic.util.ControlPanelManager;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does Android's part for the tests: the stand-in servers as the HTTP proxy, a media info provider
 * for MediaPlayer, the bound MusicService, and waiting for the app's background work.
 */
public abstract class AppHarness {

    protected Application app;

    @Before
    public void startHost() throws IOException {
        app = RuntimeEnvironment.getApplication();
        StubServer.requests.clear();
        StubServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void stopHost() {
        StubServer.stop();
    }

    /**
     * The stand-in server's panel, as LoadingActivity saves it after its check.
     */
    protected static ControlPanelJson panel(String mode) throws IOException {
        ControlPanelJson panel = new Gson().fromJson(new FileReader(System.getProperty("stubs.data") + "/panel.json"), ControlPanelJson.class);
        panel.setSoundCloudId("liveclient");
        panel.setPlayerOrDownloader(mode);
        return panel;
    }

    /**
     * A loopback socket that the JVM's HTTP proxy now points at instead of the stand-in server.
     */
    protected static ServerSocket proxyOnLoopback() throws IOException {
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
        return proxy;
    }

    protected void savePanel(ControlPanelJson panel) {
        ControlPanelManager.updateControlPanel(app, panel);
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Starts an activity the way Android does, with a new MusicService for it to bind.
     */
    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                Robolectric.setupService(MusicService.class).onBind(null));
        return Robolectric.buildActivity(activityClass, intent.setClass(app, activityClass)).setup().get();
    }

    protected static Intent songsIntent(SongEntity... songs) {
        return new Intent().putExtra(Constants.JSON_SONGS, new Gson().toJson(Arrays.asList(songs)));
    }

    /**
     * A SoundCloud track of the stand-in server's data.
     */
    protected static SongEntity track(int id, String title, String artist) {
        SongEntity song = new SongEntity();
        song.setId(String.valueOf(id));
        song.setSongTitle(title);
        song.setSongArtist(artist);
        song.setSongCover("http://i1.sndcdn.com/artworks-" + id + "-large.jpg");
        song.setSongUrl("http://api.soundcloud.com/tracks/" + id + "/stream");
        return song;
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
