/*
 * Serializable summary of one account: its balance, name, number, type, branch id, customer name,
 * object id and status. Each value has a plain getter and setter.
 */
package com.altefen.bean;

import java.io.Serializable;

/**
 * Implements Serializable, so instances can be written with Java serialization. All eight fields
 * are primitives or Strings.
 */
public class MyAccountBean implements Serializable{

	/**
	 * Stored as a double, so amounts are binary approximations. For example, adding 0.1 and 0.2
	 * gives 0.30000000000000004. Any sums built from this value inherit that rounding.
	 */
	private double AccountBalance;
	private String AccountName;
	private String AccountNumber;
	private String AccountType;
	private int BranchId;
	private String CustomerName;
	private int ObjectID;
	/**
	 * Status is free text. The class gives no meaning to particular values.
	 */
	private String Status;
	
	public String getAccountName() {
		return AccountName;
	}
	public void setAccountName(String accountName) {
		AccountName = accountName;
	}
	public String getCustomerName() {
		return CustomerName;
	}
	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}
	public String getAccountNumber() {
		return AccountNumber;
	}
	public void setAccountNumber(String accountNumber) {
		AccountNumber = accountNumber;
	}

	public String getAccountType() {
		return AccountType;
	}
	public void setAccountType(String accountType) {
		AccountType = accountType;
	}
	public double getAccountBalance() {
		return AccountBalance;
	}
	public void setAccountBalance(double accountBalance) {
		AccountBalance = accountBalance;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public int getBranchId() {
		return BranchId;
	}
	public void setBranchId(int branchId) {
		BranchId = branchId;
	}
	public int getObjectID() {
		return ObjectID;
	}
	public void setObjectID(int objectID) {
		ObjectID = objectID;
	}
}
