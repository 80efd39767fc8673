/*
 * Plain data holder for one product listing: ids, money amounts, stock and status numbers,
 * descriptive text, image and link URLs, and the seller's screen name, photo and contact fields.
 * Values travel unchanged from the full constructor or the setters to the getters. No price,
 * discount, shipping or total is computed here, and nothing is checked for range or null, so any
 * such rules belong to the code that fills or reads these objects.
 */
package com.cysanix.africanamericansocialnetwork.model;

public class MyProducts {

	private int productid;
	/**
	 * Stored as a double exactly as passed; no rounding or currency handling happens in this
	 * class.
	 */
	private double price;
	private double shipping;
	/**
	 * This field and discount_percent are held separately; setting one never changes the other or
	 * the price.
	 */
	private double discount_dollar;
	private double discount_percent;
	private int userid;
	private int storeid;
	private int quantity;
	/**
	 * Int code returned raw by getStatus; this class gives no meaning to any value.
	 */
	private int status;
	/**
	 * Int kept as passed; accessors keep the underscore, as getFlag_external and setFlag_external.
	 */
	private int flag_external;
	private int views;
	private int likes;
	private String sku;
	private String condition;
	private String title;
	private String tagline;
	private String description;
	private String keywords;
	private String thumbnailUrl;
	private String thumbnailUrlHigh;
	private String urlLink;
	private String screenname;
	private String senderphoto;
	/**
	 * Seller contact strings; in the constructor they come between sku and condition rather than
	 * at the end.
	 */
	private String paypal;
	private String twitter;

	/**
	 * Leaves every number at 0 or 0.0 and every String null until the setters run.
	 */
	public MyProducts()
	{
	}
	/**
	 * Parameter order differs from field order: after views and likes come sku, paypal, twitter
	 * and condition, then title onward. With several adjacent ints, doubles and Strings, an
	 * argument put in the wrong place of the same type compiles silently, so callers must match
	 * this order exactly.
	 */
	public MyProducts(int productid, double price, double shipping,
			double discount_dollar, double discount_percent, int userid,
			int storeid, int quantity, int status, int flag_external,
			int views, int likes, String sku, String paypal, String twitter, String condition,
			String title, String tagline, String description, String keywords,
			String thumbnailUrl, String thumbnailUrlHigh, String urlLink,
			String screenname, String senderphoto) {
		super();
		this.productid = productid;
		this.price = price;
		this.shipping = shipping;
		this.discount_dollar = discount_dollar;
		this.discount_percent = discount_percent;
		this.userid = userid;
		this.storeid = storeid;
		this.quantity = quantity;
		this.status = status;
		this.flag_external = flag_external;
		this.sku = sku;
		this.condition = condition;
		this.views = views;
		this.likes = likes;
		this.title = title;
		this.tagline = tagline;
		this.description = description;
		this.keywords = keywords;
		this.thumbnailUrl = thumbnailUrl;
		this.thumbnailUrlHigh = thumbnailUrlHigh;
		this.urlLink = urlLink;
		this.screenname = screenname;
		this.senderphoto = senderphoto;
		this.paypal = paypal;
		this.twitter = twitter;
	}

	/**
	 * Lower-case id in getProductid and setProductid, unlike getUserId and getStoreId below.
	 */
	public int getProductid() {
		return productid;
	}

	public void setProductid(int productid) {
		this.productid = productid;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getShipping() {
		return shipping;
	}

	public void setShipping(double shipping) {
		this.shipping = shipping;
	}

	public double getDiscountDollar() {
		return discount_dollar;
	}

	public void setDiscountDollar(double discount_dollar) {
		this.discount_dollar = discount_dollar;
	}

	public double getDiscountPercent() {
		return discount_percent;
	}

	public void setDiscountPercent(double discount_percent) {
		this.discount_percent = discount_percent;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userid) {
		this.userid = userid;
	}

	public int getStoreId() {
		return storeid;
	}

	public void setStoreId(int storeid) {
		this.storeid = storeid;
	}
	
	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getFlag_external() {
		return flag_external;
	}

	public void setFlag_external(int flag_external) {
		this.flag_external = flag_external;
	}
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * getProductViews and getProductLikes, with their setters, read and write the views and likes
	 * fields.
	 */
	public int getProductViews() {
		return views;
	}

	public void setProductViews(int views) {
		this.views = views;
	}

	public int getProductLikes() {
		return likes;
	}

	public void setProductLikes(int likes) {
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

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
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
	 * The getter is spelled getlUrlLink while the setter is setUrlLink; use both as written.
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
}
