package com.altefen.bean;

/**
 * A user's first and last name, readable only.
 */
public class User {
	private String FirstName;
	private String LastName;

	public String getFirstName() {
		return FirstName;
	}

	public String getLastName() {
		return LastName;
	}
}
