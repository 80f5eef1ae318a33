package com.drasavio.freemusic.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * A song of a playlist, kept as the JSON of its SongEntity.
 */
public class SongDB {

    private int playlistId;
    private String songEntityJson;

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public String getSongEntityJson() {
        return songEntityJson;
    }

    public void setSongEntityJson(String songEntityJson) {
        this.songEntityJson = songEntityJson;
    }

    /**
     * Returns the new row id, or -1 when the row was not written.
     */
    public long insert(Context context) {
        ContentValues values = new ContentValues();
        values.put(DBAdapter.COLUMN_PLAYLIST_ID, playlistId);
        values.put(DBAdapter.COLUMN_SONG_ENTITY_JSON, songEntityJson);
        SQLiteDatabase db = new DBAdapter(context).getWritableDatabase();
        long result = db.insert(DBAdapter.TABLE_SONG, null, values);
        db.close();
        return result;
    }
}
