package com.cysanix.africanamericansocialnetwork;

import java.util.ArrayList;

/** A group of the search lists: a tab ("Businesses", "Deals", ...) with its subcategories. */
public class Continent {

	private String name;
	private ArrayList<Country> countryList;

	public Continent(String name, ArrayList<Country> countryList) {
		this.name = name;
		this.countryList = countryList;
	}

	public String getName() {
		return name;
	}

	public ArrayList<Country> getCountryList() {
		return countryList;
	}
}
