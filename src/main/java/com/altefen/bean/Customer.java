/*
 * Holds one customer's record: an int customerID, name, email, an ID number, the customer-since
 * date as text, comments, and nested HomeBranch, IdentityInfo and PersonInfo objects. It has only
 * plain getters and setters, plus a toString that shows the ID alone.
 */
package com.altefen.bean;

public class Customer {
	/**
	 * This field, like PersonInfo below, has the same name as its type, which Java allows because
	 * type names and variable names are looked up separately.
	 */
	private HomeBranch HomeBranch;

	public HomeBranch getHomeBranch() {
		return HomeBranch;
	}

	public void setHomeBranch(HomeBranch homeBranch) {
		HomeBranch = homeBranch;
	}

	private IdentityInfo identityInfo;

	public IdentityInfo getIdentityInfo() {
		return identityInfo;
	}

	public void setIdentityInfo(IdentityInfo identityInfo) {
		this.identityInfo = identityInfo;
	}

	private String customerSince;

	public String getCustomerSince() {
		return customerSince;
	}

	public void setCustomerSince(String customerSince) {
		this.customerSince = customerSince;
	}

	/**
	 * This IdNumber is separate from IDnumber inside IdentityInfo; nothing keeps the two in step.
	 */
	private String IdNumber;

	public String getIdNumber() {
		return IdNumber;
	}

	public void setIdNumber(String idNumber) {
		IdNumber = idNumber;
	}

	private String Name;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	private String Email;

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	private int customerID;

	public int getCustomerID() {
		return customerID;
	}

	public void setCustomerID(int id) {
		customerID = id;
	}

	private PersonInfo PersonInfo;

	public PersonInfo getPersonInfo() {
		return PersonInfo;
	}

	public void setPersonInfo(PersonInfo personInfo) {
		this.PersonInfo = personInfo;
	}
	private String comments;

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * Prints only the ID, so a customer whose ID was never set prints "customerID = 0".
	 */
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("customerID = ").append(customerID);
		return builder.toString();
	}
}
