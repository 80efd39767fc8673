package com.cysanix.africanamericansocialnetwork.model;

/**
 * Plain data holder for one show. Apart from userid, every field is a String, including rating,
 * duration and views. Any numeric use needs parsing by the caller.
 */
public class ShowItems {

	private int userid;
	private String imageId;
	private String showID;
	private String showName;
	private String showRating;
	private String showDuration;
	private String showViews;
	private String showTypeName;
	private String showTypeID;

	/**
	 * Leaves userid at 0 and every String at null until a setter runs.
	 */
	public ShowItems()
	{
	}
	/**
	 * showTypeID is taken before showTypeName, which is the opposite of the field order. Both are
	 * Strings, so swapping them compiles without complaint.
	 */
	public ShowItems(int userid, String imageId, String showID,
			String showName, String showRating, String showDuration,
			String showViews, String showTypeID, String showTypeName) {
		super();
		this.userid = userid;
		this.imageId = imageId;
		this.showID = showID;
		this.showName = showName;
		this.showRating = showRating;
		this.showDuration = showDuration;
		this.showViews = showViews;
		this.showTypeName = showTypeName;
		this.showTypeID = showTypeID;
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

	/**
	 * @return the imageId
	 */
	public String getimageId() {
		return imageId;
	}

	/**
	 * @param imageId the imageId to set
	 */
	public void setimageId(String imageId) {
		this.imageId = imageId;
	}

	/**
	 * @return the showID
	 */
	public String getshowID() {
		return showID;
	}

	/**
	 * @param showID the showID to set
	 */
	public void setshowID(String showID) {
		this.showID = showID;
	}

	/**
	 * @return the showName
	 */
	public String getshowName() {
		return showName;
	}

	/**
	 * @param showName the showName to set
	 */
	public void setshowName(String showName) {
		this.showName = showName;
	}

	/**
	 * @return the showRating
	 */
	public String getshowRating() {
		return showRating;
	}

	/**
	 * @param showRating the showRating to set
	 */
	public void setshowRating(String showRating) {
		this.showRating = showRating;
	}

	/**
	 * @return the showDuration
	 */
	public String getshowDuration() {
		return showDuration;
	}

	/**
	 * @param showDuration the showDuration to set
	 */
	public void setshowDuration(String showDuration) {
		this.showDuration = showDuration;
	}

	/**
	 * @return the showViews
	 */
	public String getshowViews() {
		return showViews;
	}

	/**
	 * @param showViews the showViews to set
	 */
	public void setshowViews(String showViews) {
		this.showViews = showViews;
	}

	/**
	 * @return the showTypeName
	 */
	public String getshowTypeName() {
		return showTypeName;
	}

	/**
	 * @param showTypeName the showTypeName to set
	 */
	public void setshowTypeName(String showTypeName) {
		this.showTypeName = showTypeName;
	}

	/**
	 * @return the showTypeID
	 */
	public String getshowTypeID() {
		return showTypeID;
	}

	/**
	 * @param showTypeID the showTypeID to set
	 */
	public void setshowTypeID(String showTypeID) {
		this.showTypeID = showTypeID;
	}
}
