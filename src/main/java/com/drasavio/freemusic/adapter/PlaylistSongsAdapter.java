/*
 * Binds each stored playlist song to a row by parsing its saved JSON back into a SongEntity and
 * showing the title and artist.
 */
package com.drasavio.freemusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasavio.freemusic.R;
import com.drasavio.freemusic.bd.SongDB;
import com.drasavio.freemusic.entity.SongEntity;
import com.google.gson.Gson;

import java.util.List;

/**
 * Rows of a playlist's songs with their title and artist.
 */
public class PlaylistSongsAdapter extends ArrayAdapter<SongDB> {

    /**
     * Row layout used to inflate new rows; it must hold tvTitle and tvArtist.
     */
    private int layoutId;

    public PlaylistSongsAdapter(Context context, int layoutId, List<SongDB> songs) {
        super(context, layoutId, songs);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and only its texts are replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        // The JSON is parsed again on every call, because SongDB keeps only the string.
        SongEntity song = new Gson().fromJson(getItem(position).getSongEntityJson(), SongEntity.class);
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(song.getSongTitle());
        ((TextView) convertView.findViewById(R.id.tvArtist)).setText(song.getSongArtist());
        return convertView;
    }
}
