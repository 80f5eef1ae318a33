package com.drasavio.freemusic.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.drasavio.freemusic.entity.ControlPanelJson;
import com.google.gson.Gson;

/**
 * Keeps the control panel as JSON in SharedPreferences, with the time it was saved.
 */
public class ControlPanelManager {

    private static final String PREFERENCES = "controlPanel";
    private static final String KEY_JSON = "json";
    private static final String KEY_TIME = "time";
    private static final long UPDATE_INTERVAL = 24 * 60 * 60 * 1000;

    /**
     * The saved panel, or null when none was saved.
     */
    public static ControlPanelJson getControlPanel(Context context) {
        String json = getPreferences(context).getString(KEY_JSON, null);
        return json == null ? null : new Gson().fromJson(json, ControlPanelJson.class);
    }

    public static void updateControlPanel(Context context, ControlPanelJson controlPanelJson) {
        getPreferences(context).edit()
                .putString(KEY_JSON, new Gson().toJson(controlPanelJson))
                .putLong(KEY_TIME, System.currentTimeMillis())
                .commit();
    }

    /**
     * True when no panel is saved or the saved one is older than a day.
     */
    public static boolean isUpdateNeeded(Context context) {
        long savedTime = getPreferences(context).getLong(KEY_TIME, 0);
        return getControlPanel(context) == null || System.currentTimeMillis() - savedTime > UPDATE_INTERVAL;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
