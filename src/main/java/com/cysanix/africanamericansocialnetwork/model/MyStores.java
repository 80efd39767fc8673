/*
 * Plain data holder for one store listing: owner and store ids, counters, descriptive text, seller
 * contact fields, and image, link and poster fields. Values pass from the full constructor or the
 * setters to the getters unchanged, with no checks, conversion or derived values. Views and likes
 * are reached through store-named accessors rather than the field names.
 */
package com.cysanix.africanamericansocialnetwork.model;

public class MyStores {

	private int userid;
	private int storeid;
	/**
	 * Exposed as getProductCountId and setProductCountId and stored as passed.
	 */
	private int productcount;
	private int views;
	private int likes;
	
	private String title;
	private String tagline;
	private String description;
	private String keywords;
	/**
	 * Seller contact strings; in the constructor they follow keywords and come before
	 * thumbnailUrl.
	 */
	private String paypal;
	private String twitter;
	private String thumbnailUrl;
	private String thumbnailUrlHigh;
	private String urlLink;
	private String screenname;
	private String senderphoto;

	/**
	 * Leaves every int field at 0 and every String field null until the setters run.
	 */
	public MyStores()
	{
	}
	/**
	 * Arguments follow field order, five ints then eleven Strings; neighbouring parameters share a
	 * type, so a misplaced argument compiles silently.
	 */
	public MyStores(int userid, int storeid, int productcount, int views,
			int likes, String title, String tagline, String description,
			String keywords, String paypal, String twitter, String thumbnailUrl, String thumbnailUrlHigh,
			String urlLink, String screenname, String senderphoto) {
		super();
		this.userid = userid;
		this.storeid = storeid;
		this.productcount = productcount;
		this.views = views;
		this.likes = likes;
		this.title = title;
		this.tagline = tagline;
		this.description = description;
		this.keywords = keywords;
		this.paypal = paypal;
		this.twitter = twitter;
		this.thumbnailUrl = thumbnailUrl;
		this.thumbnailUrlHigh = thumbnailUrlHigh;
		this.urlLink = urlLink;
		this.screenname = screenname;
		this.senderphoto = senderphoto;
	}

	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userid;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(int userid) {
		this.userid= userid;
	}

	public int getStoreId() {
		return storeid;
	}

	public void setStoreId(int storeid) {
		this.storeid = storeid;
	}

	public int getProductCountId() {
		return productcount;
	}

	public void setProductCountId(int productcount) {
		this.productcount = productcount;
	}

	/**
	 * getStoreViews and getStoreLikes, with their setters, read and write the views and likes
	 * fields.
	 */
	public int getStoreViews() {
		return views;
	}

	public void setStoreViews(int views) {
		this.views = views;
	}

	public int getStoreLikes() {
		return likes;
	}

	public void setStoreLikes(int likes) {
		this.likes = likes;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTagLine() {
		return tagline;
	}

	public void setTagLine(String tagline) {
		this.tagline = tagline;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getPaypal() {
		return paypal;
	}

	public void setPaypal(String paypal) {
		this.paypal = paypal;
	}
	
	public String getTwitter() {
		return twitter;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}
	
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getThumbnailUrlHigh() {
		return thumbnailUrlHigh;
	}

	public void setThumbnailUrlHigh(String thumbnailUrlHigh) {
		this.thumbnailUrlHigh = thumbnailUrlHigh;
	}
	
	/**
	 * The getter is spelled getlUrlLink while the setter is setUrlLink; use the names as written.
	 */
	public String getlUrlLink() {
		return urlLink;
	}

	public void setUrlLink(String urlLink) {
		this.urlLink = urlLink;
	}
	
	public String getScreenName() {
		return screenname;
	}

	public void setScreenName(String screenname) {
		this.screenname = screenname;
	}
	
	/**
	 * Returns the senderphoto field; setProfilePic writes it.
	 */
	public String getProfilePic() {
		return senderphoto;
	}

	public void setProfilePic(String senderphoto) {
		this.senderphoto = senderphoto;
	}
}
