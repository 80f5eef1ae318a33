/*
 * Renders each playlist row with its name and play, edit and delete icons, and carries out those
 * actions. Play reads the playlist's songs through DBAdapter, decodes each stored SongEntity JSON,
 * and starts PlayActivity with the whole list as one JSON array. Edit and delete open AlertDialogs
 * that write to the database. Only when the write returns something other than -1 do they change
 * itemList and refresh the list view. itemList is the same object the caller passed in, so these
 * in-place edits are seen by the caller too.
 */
package com.drasavio.freemusic.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.drasavio.freemusic.R;
import com.drasavio.freemusic.activity.PlayActivity;
import com.drasavio.freemusic.bd.DBAdapter;
import com.drasavio.freemusic.bd.PlaylistDB;
import com.drasavio.freemusic.bd.SongDB;
import com.drasavio.freemusic.entity.SongEntity;
import com.drasavio.freemusic.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class PlaylistArrayAdapter extends ArrayAdapter<PlaylistDB> {

    private int layoutId;
    private List<PlaylistDB> itemList;
    /**
     * Used to build dialogs and toasts; database access and starting PlayActivity use
     * getContext().
     */
    private Context context;
    private Typeface customFont;

	public PlaylistArrayAdapter(Context context, int layoutId, List<PlaylistDB> itemList) {
        super(context, layoutId, itemList);
        this.itemList = itemList;
        this.context = context;
        this.layoutId = layoutId;
        customFont = Typeface.createFromAsset(context.getAssets(), "roboto.ttf");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The ViewHolder stored in the tag saves repeating the findViewById calls when a row is
        // recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
            viewHolder = new ViewHolder();            
            viewHolder.ivIconPlay = (ImageView) convertView.findViewById(R.id.ivIconPlay);
            viewHolder.ivIconEdit = (ImageView) convertView.findViewById(R.id.ivIconEdit);
            viewHolder.ivIconDelete = (ImageView) convertView.findViewById(R.id.ivIconDelete);
            viewHolder.tvPlaylistText = (TextView) convertView.findViewById(R.id.tvPlaylistText);                    
            viewHolder.tvPlaylistText.setText(itemList.get(position).getName());
            convertView.setTag(viewHolder);
        } 
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PlaylistDB song = getItem(position); 
        if (song != null) {
            // Set on every call because a recycled row may previously have shown a different
            // position.
            viewHolder.tvPlaylistText.setText(itemList.get(position).getName());
        }        
        //roboto font
        viewHolder.tvPlaylistText.setTypeface(customFont);
        
        // Listeners are replaced on every bind so the captured position matches the row currently
        // shown, not the one the view was first built for.
        viewHolder.ivIconEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditPlaylist(itemList.get(position), position);
			}
        });

        viewHolder.ivIconDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeletePlaylist(position);
			}
		});
        
        viewHolder.ivIconPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playPlaylist(itemList.get(position));
			}
		});
        
        return convertView;
    }
	
	/**
	 * Each SongDB holds one SongEntity as JSON. The entries are decoded and re-encoded as a single
	 * array; for example, two stored songs become a two-element array. An empty playlist sends
	 * "[]", and any exception is only printed.
	 */
	private void playPlaylist(PlaylistDB playlistDB) {
    	try {
    		DBAdapter dbAdapter = new DBAdapter(getContext());
        	List<SongDB> songsDB =  dbAdapter.getSongsByPlaylist(playlistDB.getId());
        	List<SongEntity> songEntities = new ArrayList<SongEntity>();
        	Gson gson = new Gson();
        	for (SongDB songDB : songsDB) {
        		SongEntity songEntity = gson.fromJson(songDB.getSongEntityJson(), SongEntity.class);
        		songEntities.add(songEntity);
        	}
			String songsEntityJson = gson.toJson(songEntities);
			Bundle bundle = new Bundle();
			bundle.putString(Constants.JSON_SONGS, songsEntityJson);
	  		
    		Intent intent = new Intent(getContext(), PlayActivity.class);
    		intent.putExtras(bundle);
    		getContext().startActivity(intent);
		} 
		catch (Exception e) {
			e.printStackTrace();    			
		}
    }
	
	private void showEditPlaylist(final PlaylistDB oldPlayList, final int itemPosition) {
    	 
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
         alertDialog.setTitle(context.getString(R.string.editPlaylist));
         alertDialog.setMessage(context.getString(R.string.enterPlaylistName));
         final EditText input = new EditText(context);
         LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                         LinearLayout.LayoutParams.MATCH_PARENT);
         input.setLayoutParams(lp);
         alertDialog.setView(input);
         alertDialog.setIcon(R.drawable.ic_playlist_play_black_36dp);
         alertDialog.setPositiveButton(context.getString(R.string.ok),
         new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
            	 // A fresh PlaylistDB with the old id and the new name, so the update targets the
            	 // same row.
            	 PlaylistDB playlistDB = new PlaylistDB();
            	 playlistDB.setId(oldPlayList.getId());
            	 playlistDB.setName(input.getText().toString());
            	 // Stays -1 if update throws SQLiteConstraintException, so a constraint clash is
            	 // reported as a duplicate name.
            	 int result = -1;
            	 try{
            		 result = playlistDB.update(getContext());
            	 }catch (SQLiteConstraintException e){
            		 
            	 }
            	 if(result != -1){
            		 // Replaces the entry in place, at the position captured when the edit icon's
            		 // listener was set.
            		 itemList.set(itemPosition, playlistDB);
            		 notifyElementChange();
            	 }
             	else{
             		Toast.makeText(context,context.getString(R.string.playlistNameAlreadyExists), Toast.LENGTH_SHORT).show();
             	}
             }
         });
         alertDialog.setNegativeButton(context.getString(R.string.cancel),
         new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {         	 
            	 dialog.cancel();
             }
         });
         // A failure to show the dialog is only printed.
         try{
        	 alertDialog.show();
         }catch (Exception e){
        	 e.printStackTrace();
         }
    }
	
	private void showDeletePlaylist(final int itemPosition){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getString(R.string.deletePlaylistTitle));
        alertDialog.setMessage(context.getString(R.string.deletePlaylistMessage));
        alertDialog.setPositiveButton(context.getString(R.string.ok),
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
           	 int result = -1;
	       	 try{
	       		 DBAdapter dbAdapter = new DBAdapter(getContext());
	       		 // The playlist's songs are deleted before the playlist row itself, so both go in
	       		 // the same confirmed action.
	       		 dbAdapter.deleteSongsByPlaylist(itemList.get(itemPosition).getId());
	       		 PlaylistDB playlistDB = new PlaylistDB();
	           	 playlistDB.setId(itemList.get(itemPosition).getId());
	       		 result = playlistDB.delete(getContext());
	       	 }catch (SQLiteConstraintException e){
	       		 
	       	 }
	       	 // On a constraint exception, result stays -1 and the row is left in the list with no
	       	 // message.
	       	 if(result != -1){
	       		 // Removing from the shared list also keeps the activity's position-based row
	       		 // clicks in step.
	       		 itemList.remove(itemPosition);
	       		 notifyElementChange();
	       	 }
            }
        });
        alertDialog.setNegativeButton(context.getString(R.string.cancel),
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	 dialog.cancel();
            }
        });
        try{
       	 	alertDialog.show();
        }catch (Exception e){
       	 e.printStackTrace();
        }
	}
	
	/**
	 * Holds one row's child views so recycled rows skip the lookups.
	 */
	private static class ViewHolder {
        public TextView tvPlaylistText;
        public ImageView ivIconEdit;
        public ImageView ivIconDelete;
        public ImageView ivIconPlay;
    }

    /**
     * Makes the ListView call getView again for the changed itemList.
     */
    private void notifyElementChange() {
        notifyDataSetChanged();
    }
}
