/*
 * Tests the options screen. Clicking a theme checkbox saves that one theme name under the theme
 * preference, finishes the screen and starts it again in the new colours. The rebuilt screen, its
 * contact button, its bar colour and the player all follow the saved theme. The contact button
 * opens a mail chooser.
 */
package com.drasavio.freemusic.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;

import com.drasavio.freemusic.AppHarness;
import com.drasavio.freemusic.R;
import com.drasavio.freemusic.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest extends AppHarness {

    @Test
    public void chosenThemeIsSavedAloneAndColoursBarButtonAndPlayer() throws Exception {
        // Seeding RED lets the test check that picking another theme unchecks the old one.
        Util.savePreferences(app, "theme", "RED");
        OptionsActivity options = start(OptionsActivity.class, new Intent());
        assertTrue(((CheckBox) options.findViewById(R.id.checkBoxRed)).isChecked());
        options.findViewById(R.id.checkBoxPink).performClick();
        assertEquals("PINK", Util.readPreferences(app, "theme"));
        // Picking a theme finishes this instance, and the intent it starts is used to build the
        // rebuilt screen.
        assertTrue(options.isFinishing());

        OptionsActivity rebuilt = start(OptionsActivity.class, nextStarted());
        assertTrue(((CheckBox) rebuilt.findViewById(R.id.checkBoxPink)).isChecked());
        // The preference holds a single name, so once PINK is saved only its box is checked.
        assertFalse(((CheckBox) rebuilt.findViewById(R.id.checkBoxRed)).isChecked());
        assertEquals(R.drawable.button_pink, shadowOf(rebuilt.findViewById(R.id.buttonContact).getBackground()).getCreatedFromResId());
        // colorBarId holds the colour resource picked for the saved theme.
        assertEquals(R.color.action_bar_player_color_pink, rebuilt.colorBarId);

        // The player, started later, reads the same preference and paints relativeLayoutPlayer
        // with the pink bar colour.
        savePanel(panel("DOWNLOADER"));
        PlayLocalFileActivity player = start(PlayLocalFileActivity.class, new Intent());
        assertEquals(app.getResources().getColor(R.color.action_bar_player_color_pink),
                ((ColorDrawable) player.relativeLayoutPlayer.getBackground()).getColor());
    }

    @Test
    public void contactButtonOpensAMailChooserToTheContactAddress() {
        OptionsActivity options = start(OptionsActivity.class, new Intent());
        options.findViewById(R.id.buttonContact).performClick();
        // The mail intent is wrapped as EXTRA_INTENT of an ACTION_CHOOSER, so the user picks the
        // app, and its type message/rfc822 asks for mail clients.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"contact@freemusic.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Contact about Music", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
