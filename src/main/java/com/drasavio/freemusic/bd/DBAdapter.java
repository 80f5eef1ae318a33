/*
 * Creates and reads the app's SQLite file. It holds a playlist table with unique names and a song
 * table whose rows point at a playlist by playlist_id and hold a song as JSON text. PlaylistDB and
 * SongDB write their own rows through this helper and its column names, while the queries here
 * read them back. Every method opens the database and closes it before returning.
 */
package com.drasavio.freemusic.bd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite database of the playlists (unique names) and of their songs, each kept as the JSON of
 * its SongEntity.
 */
public class DBAdapter extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "freemusic.db";
    /**
     * onCreate runs only when the file does not exist yet; raising this number calls onUpgrade,
     * which changes nothing.
     */
    private static final int DATABASE_VERSION = 1;
    static final String TABLE_PLAYLIST = "playlist";
    static final String TABLE_SONG = "song";
    static final String COLUMN_ID = "_id";
    static final String COLUMN_NAME = "name";
    static final String COLUMN_PLAYLIST_ID = "playlist_id";
    static final String COLUMN_SONG_ENTITY_JSON = "song_entity_json";

    public DBAdapter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE makes an insert with a name already taken fail, which PlaylistDB.insert reports
        // as -1.
        db.execSQL("CREATE TABLE " + TABLE_PLAYLIST + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NAME + " TEXT NOT NULL UNIQUE)");
        // playlist_id has no foreign key, so deleting a playlist leaves its songs until
        // deleteSongsByPlaylist removes them.
        db.execSQL("CREATE TABLE " + TABLE_SONG + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_PLAYLIST_ID + " INTEGER NOT NULL, " + COLUMN_SONG_ENTITY_JSON + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<PlaylistDB> getAllPlaylists() {
        List<PlaylistDB> playlists = new ArrayList<PlaylistDB>();
        SQLiteDatabase db = getReadableDatabase();
        // Ordered by _id, which AUTOINCREMENT raises on each insert, so the list follows creation
        // order; an empty table gives an empty list.
        Cursor cursor = db.query(TABLE_PLAYLIST, null, null, null, null, null, COLUMN_ID);
        while (cursor.moveToNext()) {
            PlaylistDB playlistDB = new PlaylistDB();
            playlistDB.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            playlistDB.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            playlists.add(playlistDB);
        }
        cursor.close();
        db.close();
        return playlists;
    }

    public boolean namePlaylistExists(String name) {
        SQLiteDatabase db = getReadableDatabase();
        // The = comparison is exact and case-sensitive, so "Rock" and "rock" count as different
        // names.
        Cursor cursor = db.query(TABLE_PLAYLIST, null, COLUMN_NAME + " = ?", new String[]{name}, null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return exists;
    }

    public List<SongDB> getSongsByPlaylist(int playlistId) {
        List<SongDB> songs = new ArrayList<SongDB>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_SONG, null, COLUMN_PLAYLIST_ID + " = ?",
                new String[]{String.valueOf(playlistId)}, null, null, COLUMN_ID);
        while (cursor.moveToNext()) {
            SongDB songDB = new SongDB();
            // Only the JSON is read; the returned SongDB objects keep playlistId at 0.
            songDB.setSongEntityJson(cursor.getString(cursor.getColumnIndex(COLUMN_SONG_ENTITY_JSON)));
            songs.add(songDB);
        }
        cursor.close();
        db.close();
        return songs;
    }

    public void deleteSongsByPlaylist(int playlistId) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes only the songs; the playlist row itself is removed through PlaylistDB.delete.
        db.delete(TABLE_SONG, COLUMN_PLAYLIST_ID + " = ?", new String[]{String.valueOf(playlistId)});
        db.close();
    }
}
