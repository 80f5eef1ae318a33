/*
 * Settings screen with six mutually exclusive theme check boxes and a contact button. onCreate
 * ticks the box that matches the stored "theme" preference, and chooseThemeButton colours the
 * contact button to match. Tapping a box stores its theme name and restarts the screen, so both
 * are redone from the new value. The contact button opens a mail chooser addressed to the app's
 * contact address.
 */
package com.drasavio.freemusic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.drasavio.freemusic.R;
import com.drasavio.freemusic.util.Util;

public class OptionsActivity extends FatherActivity implements View.OnClickListener {

    private CheckBox checkBoxIndigo;
    private CheckBox checkBoxPink;
    private CheckBox checkBoxGreenSea;
    private CheckBox checkBoxDarkGray;
    private CheckBox checkBoxOrange;
    private CheckBox checkBoxRed;
    /**
     * Contact button, whose background follows the stored theme.
     */
    private Button buttonContact;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_options);

        checkBoxIndigo = (CheckBox) findViewById(R.id.checkBoxIndigo);
        checkBoxPink = (CheckBox) findViewById(R.id.checkBoxPink);
        checkBoxGreenSea = (CheckBox) findViewById(R.id.checkBoxGreenSea);
        checkBoxDarkGray = (CheckBox) findViewById(R.id.checkBoxDarkGray);
        checkBoxOrange = (CheckBox) findViewById(R.id.checkBoxOrange);
        checkBoxRed = (CheckBox) findViewById(R.id.checkBoxRed);

        // The six names here must match those written in onClick and read in chooseThemeButton. A
        // value of "-1", or any other name, leaves every box unchecked.
        String themeSelected = Util.readPreferences(getApplicationContext(), "theme");
        if (!themeSelected.equals("-1")) {
            switch (themeSelected) {
                case "INDIGO":
                    checkBoxIndigo.setChecked(true);
                    break;
                case "PINK":
                    checkBoxPink.setChecked(true);
                    break;
                case "GREENSEA":
                    checkBoxGreenSea.setChecked(true);
                    break;
                case "DARKGRAY":
                    checkBoxDarkGray.setChecked(true);
                    break;
                case "ORANGE":
                    checkBoxOrange.setChecked(true);
                    break;
                case "RED":
                    checkBoxRed.setChecked(true);
                    break;
            }
        }

        // One listener, onClick below, serves all six boxes and tells them apart by view id.
        checkBoxIndigo.setOnClickListener(this);
        checkBoxPink.setOnClickListener(this);
        checkBoxGreenSea.setOnClickListener(this);
        checkBoxDarkGray.setOnClickListener(this);
        checkBoxOrange.setOnClickListener(this);
        checkBoxRed.setOnClickListener(this);

        buttonContact = (Button) findViewById(R.id.buttonContact);

        // Needs buttonContact to be found first, since it sets that button's background.
        chooseThemeButton();

        buttonContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subject is the contact subject followed by the app name. The message/rfc822
                // type narrows the chooser to mail apps.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.emailContact)});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.contactSubject) + " " + getString(R.string.app_name));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent, getString(R.string.chooseMailClient)));
            }
        });

    }

    /**
     * Maps the stored theme to a matching button drawable. Any value outside the six names falls
     * back to the red button, the same one RED uses.
     */
    public void chooseThemeButton() {
        String theme = Util.readPreferences(getApplicationContext(), "theme");
        switch (theme) {
            case "INDIGO":
                buttonContact.setBackgroundResource(R.drawable.button_indigo);
                break;
            case "PINK":
                buttonContact.setBackgroundResource(R.drawable.button_pink);
                break;
            case "GREENSEA":
                buttonContact.setBackgroundResource(R.drawable.button_green_sea);
                break;
            case "DARKGRAY":
                buttonContact.setBackgroundResource(R.drawable.button_dark_gray);
                break;
            case "ORANGE":
                buttonContact.setBackgroundResource(R.drawable.button_orange);
                break;
            case "RED":
                buttonContact.setBackgroundResource(R.drawable.button_red);
                break;
            default:
                buttonContact.setBackgroundResource(R.drawable.button_red);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Each case clears the other five boxes, ticks its own and saves its name. It then
        // finishes and restarts this activity with the same intent, so onCreate rebuilds the
        // screen from the saved theme. Example: tapping Pink stores "PINK", and on restart the
        // Pink box is ticked and the contact button gets button_pink.
        switch (view.getId()) {

            case R.id.checkBoxIndigo:
                checkBoxOrange.setChecked(false);
                checkBoxIndigo.setChecked(true);
                checkBoxPink.setChecked(false);
                checkBoxRed.setChecked(false);
                checkBoxGreenSea.setChecked(false);
                checkBoxDarkGray.setChecked(false);
                Util.savePreferences(getApplicationContext(), "theme", "INDIGO");
                // finish removes the current instance, so the restart replaces it instead of
                // stacking a second copy.
                finish();
                startActivity(getIntent());
                break;

            case R.id.checkBoxPink:
                checkBoxOrange.setChecked(false);
                checkBoxPink.setChecked(true);
                checkBoxIndigo.setChecked(false);
                checkBoxGreenSea.setChecked(false);
                checkBoxRed.setChecked(false);
                checkBoxDarkGray.setChecked(false);
                Util.savePreferences(getApplicationContext(), "theme", "PINK");
                finish();
                startActivity(getIntent());
                break;

            case R.id.checkBoxGreenSea:
                checkBoxOrange.setChecked(false);
                checkBoxPink.setChecked(false);
                checkBoxIndigo.setChecked(false);
                checkBoxGreenSea.setChecked(true);
                checkBoxRed.setChecked(false);
                checkBoxDarkGray.setChecked(false);
                Util.savePreferences(getApplicationContext(), "theme", "GREENSEA");
                finish();
                startActivity(getIntent());
                break;

            case R.id.checkBoxDarkGray:
                checkBoxOrange.setChecked(false);
                checkBoxPink.setChecked(false);
                checkBoxRed.setChecked(false);
                checkBoxIndigo.setChecked(false);
                checkBoxGreenSea.setChecked(false);
                checkBoxDarkGray.setChecked(true);
                Util.savePreferences(getApplicationContext(), "theme", "DARKGRAY");
                finish();
                startActivity(getIntent());
                break;

            case R.id.checkBoxOrange:
                checkBoxOrange.setChecked(true);
                checkBoxPink.setChecked(false);
                checkBoxIndigo.setChecked(false);
                checkBoxGreenSea.setChecked(false);
                checkBoxRed.setChecked(false);
                checkBoxDarkGray.setChecked(false);
                Util.savePreferences(getApplicationContext(), "theme", "ORANGE");
                finish();
                startActivity(getIntent());
                break;

            case R.id.checkBoxRed:
                checkBoxOrange.setChecked(false);
                checkBoxIndigo.setChecked(false);
                checkBoxPink.setChecked(false);
                checkBoxRed.setChecked(true);
                checkBoxGreenSea.setChecked(false);
                checkBoxDarkGray.setChecked(false);
                Util.savePreferences(getApplicationContext(), "theme", "RED");
                finish();
                startActivity(getIntent());
                break;

            // Clicks from any view other than the six boxes are ignored.
            default:
                break;
        }
    }

}
