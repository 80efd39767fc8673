/*
 * Plain bean for one album track, filled through setters after the empty constructor.
 */
package com.cysanix.africanamericansocialnetwork.model;

/** One song of an album: its ids, title, duration and the link it streams from. */
public class MySongs {

	private int songId;
	private int albumId;
	/**
	 * albumId and userId can be set, but this class offers no getter for them.
	 */
	private int userId;
	private String title;
	/**
	 * Duration is kept as the text given; no conversion to a time unit happens here.
	 */
	private String duration;
	private String urllink;

	public MySongs() {
	}

	public int getSongId() {
		return songId;
	}

	public void setSongId(int songId) {
		this.songId = songId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public void setUserID(int userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getUrllink() {
		return urllink;
	}

	public void setUrllink(String urllink) {
		this.urllink = urllink;
	}
}
