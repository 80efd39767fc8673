/*
 * A mutable holder for one post or listing as the feed screens build it. It uses ints for the post
 * id, the author id and the comment and like counts, and Strings for everything else. Time,
 * distance and price are kept as text exactly as set. Fields never set stay 0 or null, so views
 * reading an optional field such as youtubeID or imge must allow null.
 */
package com.cysanix.africanamericansocialnetwork.data;

/**
 * One post of a wall (social, trade, community) or one listing of the market: who wrote it, its text
 * (status), pictures, video, counts, time and distance, and a listing's title, price and category.
 */
public class FeedItem {

	/**
	 * The post or listing id; it is 0 until set.
	 */
	private int id;
	/**
	 * The author's id; name and profilePic describe the same author for display.
	 */
	private int userID;
	private String name;
	private String status;
	private String profilePic;
	/**
	 * The number of comments, not the comments themselves.
	 */
	private int comments;
	private int likes;
	private String timeStamp;
	/**
	 * youtube and youtubeID are stored separately; setting one does not fill the other.
	 */
	private String youtube;
	private String youtubeID;
	private String imge;
	private String url;
	/**
	 * Distance is kept as the text supplied, not as a number.
	 */
	private String miles;
	private String title;
	private String price;
	private String category;
	/**
	 * Stored apart from category, so the two must be set together to stay consistent.
	 */
	private String categoryID;

	public FeedItem() {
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getProfilePic() {
		return profilePic;
	}

	public void setProfilePic(String profilePic) {
		this.profilePic = profilePic;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getYoutube() {
		return youtube;
	}

	public void setYoutube(String youtube) {
		this.youtube = youtube;
	}

	public String getYoutubeID() {
		return youtubeID;
	}

	public void setYoutubeID(String youtubeID) {
		this.youtubeID = youtubeID;
	}

	public String getImge() {
		return imge;
	}

	public void setImge(String imge) {
		this.imge = imge;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMiles() {
		return miles;
	}

	public void setMiles(String miles) {
		this.miles = miles;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}
}
