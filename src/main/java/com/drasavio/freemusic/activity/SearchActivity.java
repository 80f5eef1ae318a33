/*
 * Runs a song search for the query in the "parametros" extra and lists the results; tapping a
 * result plays it. onCreate starts loading a native ad and builds the search URL for whichever
 * music service controlPanelJson selects. It then runs TaskSearchSongs, which fetches the response
 * with Jsoup off the main thread. The task strips the HTML wrapper Jsoup adds, hands the JSON text
 * to Util for parsing, and onPostExecute binds the songs with FavsArrayAdapter. The url field is
 * shared: buscarCanciones writes it and the task reads it. The back key goes to MainActivity
 * instead of the previous screen.
 */
package com.drasavio.freemusic.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.google.gson.Gson;
import com.drasavio.freemusic.R;
import com.drasavio.freemusic.adapter.FavsArrayAdapter;
import com.drasavio.freemusic.entity.MusicService;
import com.drasavio.freemusic.entity.SongEntity;
import com.drasavio.freemusic.util.Constants;
import com.drasavio.freemusic.util.Util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SearchActivity extends FatherActivity implements AdListener{
	
	private ProgressBar progressBar;
	private ListView listView;	
	/**
	 * Written by buscarCanciones and read again by doInBackground, which connects to this field
	 * rather than to the URL passed to execute.
	 */
	public String url;
	private TextView withoutResults;
	private NativeAd nativeAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.activity_search);
		// Loading is asynchronous; the ad reaches the screen through onAdLoaded.
		nativeAd = new NativeAd(this, controlPanelJson.getNativeFacebookId());
		nativeAd.setAdListener(this);
		nativeAd.loadAd();
		
		initViews();
		addListeners();
		// Requires the starting intent to carry extras with a "parametros" string.
		String parameters = getIntent().getExtras().getString("parametros");
		buscarCanciones(parameters);
		if(controlPanelJson != null){
			createAndShowBanner(controlPanelJson.getBannerType(), controlPanelJson.getBannerId());
		}
		
	}
	
	public void initViews() {
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		listView = (ListView) findViewById(R.id.el);
		withoutResults = (TextView) findViewById(R.id.withoutResults);		
	}
	
	public void addListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// The song is wrapped in a one-element list because PlayActivity reads a JSON
				// array under Constants.JSON_SONGS. PlaylistArrayAdapter sends a whole playlist in
				// this same format.
				SongEntity songEntity = (SongEntity)listView.getItemAtPosition(position);
				List<SongEntity> listSongEntity = new ArrayList<SongEntity>();
				listSongEntity.add(songEntity);
				Gson gson = new Gson();
				String songsEntityJson = gson.toJson(listSongEntity);
				final Bundle bundle = new Bundle();
				bundle.putString(Constants.JSON_SONGS, songsEntityJson);
				Intent intent = new Intent(parent.getContext(), PlayActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Starts MainActivity and finishes this screen so it leaves the back stack. Returning true
		// stops the default back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			finish();
			handled = true;
		}
		else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;	
	}
	
	private void buscarCanciones(String param) {		
		try {
			if (controlPanelJson.getMusicService().equals(MusicService.SERVICE_SOUNDCLOUD)) {
				url = Constants.URL_BUSQUEDA;
				String soundCloudId = "";
				if(controlPanelJson == null){
					Toast.makeText(getApplicationContext(),getString(R.string.errorRestart),Toast.LENGTH_SHORT).show();
				}
				else{
					soundCloudId = controlPanelJson.getSoundCloudId();
				}
				// Fills the template's two placeholders: first the service client id, then the
				// search text.
				url = url.replaceAll("CCCCCCCCC", soundCloudId);
				url = url.replaceAll("PPPPPPPPP", param);
			} 
			else if (controlPanelJson.getMusicService().equals(MusicService.SERVICE_QQMUSIC)) {
				url = "http://open.music.qq.com/fcgi-bin/fcg_weixin_music_search.fcg?w=#PARAM_QQMUSIC#&platform=weixin&jsonCallback=MusicJsonCallback&perpage=50&curpage=1";
				// Trims the query and replaces each space with Constants.URL_SPACE. For example, "
				// red sky " becomes "red", URL_SPACE, "sky". The literal marker is then swapped
				// for the result with replace, not a regex.
				param = param.trim().replaceAll(" ", Constants.URL_SPACE);
				url = url.replace("#PARAM_QQMUSIC#", param);
			}
			TaskSearchSongs taskSearchSongs = new TaskSearchSongs();
			// Runs the network work off the main thread; the progress bar stays visible until
			// onPostExecute.
			taskSearchSongs.execute(new URL(url));
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
		
	private class TaskSearchSongs extends AsyncTask <URL, String, List<SongEntity>>{
		@Override
		protected List<SongEntity> doInBackground(URL... params) {
			List<SongEntity> songEntityList = new ArrayList<SongEntity>();
			// When offline, the empty list is returned unchanged, which ends in the "without
			// results" message.
			if (Util.isOnline(getApplicationContext())) 
				try {
					if (controlPanelJson.getMusicService().equals(MusicService.SERVICE_SOUNDCLOUD)) {
						// The SoundCloud request is a POST with a 10000 ms timeout.
						// ignoreContentType lets Jsoup accept a non-HTML (JSON) response.
						Document doc = Jsoup.connect(url)
						   .data("query", "Java")
						   .userAgent("Chrome")
						   .ignoreContentType(true)
						   .followRedirects(true)
						   .timeout(10000)
						   .post();
						String codeHTML = doc.html(); 
						// Jsoup wraps the raw response in an HTML document, so the text between
						// the body tags is the JSON. If a marker is missing, the index throws, the
						// catch runs, and the list stays empty.
						codeHTML = codeHTML.split("<body>\n")[1];
						codeHTML = codeHTML.split("</body>\n")[0];
						codeHTML = codeHTML.trim();
						// Turns JSON null values followed by a comma into empty strings, so those
						// fields parse as "" instead of null. Newlines are then removed.
						codeHTML = codeHTML.replaceAll(":null,", ":\"\",");
						codeHTML = codeHTML.replaceAll("\n", "");
						songEntityList = Util.getSongsSoundCloud(codeHTML);

					}
					else if (controlPanelJson.getMusicService().equals(MusicService.SERVICE_QQMUSIC)) {
						Document doc = Jsoup.connect(url)
						   .userAgent("Chrome")
						   .ignoreContentType(true)
						   .followRedirects(true)
						   .timeout(10000)
						   .get();
						String codeHTML = doc.html(); 
						codeHTML = codeHTML.split("<body>\n")[1];
						codeHTML = codeHTML.split("</body>\n")[0];
						// The URL asked for jsonCallback=MusicJsonCallback, so the body arrives
						// wrapped in that call. Removing the wrapper leaves plain JSON.
						codeHTML = codeHTML.replace("MusicJsonCallback( ", "");
						codeHTML = codeHTML.replace("} )", "}");
					   	songEntityList = Util.getSongsQQMusic(codeHTML);
					}												
				} 
				catch (Exception e) {
					e.printStackTrace();
					System.out.println(e.getMessage());
				}
			return songEntityList;
		}
		
		protected void onCancelled() {
			super.onCancelled();
		};
		
		protected void onProgressUpdate(String... progreso) {
			super.onProgressUpdate(progreso);
		};
		
		/**
		 * Runs on the UI thread. doInBackground never returns null, and an empty result still sets
		 * an adapter and shows withoutResults.
		 */
		protected void onPostExecute(List<SongEntity> result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			FavsArrayAdapter searchResultAdapter = new FavsArrayAdapter(SearchActivity.this, R.layout.row_search, result);
			listView.setAdapter(searchResultAdapter);
			if(result != null && result.size() == 0){
				withoutResults.setVisibility(View.VISIBLE);
			}
		};

	}


	@Override
	public void onError(Ad ad, AdError adError) {
		
	}


	@Override
	public void onAdLoaded(Ad ad) {
		 // Renders the loaded native ad at a fixed template height and appends it to the logoLP
		 // container.
		 View adView = NativeAdView.render(this, nativeAd, NativeAdView.Type.HEIGHT_100);
		 RelativeLayout templateContainer = (RelativeLayout)findViewById(R.id.logoLP);
	     templateContainer.addView(adView);
	}


	@Override
	public void onAdClicked(Ad ad) {
		
	}
}
