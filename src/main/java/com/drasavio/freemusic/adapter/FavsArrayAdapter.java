/*
 * Renders SongEntity rows showing title, artist and cover art in the roboto font, which is loaded
 * once per adapter. getView reuses convertView when one is given, otherwise it inflates the layout
 * id passed to the constructor. The cover string is checked as a URL and a URI first: if both
 * parse, Picasso loads it; otherwise a bundled placeholder is shown.
 */
package com.drasavio.freemusic.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasavio.freemusic.R;
import com.drasavio.freemusic.entity.SongEntity;
import com.squareup.picasso.Picasso;

import java.net.URL;
import java.util.List;

public class FavsArrayAdapter extends ArrayAdapter<SongEntity> {
	
	private List<SongEntity> items;
	private int id;
	private Context context;
	private Typeface customFont;
	
	public FavsArrayAdapter(Context context, int textViewResourceId, List<SongEntity> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.id = textViewResourceId;
		this.items = objects;
		customFont = Typeface.createFromAsset(context.getAssets(), "roboto.ttf");
	}
	
	/**
	 * Reads the stored list directly; SearchActivity's click handler reaches songs through
	 * getItemAtPosition, which calls this.
	 */
	public SongEntity getItem(int i) {
		return items.get(i);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, because the layout is found by the id given as
			// textViewResourceId.
			v = vi.inflate(id, null);
		}
		
		final SongEntity song = items.get(position);
		// A null entry leaves a recycled row showing whatever it last displayed.
		if (song != null) {
			TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
			TextView tvArtist = (TextView) v.findViewById(R.id.tvArtist);
			//set roboto font
			tvTitle.setTypeface(customFont);
			tvArtist.setTypeface(customFont);
			ImageView imageViewIconFavourite = (ImageView)v.findViewById(R.id.ivIconFavourite);
			if (tvTitle != null) {
                tvTitle.setText(song.getSongTitle());
            }
			if (tvArtist != null) {
                tvArtist.setText(song.getSongArtist());
            }
			try {
		    	// Building the URL and converting it to a URI validates the string. Any exception,
		    	// including one from a null cover, switches to the placeholder image.
		    	URL url = new URL(song.getSongCover());
		        url.toURI();		        
	        	Picasso.with(context)
	        	.load(song.getSongCover())
	        	.into(imageViewIconFavourite);	
		    } 
			catch (Exception e) {
		        Log.d("URL NOT VALID", "URl is not valid: "+  song.getSongCover());
		        imageViewIconFavourite.setImageResource(R.drawable.logo_rowsearch);
		    }
		}
		return v;
	}
}
