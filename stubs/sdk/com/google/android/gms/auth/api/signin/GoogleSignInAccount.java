/*
 * Plain stand-in for the Google sign-in service, which no registry here serves and which needs
 * Google's servers. signIn() makes the account on the device from the name and email the user
 * typed; its id is derived from the email, and it has no photo.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.util.Locale;

public class GoogleSignInAccount {

	private final String displayName;
	private final String email;

	private GoogleSignInAccount(String displayName, String email) {
		this.displayName = displayName;
		this.email = email;
	}

	public static GoogleSignInAccount signIn(String displayName, String email) {
		return new GoogleSignInAccount(displayName, email);
	}

	public String getId() {
		return Long.toString(email.toLowerCase(Locale.US).hashCode() & 0xffffffffL);
	}

	public String getEmail() {
		return email;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Uri getPhotoUrl() {
		return null;
	}
}
