package com.cysanix.africanamericansocialnetwork;

/** One radio station of a genre: its name, the stream it plays and its picture. */
public class MusicRadioStation {

	private String name;
	private String streamUrl;
	private String photoLink;

	public MusicRadioStation(String name, String streamUrl, String photoLink) {
		this.name = name;
		this.streamUrl = streamUrl;
		this.photoLink = photoLink;
	}

	public String getName() {
		return name;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public String getPhotoLink() {
		return photoLink;
	}
}
