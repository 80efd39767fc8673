/*
 * Plain data holder for one community listing: its owner and community ids, counters, two int
 * flags, descriptive text, and image, link and poster fields. Values enter through the full
 * constructor or the setters and come back out of the getters unchanged; there is no validation,
 * conversion or derived state. Several accessors are named differently from the fields they touch,
 * so when changing a getter or setter, follow the field it reads or writes rather than its name.
 */
package com.cysanix.africanamericansocialnetwork.model;

public class MyCommunities {

	private int userid;
	/**
	 * Exposed only as getCommunityId and setCommunityId; no accessor carries the storeid name.
	 */
	private int storeid;
	/**
	 * Read and written by getProductCountId and setProductCountId, stored exactly as passed in.
	 */
	private int productcount;
	private int views;
	private int likes;
	/**
	 * Kept as an int, not a boolean; getCommunityMember returns the raw number and this class
	 * gives no meaning to any particular value.
	 */
	private int iscommunitymember;
	/**
	 * Int flag set through setisYoutube; nothing here links its value to whether the youtube
	 * string is filled.
	 */
	private int isYoutube;
	
	private String title;
	private String tagline;
	private String description;
	private String keywords;
	private String youtube;
	private String thumbnailUrl;
	private String thumbnailUrlHigh;
	private String urlLink;
	private String screenname;
	/**
	 * Reached through getProfilePic and setProfilePic.
	 */
	private String senderphoto;

	/**
	 * Leaves every int field at 0 and every String field null until the setters are called.
	 */
	public MyCommunities()
	{
	}
	/**
	 * Parameter order does not follow field order: isYoutube is the sixth argument and
	 * iscommunitymember the seventh, so swapping them still compiles because both are int.
	 */
	public MyCommunities(int userid, int storeid, int productcount, int views,
			int likes, int isYoutube, int iscommunitymember, String title,
			String tagline, String description, String keywords,
			String youtube, String thumbnailUrl, String thumbnailUrlHigh,
			String urlLink, String screenname, String senderphoto) {
		super();
		this.userid = userid;
		this.storeid = storeid;
		this.productcount = productcount;
		this.views = views;
		this.likes = likes;
		this.iscommunitymember = iscommunitymember;
		this.isYoutube = isYoutube;
		this.title = title;
		this.tagline = tagline;
		this.description = description;
		this.keywords = keywords;
		this.youtube = youtube;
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

	public int getCommunityId() {
		return storeid;
	}

	public void setCommunityId(int storeid) {
		this.storeid = storeid;
	}

	public int getProductCountId() {
		return productcount;
	}

	public void setProductCountId(int productcount) {
		this.productcount = productcount;
	}

	public int getCommunityViews() {
		return views;
	}

	public void setCommunityViews(int views) {
		this.views = views;
	}

	public int getCommunityLikes() {
		return likes;
	}

	public void setCommunityLikes(int likes) {
		this.likes = likes;
	}

	public int getCommunityMember() {
		return iscommunitymember;
	}

	public void setCommunityMember(int iscommunitymember) {
		this.iscommunitymember = iscommunitymember;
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
	
	public int getisYoutube() {
		return isYoutube;
	}

	public void setisYoutube(int isYoutube) {
		this.isYoutube = isYoutube;
	}
	
	public String getYoutube() {
		return youtube;
	}

	public void setYoutube(String youtube) {
		this.youtube = youtube;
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
	 * The getter is spelled getlUrlLink while its setter is setUrlLink; callers must use both
	 * names as written.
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
	
	public String getProfilePic() {
		return senderphoto;
	}

	public void setProfilePic(String senderphoto) {
		this.senderphoto = senderphoto;
	}
}
