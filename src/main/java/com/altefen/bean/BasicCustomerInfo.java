/*
 * Holds a customer's basic details (name, phone, email, ID, ID number, mother's maiden name) along
 * with the customer's accounts as CustomerAccountInfo entries. Only accessors and a toString are
 * provided.
 */
package com.altefen.bean;

public class BasicCustomerInfo {
	
	private String Name;
	private String Phone;
	private String Email;
	private int CustomerId;
	private String IdNumber;

	private String MotherMaidenName;
	
	/**
	 * Stored and returned as the same array reference, with no copying in either accessor.
	 */
	private CustomerAccountInfo[] Accounts;


	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public int getCustomerId() {
		return CustomerId;
	}

	public void setCustomerId(int customerId) {
		CustomerId = customerId;
	}
	
	public String getIdNumber() {
		return IdNumber;
	}

	public void setIdNumber(String idNumber) {
		IdNumber = idNumber;
	}

	
	public String getMotherMaidenName() {
		return MotherMaidenName;
	}

	public void setMotherMaidenName(String motherMaidenName) {
		MotherMaidenName = motherMaidenName;
	}

	
	/**
	 * Leaves Accounts out of the output.
	 */
	@Override
	public String toString() {
		return "Name = "+Name+", Phone = "+Phone+", Email = "+Email+", CustomerId = "+CustomerId+", IdNumber = "+IdNumber+", MotherMaidenName = "+MotherMaidenName;
	}

	public CustomerAccountInfo[] getAccounts() {
		return Accounts;
	}

	public void setAccounts(CustomerAccountInfo[] accounts) {
		Accounts = accounts;
	}
	
	
}
