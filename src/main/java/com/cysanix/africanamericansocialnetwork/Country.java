/*
 * Holds one subcategory of the search lists as plain strings: its display name, the tab and
 * category it sits under, and the ids of its category and of itself. The constructor fixes the
 * values, and they are only read back afterwards, since the class has no setters.
 */
package com.cysanix.africanamericansocialnetwork;

/** A child of the search lists: one subcategory, with its tab and its category. */
public class Country {

	private String name;
	private String tabName;
	private String category;
	private String categoryID;
	private String subCategoryID;

	public Country(String code, String name, int count, String tabName, String category, String categoryID,
			String subCategoryID) {
		this.name = name;
		this.tabName = tabName;
		this.category = category;
		this.categoryID = categoryID;
		this.subCategoryID = subCategoryID;
	}

	public String getName() {
		return name;
	}

	public String getTabName() {
		return tabName;
	}

	public String getCategory() {
		return category;
	}

	public String getCategoryID() {
		return categoryID;
	}

	public String getSubCategoryID() {
		return subCategoryID;
	}
}
