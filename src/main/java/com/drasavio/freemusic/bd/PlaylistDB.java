package com.drasavio.freemusic.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * A playlist row: its id and its unique name.
 */
public class PlaylistDB {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the new row id, or -1 when the row was not written (a name already taken).
     */
    public long insert(Context context) {
        SQLiteDatabase db = new DBAdapter(context).getWritableDatabase();
        long result = db.insert(DBAdapter.TABLE_PLAYLIST, null, getValues());
        db.close();
        return result;
    }

    /**
     * Renames the playlist with this id. A name already taken throws SQLiteConstraintException.
     */
    public int update(Context context) {
        SQLiteDatabase db = new DBAdapter(context).getWritableDatabase();
        try {
            return db.update(DBAdapter.TABLE_PLAYLIST, getValues(), DBAdapter.COLUMN_ID + " = ?",
                    new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
    }

    public int delete(Context context) {
        SQLiteDatabase db = new DBAdapter(context).getWritableDatabase();
        int result = db.delete(DBAdapter.TABLE_PLAYLIST, DBAdapter.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
        db.close();
        return result;
    }

    private ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(DBAdapter.COLUMN_NAME, name);
        return values;
    }
}
