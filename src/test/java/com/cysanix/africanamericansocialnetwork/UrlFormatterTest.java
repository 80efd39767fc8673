/*
 * Checks that the search URL builders form-encode the query and that the load-more URL carries the
 * start index.
 */
package com.cysanix.africanamericansocialnetwork;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UrlFormatterTest {
	@Test
	public void searchUrlEncodesTheTextAndPagingCarriesTheStartIndex() {
		// A space becomes "+" and "&" becomes "%26", so the text stays inside the q parameter.
		assertTrue(UrlFormatter.buildUrlForSearchString("a b&c").contains("q=a+b%26c&"));
		String more = UrlFormatter.buildUrlForLoadMoreSearchString("a b&c", "11");
		assertTrue(more.contains("q=a+b%26c&"));
		assertTrue(more.contains("&start-index=11&"));
	}
}
