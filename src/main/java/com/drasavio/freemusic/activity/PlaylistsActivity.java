/*
 * Lists the stored playlists and lets the user open one or create a new one. onCreate loads every
 * playlist from DBAdapter into playlistDBList and binds it through PlaylistArrayAdapter. Tapping a
 * row sends that playlist's id to PlaylistSongsListActivity. The add icon opens a dialog that
 * checks the name, inserts the playlist, then reloads the list and swaps in a new adapter. Row
 * clicks index playlistDBList by position, so that field must always be the list the adapter is
 * showing.
 */
package com.drasavio.freemusic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasavio.freemusic.R;
import com.drasavio.freemusic.adapter.PlaylistArrayAdapter;
import com.drasavio.freemusic.bd.DBAdapter;
import com.drasavio.freemusic.bd.PlaylistDB;

import java.util.List;

public class PlaylistsActivity extends FatherActivity {
	private ImageView imageViewAddPlaylist;
	private TextView textViewAddPlaylist;
	private ListView listView;
	/**
	 * The adapter keeps this same list object, so rows it removes in place also disappear here.
	 * After a create, the field and the adapter are replaced together.
	 */
	private List<PlaylistDB> playlistDBList;
	private PlaylistArrayAdapter playlistArrayAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.activity_playlist);
		// Must run first, because the lines below dereference the view fields it assigns.
		initView();
		textViewAddPlaylist.setTypeface(customFont);
		imageViewAddPlaylist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createPlayList();
			}
		});
		DBAdapter dbAdapter = new DBAdapter(getApplicationContext());
		playlistDBList = dbAdapter.getAllPlaylists();
		// The listener reads playlistDBList when a row is clicked, not now, so it still sees the
		// list reloaded after a create.
		listenerListView();
		playlistArrayAdapter = new PlaylistArrayAdapter(this, R.layout.row_playlist, playlistDBList);
		listView.setAdapter(playlistArrayAdapter);
	}
	
	public void initView() {
		imageViewAddPlaylist = (ImageView)findViewById(R.id.imageViewAddPlaylist);	
		textViewAddPlaylist = (TextView)findViewById(R.id.textViewAddPlaylist);
		listView = (ListView) findViewById(R.id.listViewPlayList);		
	}

	public void listenerListView() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// Position maps directly to an index in playlistDBList. For example, the third row
				// opens the playlist at index 2.
				bundle.putInt("playlistId", playlistDBList.get(position).getId());
	            Intent intent = new Intent(view.getContext(), PlaylistSongsListActivity.class);
	            intent.putExtras(bundle);
	            startActivity(intent);
			}
		});
	}
	
	private void createPlayList() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.createPlaylist));
        alertDialog.setMessage(getString(R.string.enterPlaylistName));
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);
        alertDialog.setIcon(R.drawable.ic_playlist_play_black_36dp);
        alertDialog.setPositiveButton(getString(R.string.ok),
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	String playlistName = input.getText().toString();
            	DBAdapter dbAdapter = new DBAdapter(getApplicationContext());
            	// Only a completely empty name is rejected here. A name such as " " has length 1
            	// and passes.
            	if (playlistName.length() <= 0) {
            		Toast.makeText(getApplicationContext(),getString(R.string.playlistNameTooShort), Toast.LENGTH_SHORT).show();
            	}
            	else if (dbAdapter.namePlaylistExists(playlistName)) {
            		Toast.makeText(getApplicationContext(),getString(R.string.playlistNameAlreadyExists), Toast.LENGTH_SHORT).show();
            	}
            	else {
                	PlaylistDB playlistDB = new PlaylistDB();
                	playlistDB.setName(playlistName);
                	// A result of -1 counts as a failed insert and is reported with the
                	// duplicate-name message.
                	if (playlistDB.insert(getApplicationContext()) != -1) {
                		// The whole list is reloaded rather than appended to, so ids and order
                		// come from the database.
                		playlistDBList = dbAdapter.getAllPlaylists();
                		// The adapter shows dialogs and starts activities, so it needs the activity context
                		playlistArrayAdapter = new PlaylistArrayAdapter(PlaylistsActivity.this, R.layout.row_playlist, playlistDBList);
                		listView.setAdapter(playlistArrayAdapter);
                	}
                	else
                		Toast.makeText(getApplicationContext(),getString(R.string.playlistNameAlreadyExists), Toast.LENGTH_SHORT).show();
            	}
            }
        });
        alertDialog.setNegativeButton(getString(R.string.cancel),
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.cancel();
            }
        });
        alertDialog.show();
		
	}
	
	
}
