/*
 * Describes one account returned by an account search: number, type, balance, status, branch,
 * phone and BVN, plus an object ID. Its name getters derive a display name instead of returning a
 * stored field as is.
 */
package com.altefen.bean;

import com.altefen.tools.Utils;

public class AccountSearchApiInfo {
	
	private int BranchId;
	private String CustomerName;
	private String AccountType;
	private float AccountBalance;
	private String BranchName;
	private String AccountNumber;
	private String AccountName;
	private String Status;
	private String PhoneNumber;
	private String BvnNumber;
	/**
	 * Public and also exposed through accessors, so callers may write it either way.
	 */
	public int ObjectID;
	
	

	public String getBranchName() {
		return BranchName;
	}

	/**
	 * Uses AccountName unless it is null or empty, then falls back to CustomerName; if that is
	 * null too, the indexOf call below throws NullPointerException.
	 */
	public String getAccountName() {
		String name = "";
		if (Utils.isNullOrEmpty(this.AccountName)) {
			name = CustomerName;
		} else {
			name = AccountName;
		}

		// drop a trailing "[...]" suffix from the name
		if (name.indexOf('[') > 0) {

			// The bracket is escaped for the regex, and only the text before the first '[' is
			// kept, so "ABC LTD [01]" becomes "ABC LTD " with its trailing space; a '[' at index 0
			// is left alone because of the > 0 test.
			name = name.split("\\[")[0];
		}

		return name;
	
	}
	
	public String getCustomerName() {
		// Returns the derived account name, not the raw CustomerName field.
		return getAccountName();
	}

	public String getAccountNumber() {
		return AccountNumber;
	}

	public String getAccountType() {
		return AccountType;
	}

	public float getAccountBalance() {
		return AccountBalance;
	}

	public String getStatus() {
		return Status;
	}

	public int getBranchId() {
		return BranchId;
	}
	

	public String getPhoneNumber() {
		return PhoneNumber;
	}

	public String getBvnNumber() {
		return BvnNumber;
	}

	public void setObjectID(int objectID) {
		ObjectID = objectID;
	}

	public int getObjectID() {
		return ObjectID;
	}

	public void setBranchName(String branchName) {
		BranchName = branchName;
	}

	public void setAccountName(String accountName) {
		AccountName = accountName;
	}

	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}

	public void setAccountNumber(String accountNumber) {
		AccountNumber = accountNumber;
	}

	public void setAccountType(String accountType) {
		AccountType = accountType;
	}

	public void setAccountBalance(float accountBalance) {
		AccountBalance = accountBalance;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public void setBranchId(int branchId) {
		BranchId = branchId;
	}

	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}

	public void setBvnNumber(String bvnNumber) {
		BvnNumber = bvnNumber;
	}
}
