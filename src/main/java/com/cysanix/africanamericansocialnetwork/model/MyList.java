package com.cysanix.africanamericansocialnetwork.model;

/** One entry of a simple list: a title with a thumbnail. */
public class MyList {

	private int id;
	private String title;
	private String thumbnailUrl;

	public MyList() {
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
}
