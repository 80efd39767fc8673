/*
 * A plain data holder for one directory row: an int id plus text fields for contact details,
 * location, category, rating, distance, price, terms, and event dates, times, venue and age. Every
 * value is stored exactly as set, with no parsing or checks. Miles, price, rating and the dates
 * therefore stay strings in whatever format the caller supplied. A new instance has id 0 and every
 * String null until its setter runs, so readers of optional fields must allow null.
 */
package com.cysanix.africanamericansocialnetwork.data;

/**
 * One row of the directory's lists: a business, a deal or an event (the listing and manage
 * screens fill the fields of their tab).
 */
public class BusinessesItem {

	/**
	 * Zero until setId runs; a caller that needs the row's record id must set it.
	 */
	private int id;
	private String imge;
	private String title;
	private String description;
	private String phone;
	private String email;
	private String website;
	private String address;
	private String city;
	private String state;
	private String zip;
	private String hours;
	private String category;
	private String subCategory;
	private String rating;
	/**
	 * Distance is kept as text and shown as given, so no numeric comparison is done here.
	 */
	private String miles;
	/**
	 * Price is text, so currency symbols or wording pass through unchanged.
	 */
	private String price;
	private String terms;
	/**
	 * Start and end are split into separate date and time fields, each set and read on its own;
	 * nothing checks that the end follows the start.
	 */
	private String startdate;
	private String enddate;
	private String age;
	private String venue;
	private String occurrence;
	private String starttime;
	private String endtime;
	private String url;

	/**
	 * Leaves id at 0 and every String null.
	 */
	public BusinessesItem() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImge() {
		return imge;
	}

	public void setImge(String imge) {
		this.imge = imge;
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

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getMiles() {
		return miles;
	}

	public void setMiles(String miles) {
		this.miles = miles;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getVenue() {
		return venue;
	}

	public void setVenue(String venue) {
		this.venue = venue;
	}

	public void setOccurrence(String occurrence) {
		this.occurrence = occurrence;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
