/*
 * Holds one song's metadata as strings and counters, with getters that format raw values for
 * display: playbacks with dot grouping, length from milliseconds and size from bytes.
 */
package com.drasavio.freemusic.entity;

public class SongEntity {
	private String songTitle;
	private String songArtist;
	private String songUrl;
	private String id;
	private String songSize;
	private String songLenth;
	private String songGender;
	private String songCover;
	private int songDownloads;
	private int songPlaybacks;

	public String getSongPlaybacks()
	{
		// Groups digits with the default locale's separator, then swaps commas for dots: 1234567
		// becomes 1.234.567 where the locale groups with commas.
		return String.format("%,d", songPlaybacks).replace(',', '.');
	}

	public void setSongPlaybacks(int songPlaybacks) {
		this.songPlaybacks = songPlaybacks;
	}

	public String getSongDownloads() {
		return  ""+ songDownloads;
	}

	public void setSongDownloads(int songDownloads) {
		this.songDownloads = songDownloads;
	}

	public String getSongLenth() {
		String result = "";
		try
		{
			// Expects milliseconds, so 185000 gives 3' 5''. Hours are dropped by the modulo, and a
			// null or non-numeric value yields an empty string.
			Long milliseconds = new Long(songLenth);
			int seconds = (int) (milliseconds / 1000) % 60;
			int minutes = (int) ((milliseconds / (1000 * 60)) % 60);
			result = minutes + "' " + seconds + "''";
		} catch (Exception e){
			result = "";
		}
		return result;
	}

	public void setSongLenth(String songLenth) {
		this.songLenth = songLenth;
	}

	public String getSongTitle() {
		return songTitle;
	}

	public void setSongTitle(String songTitle) {
		this.songTitle = songTitle;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getSongSize() {
		String result = "";
		try
		{
			Float sizeInBytes;
			// Expects bytes: 5242880 divided twice by 1024 gives 5.00 MBytes, written with the
			// default locale's decimal mark. Unparsable or null input gives an empty string.
			sizeInBytes = Float.valueOf(songSize);
			sizeInBytes = sizeInBytes / 1024;
			sizeInBytes = sizeInBytes / 1024; //MiB
			result = String.format("%.2f", sizeInBytes) + " MBytes" ;
		} catch (Exception e) {
		 result = "";
		 }
		return result;
	}

	public void setSongSize(String songSize) {
		this.songSize = songSize;
	}

	public String getSongGender() {
		return songGender;
	}

	public void setSongGender(String songGender) {
		this.songGender = songGender;
	}

	public String getSongCover() {
		return songCover;
	}

	public void setSongCover(String songCover) {
		this.songCover = songCover;
	}

	public String getSongArtist() {
		return songArtist;
	}

	public void setSongArtist(String songArtist) {
		this.songArtist = songArtist;
	}
	public String getSongUrl() {
		return songUrl;
	}
	public void setSongUrl(String songUrl) {
		this.songUrl = songUrl;
	}
}
