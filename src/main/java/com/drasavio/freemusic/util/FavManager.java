/*
 * Stores the favourite songs as one JSON array under a single SharedPreferences key, reading the
 * whole list and writing it back on each change.
 */
package com.drasavio.freemusic.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.drasavio.freemusic.entity.SongEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the favourite songs as a JSON list in SharedPreferences.
 */
public class FavManager {

    private static final String PREFERENCES = "favourites";
    private static final String KEY_FAVS = "favs";

    /**
     * The saved favourites, an empty list when there are none.
     */
    public static List<SongEntity> getFavs(Context context) {
        String json = getPreferences(context).getString(KEY_FAVS, null);
        if (json == null) {
            return new ArrayList<SongEntity>();
        }
        // The TypeToken keeps the element type, so the items come back as SongEntity objects and
        // not as maps.
        return new Gson().fromJson(json, new TypeToken<List<SongEntity>>() {
        }.getType());
    }

    public static void addFav(Context context, SongEntity songEntity) {
        // There is no duplicate check, so adding a song twice lists it twice; commit writes
        // synchronously before returning.
        List<SongEntity> favs = getFavs(context);
        favs.add(songEntity);
        getPreferences(context).edit().putString(KEY_FAVS, new Gson().toJson(favs)).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
