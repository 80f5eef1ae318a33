/*
 * Runs the whole app from its first screen and prints what a user would see at each step. One
 * `activity` variable always holds the current screen. Each pass of the loop does four things in
 * order: run main-thread work, print the screen if it changed, dismiss the promotion, and build
 * the next activity the app started. The loop ends after six seconds with no screen change and no
 * new activity. The latest toast is then printed, and the server is stopped in every case.
 */
package com.drasavio.freemusic;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasavio.freemusic.activity.LoadingActivity;
import com.drasavio.freemusic.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with the stand-in servers: the launcher intent on
 * LoadingActivity, or a VIEW intent for the file given in -Dfile. It follows each activity that
 * the app starts, presses the promotion's close as a person would, and prints each screen's class
 * and visible texts. Run it with: mvn -q test -Dtest=RunApp [-Dfile=/path/to/song.mp3]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // The server must be up before the first activity is built, because LoadingActivity may
        // contact it during setup.
        StubServer.start();
        // Every media source reports a 60000 ms length and no preparation delay, so any player the
        // app prepares gets a one-minute track.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Application app = RuntimeEnvironment.getApplication();
        String file = System.getProperty("file");
        Intent intent = file == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(file)), "audio/*");
        // setClass makes the intent explicit and keeps its action, category and data. setup()
        // drives the activity through its lifecycle to resumed and visible.
        Activity activity = Robolectric.buildActivity(LoadingActivity.class, intent.setClass(app, LoadingActivity.class)).setup().get();
        String printed = "";
        // quietSince is reset whenever the printed screen changes or an activity is started. A
        // busy app therefore keeps the run going, and six quiet seconds end it.
        long quietSince = System.currentTimeMillis();
        try {
            while (System.currentTimeMillis() - quietSince < 6000) {
                // Runs the queued main-thread tasks. The sleep that follows gives work on other
                // threads 100 ms of real time before the screen is read.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
                // The screen string is the activity's simple class name followed by the list of
                // visible texts, so a change in either one counts as a new screen.
                String screen = activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView(), new ArrayList<String>());
                // Printing only on change keeps the output to one line per distinct screen state.
                if (!screen.equals(printed)) {
                    System.out.println(screen);
                    printed = screen;
                    quietSince = System.currentTimeMillis();
                }
                // The lookup runs on whichever activity is current; screens without this id get
                // null and are skipped. The close is pressed on every pass while it stays shown.
                View close = activity.findViewById(R.id.closeCrossPromotion);
                if (close != null && close.isShown()) {
                    System.out.println("  (pressing " + ((TextView) close).getText() + ")");
                    close.performClick();
                }
                // Takes at most one started intent per pass, and each intent is returned only
                // once, so started activities are followed one after another in order.
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next == null) {
                    continue;
                }
                quietSince = System.currentTimeMillis();
                // An intent without a component names no class to build, such as the store intent,
                // so it is only printed.
                if (next.getComponent() == null) {
                    System.out.println("  (opens " + next + ")");
                    continue;
                }
                // asSubclass throws if the named class is not an Activity. A fresh MusicService is
                // set up for each followed screen and registered before the build, so a bind
                // during setup receives its binder.
                Class<? extends Activity> screenClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Android creates the bound service when an activity binds it.
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                        Robolectric.setupService(MusicService.class).onBind(null));
                // From here the loop reads the new screen; the previous activity is not finished
                // or destroyed.
                activity = Robolectric.buildActivity(screenClass, next).setup().get();
            }
            // Null means no toast was shown during the whole run.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // Stopping in finally frees the server even when the loop throws.
            StubServer.stop();
        }
    }

    /**
     * Walks the view tree depth first, parent before children, in child order. It keeps only
     * TextViews that are shown and have non-empty text, which includes buttons because Button
     * extends TextView. It returns the same list it was given, so callers can pass a new list
     * inline.
     */
    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
