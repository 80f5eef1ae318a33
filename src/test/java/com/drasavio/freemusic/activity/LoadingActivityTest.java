/*
 * Tests LoadingActivity's startup. The screen shows a cross promotion, then checks each SoundCloud
 * client id from the control panel against a test URL, saves the panel and opens the next screen.
 * Each test launches the activity and waits until the promotion frame is visible. It then presses
 * the promotion's buttons or feeds panel JSON straight into controlPanelFinish. Outcomes are read
 * from the saved panel, the next started intent, the latest toast and StubServer.requests.
 */
package com.drasavio.freemusic.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.drasavio.freemusic.AppHarness;
import com.drasavio.freemusic.R;
import com.drasavio.freemusic.util.ControlPanelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest extends AppHarness {

    /**
     * Sends the intent the home screen would send; setup() brings the activity to resumed.
     */
    private LoadingActivity launch() {
        return Robolectric.buildActivity(LoadingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /**
     * Polls until the promotion frame turns VISIBLE, so every later step acts on a promotion that
     * is on screen. Returns the frame.
     */
    private View promotionShown(LoadingActivity activity) throws InterruptedException {
        View frameCross = activity.findViewById(R.id.frameCross);
        idleUntil(() -> frameCross.getVisibility() == View.VISIBLE);
        return frameCross;
    }

    @Test
    public void refreshShowsPromotionThenSavesPanelWithFirstLiveIdAndOpensMain() throws Exception {
        LoadingActivity activity = launch();
        promotionShown(activity);
        assertEquals("Radio Waves", ((TextView) activity.findViewById(R.id.textViewCrossTitle)).getText().toString());
        assertEquals("Radio stations from all over the world.",
                ((TextView) activity.findViewById(R.id.textViewCrossDescription)).getText().toString());
        // Nothing is saved while the promotion is still up; saving happens only after it is
        // closed.
        assertNull(ControlPanelManager.getControlPanel(app));

        activity.findViewById(R.id.closeCrossPromotion).performClick();
        // Finishing marks the hand-off, and the screen it opened is then read from nextStarted.
        idleUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // expiredclient was tried against the test URL and rejected, so liveclient, the first id
        // that answers, is the one kept.
        assertEquals("liveclient", ControlPanelManager.getControlPanel(app).getSoundCloudId());
        assertTrue(StubServer.requests.contains("http://api.soundcloud.com/i1/tracks/1001/streams?client_id=expiredclient"));
    }

    @Test
    public void installButtonOpensTheStoreOnThePromotedPackage() throws Exception {
        LoadingActivity activity = launch();
        promotionShown(activity);
        activity.findViewById(R.id.buttonCross).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The install button starts a VIEW intent on the store details page of the promoted
        // package.
        assertEquals("market://details?id=com.example.radiowaves", store.getDataString());
    }

    @Test
    public void allIdsFailingWarnsAndKeepsTheFirstId() throws Exception {
        LoadingActivity activity = launch();
        promotionShown(activity);
        // The two ids are comma separated, and each is appended to urlSoundCloudTest after
        // client_id=. Both fail against the stub, so limitSoundCloud is toasted and the first id,
        // gone1, is still saved.
        activity.controlPanelFinish("{\"musicService\":\"S\",\"soundCloudId\":\"gone1,gone2\","
                + "\"urlSoundCloudTest\":\"http://api.soundcloud.com/i1/tracks/1001/streams?client_id=\"}");
        idleUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.limitSoundCloud), ShadowToast.getTextOfLatestToast());
        assertEquals("gone1", ControlPanelManager.getControlPanel(app).getSoundCloudId());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void stalledIdCheckCountsAsFailedAfterItsTimeout() throws Exception {
        LoadingActivity activity = launch();
        promotionShown(activity);
        // While this socket is open and nothing answers on it, the id check's request gets no
        // reply.
        try (ServerSocket silent = proxyOnLoopback()) {
            activity.controlPanelFinish("{\"musicService\":\"S\",\"soundCloudId\":\"liveclient\","
                    + "\"urlSoundCloudTest\":\"http://api.soundcloud.com/i1/tracks/1001/streams?client_id=\"}");
            // Ten real seconds let the check's own timeout run out; the test expects that timeout
            // to fall within this wait.
            Thread.sleep(10000);
            idleUntil(activity::isFinishing);
        }
        assertEquals(activity.getString(R.string.limitSoundCloud), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileOpenedDuringARefreshForQQMusicOpensThePlayer() throws Exception {
        // The stubs.data system property names the folder that holds the test media.
        Uri file = Uri.fromFile(new File(System.getProperty("stubs.data"), "song.mp3"));
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(file, "audio/*")).setup().get();
        promotionShown(activity);
        // This panel carries no ids to check, and the opened file still goes to
        // PlayLocalFileActivity with its URI string in the FILE extra.
        activity.controlPanelFinish("{\"musicService\":\"Q\"}");
        Intent next = nextStarted();
        assertEquals(PlayLocalFileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(file.toString(), next.getStringExtra("FILE"));
    }

    @Test
    public void freshPanelOpensMainAfterTheSplash() throws Exception {
        // With a saved DOWNLOADER panel no refresh is made, so no request reaches the stub server.
        // The splash still lasts at least 3500 ms of wall-clock time before MainActivity opens.
        savePanel(panel("DOWNLOADER"));
        long start = System.currentTimeMillis();
        LoadingActivity activity = launch();
        idleUntil(activity::isFinishing);
        assertTrue(System.currentTimeMillis() - start >= 3500);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(StubServer.requests.isEmpty());
    }
}
