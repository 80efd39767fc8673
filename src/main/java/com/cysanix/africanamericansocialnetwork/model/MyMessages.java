/*
 * Plain bean for one inbox row, made with the empty constructor and filled through setters; every
 * field stays null, or 0 for id, until set.
 */
package com.cysanix.africanamericansocialnetwork.model;

/** One conversation of the messages inbox: the other user, the last message, and the unread mark. */
public class MyMessages {

	private int id;
	/**
	 * All five text fields hold values as given: isNewMessage is a String rather than a boolean,
	 * and messageDate is not parsed.
	 */
	private String title, description, thumbnailUrl, isNewMessage, messageDate;

	public MyMessages() {
	}

	public int getId() {
		return id;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getIsNewMessage() {
		return isNewMessage;
	}

	public void setIsNewMessage(String isNewMessage) {
		this.isNewMessage = isNewMessage;
	}

	public String getMessageDate() {
		return messageDate;
	}

	public void setMessageDate(String messageDate) {
		this.messageDate = messageDate;
	}
}
