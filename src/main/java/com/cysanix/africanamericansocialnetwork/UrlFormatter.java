package com.cysanix.africanamericansocialnetwork;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * This class contains various functions to build url strings which are used to
 * get Video feeds from youtube.
 * 
 */
public class UrlFormatter {
	/***
	 * Builds and returns the url string for query of Most recent release of a
	 * particular language.
	 * 
	 * @param language
	 *            Abbreviated value of Language to search for
	 * 
	 * @return the url string for most recent movies for language specified.
	 */
	public static String buildUrlForMostRecent(String language) {
		// Language is inserted without encoding. Every query here asks for at most ten results.
		String url = "http://gdata.youtube.com/feeds/api/charts/movies/most_recent?"
				+ "v=2&max-results=10"
				+ "&paid-content=false"
				+ "&hl="
				+ language
				+ "&region=IN";
		return url;
	}

	/***
	 * Builds and returns the url string for query of Most Popular movies
	 * 
	 * @return the url string for most Popular movies
	 */
	public static String buildUrlForMostPopular() {
		String url = "http://gdata.youtube.com/feeds/api/charts/movies/most_popular?"
				+ "v=2&max-results=10"
				+ "&paid-content=false"
				+ "&hl=hi&region=IN";
		return url;
	}

	/***
	 * Builds and returns the url string for query of Most Trending movies
	 * 
	 * @return the url string for Trending movies
	 */
	public static String buildUrlForTreanding() {
		String url = "http://gdata.youtube.com/feeds/api/charts/movies/trending?v=2&max-results=10&paid-content=false&hl=hi&region=IN";
		return url;
	}

	/***
	 * Builds and returns the url string for query of Most recent movies with a
	 * particular genre and language.
	 * 
	 * @param genre
	 *            genre of the movies to query for
	 * 
	 * @param language
	 *            Abbreviated value of Language to search for
	 * 
	 * @return the url string for most recent movies for genre specified.
	 */
	public static String buildUrlForGenreBased(String genre, String language) {
		String url = "http://gdata.youtube.com/feeds/api/charts/movies/most_recent?"
				+ "v=2&max-results=10"
				+ "&paid-content=false"
				+ "&hl="
				+ language
				+ "&region=IN"
				+ "&movie-genre=" + genre;
		return url;
	}

	/***
	 * Builds and returns the url string for query to search for a particular
	 * string in youtube
	 * 
	 * @param textToSearch
	 *            The string that the user wishes to search for
	 * 
	 * @return the url string for the textToSearch
	 */
	public static String buildUrlForSearchString(String textToSearch) {
		String searchString;
		try {
			// The search text is encoded as UTF-8 form data, e.g. "a b&c" becomes "a+b%26c". If
			// encoding fails, the raw text is used.
			searchString = URLEncoder.encode(textToSearch, "utf-8");
		} catch (UnsupportedEncodingException e) {
			searchString = textToSearch;
		}
		String url = "http://gdata.youtube.com/feeds/api/videos?"
				+ "q="
				+ searchString
				+ "&max-results=10"
				+ "&v=2"
				;
		return url;
	}

	/***
	 * Builds and returns the url string for query to search for a particular
	 * string in youtube
	 * 
	 * @param textToSearch
	 *            The string that the user wishes to search for
	 * @param startIndex
	 *            The index from which search results must be loaded
	 * 
	 * @return the url string for the textToSearch
	 */
	public static String buildUrlForLoadMoreSearchString(String textToSearch,
			String startIndex) {
		// With pages of ten results, each later page's startIndex is ten more than the one before,
		// e.g. 11 after 1. startIndex is inserted as given.
		String searchString;
		try {
			searchString = URLEncoder.encode(textToSearch, "utf-8");
		} catch (UnsupportedEncodingException e) {
			searchString = textToSearch;
		}
		String url = "http://gdata.youtube.com/feeds/api/videos?"
				+ "q="
				+ searchString
				+ "&max-results=10"
				+ "&start-index="
				+ startIndex
				+ "&v=2"
				;
		return url;
	}
}
