/*
 * Plain bean for one person row, built with the empty constructor and filled through setters, so
 * any field never set stays null, or 0 for the two int ids. One type serves several kinds of list,
 * so a given row may carry only some of these fields.
 */
package com.cysanix.africanamericansocialnetwork.model;

/**
 * One person in a list: a member of the user's circle or of a community, a referred user, or the
 * writer of a comment (with its text, date and likes).
 */
public class MyCircle {

	/**
	 * Kept apart from userID; both are plain ints with no check on range or sign.
	 */
	private int id;
	private int userID;
	/**
	 * Title, names, email, thumbnail URL and description may each be null if never set; nothing
	 * here trims or checks them.
	 */
	private String title;
	private String screenName;
	private String firstName;
	private String lastName;
	private String email;
	private String thumbnailUrl;
	private String description;
	/**
	 * Date, likes and blocked are stored as the text given, with no parsing or validation in this
	 * class.
	 */
	private String date;
	private String likes;
	private String blocked;

	public MyCircle() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}

	public void setBlocked(String blocked) {
		this.blocked = blocked;
	}

	public String getBlocked() {
		return blocked;
	}
}
