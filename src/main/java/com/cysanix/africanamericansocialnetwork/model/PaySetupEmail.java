/*
 * Plain bean for one payout account row, filled through setters after the empty constructor; id
 * and userId can only be written here, while the other four fields can be read back.
 */
package com.cysanix.africanamericansocialnetwork.model;

/** One payout account of the user: a PayPal email, whether it is verified and primary, when added. */
public class PaySetupEmail {

	private int id;
	private int userId;
	private String email;
	/**
	 * The verified and primary flags and the date are kept as the strings given, not as booleans
	 * or dates.
	 */
	private String verified;
	private String primaryAccount;
	private String dateAdded;

	public PaySetupEmail() {
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getVerified() {
		return verified;
	}

	public void setVerified(String verified) {
		this.verified = verified;
	}

	public String getPrimaryAccount() {
		return primaryAccount;
	}

	public void setPrimaryAccount(String primaryAccount) {
		this.primaryAccount = primaryAccount;
	}

	public String getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(String dateAdded) {
		this.dateAdded = dateAdded;
	}
}
