/*
 * Fixed apart from its title: the two-argument constructor leaves a hidden counter of "0", and the
 * four-argument one sets both counter fields as passed.
 */
package com.cysanix.africanamericansocialnetwork.model;

/** One entry of the navigation drawer: a title, an icon and an optional counter. */
public class NavDrawerItem {

	private String title;
	private int icon;
	/**
	 * Defaults used only by the two-argument constructor; the four-argument one overwrites both,
	 * even with a null count.
	 */
	private String count = "0";
	private boolean isCounterVisible = false;

	public NavDrawerItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public NavDrawerItem(String title, int icon, boolean isCounterVisible, String count) {
		this.title = title;
		this.icon = icon;
		this.isCounterVisible = isCounterVisible;
		this.count = count;
	}

	public String getTitle() {
		return this.title;
	}

	public int getIcon() {
		return this.icon;
	}

	public String getCount() {
		return this.count;
	}

	public boolean getCounterVisibility() {
		return this.isCounterVisible;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
