/*
 * Gathers static helpers: a network check, string reads and writes of the default preferences, a
 * duration label, and the conversion of SoundCloud and QQ Music search answers into SongEntity
 * lists. The SoundCloud path walks the raw JSON tree field by field through getString and getInt,
 * which turn missing or null fields into null and 0. The QQ Music path maps the answer onto
 * QQMusicSearchResultJson with Gson.
 */
package com.drasavio.freemusic.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.drasavio.freemusic.entity.QQMusicSearchResultJson;
import com.drasavio.freemusic.entity.QQMusicSongJson;
import com.drasavio.freemusic.entity.SongEntity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Network state, preferences, time labels and the parsing of the search answers.
 */
public class Util {

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network this is null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Reads a value of the default preferences, "-1" when it was never saved.
     */
    public static String readPreferences(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "-1");
    }

    public static void savePreferences(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * Milliseconds to "m:ss": 245000 gives "4:05".
     */
    public static String convertirMilisegundosEnMinutos(long milliseconds) {
        // Integer division drops the remainder, so 59999 gives 59 seconds, "0:59"; an hour shows
        // as minutes, with 3600000 giving "60:00".
        long seconds = milliseconds / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Turns a JSON array of SoundCloud tracks into songs.
     */
    public static List<SongEntity> getSongsSoundCloud(String json) {
        List<SongEntity> songs = new ArrayList<SongEntity>();
        // A top-level value that is not an array makes getAsJsonArray throw; an empty array gives
        // an empty list.
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject track = element.getAsJsonObject();
            SongEntity song = new SongEntity();
            song.setId(getString(track, "id"));
            song.setSongTitle(getString(track, "title"));
            // user is optional; without an object there, the artist stays unset.
            if (track.has("user") && track.get("user").isJsonObject()) {
                song.setSongArtist(getString(track.getAsJsonObject("user"), "username"));
            }
            // Duration and size are kept as the text of the numbers, such as "245000"; only the
            // two counts are parsed to int.
            song.setSongLenth(getString(track, "duration"));
            song.setSongSize(getString(track, "original_content_size"));
            song.setSongGender(getString(track, "genre"));
            song.setSongCover(getString(track, "artwork_url"));
            song.setSongUrl(getString(track, "stream_url"));
            song.setSongDownloads(getInt(track, "download_count"));
            song.setSongPlaybacks(getInt(track, "playback_count"));
            songs.add(song);
        }
        return songs;
    }

    /**
     * Turns the QQ Music search answer into songs, with each song's stream as its URL.
     */
    public static List<SongEntity> getSongsQQMusic(String json) {
        List<SongEntity> songs = new ArrayList<SongEntity>();
        // Gson returns null for empty input, and the checks below then give an empty list.
        QQMusicSearchResultJson result = new Gson().fromJson(json, QQMusicSearchResultJson.class);
        if (result != null && result.list != null) {
            for (QQMusicSongJson qqSong : result.list) {
                SongEntity song = new SongEntity();
                // songid is an int, so a song without an id shows as "0".
                song.setId(String.valueOf(qqSong.songid));
                song.setSongTitle(qqSong.songname);
                song.setSongArtist(qqSong.singername);
                song.setSongCover(qqSong.albumpic);
                song.setSongUrl(qqSong.songurl);
                songs.add(song);
            }
        }
        return songs;
    }

    private static String getString(JsonObject json, String name) {
        JsonElement element = json.get(name);
        // A missing field and JSON null both give null; a number such as 123 comes back as "123".
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static int getInt(JsonObject json, String name) {
        try {
            // parseInt throws NumberFormatException on null too, so a missing count gives 0, as
            // does "12.5"; "12" gives 12.
            return Integer.parseInt(getString(json, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
