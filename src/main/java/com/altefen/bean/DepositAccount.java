/*
 * Holds a deposit account's number, its ID and two balances, all numbers as floats; accountBalance
 * and AvaiableBallance are set separately and never derived from each other.
 */
package com.altefen.bean;

public class DepositAccount {
	private float accountBalance;
	/**
	 * A float holds whole numbers exactly only up to 16,777,216; a larger value such as 16,777,217
	 * is stored as 16,777,216.
	 */
	private float accountID;
	private String accountNumber;
	private float AvaiableBallance;

	public float getAccountBalance() {
		return accountBalance;
	}

	public float getAccountID() {
		return accountID;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public float getAvaiableBallance() {
		return AvaiableBallance;
	}

	public void setAccountBalance(float accountBalance) {
		this.accountBalance = accountBalance;
	}

	public void setAccountID(float accountID) {
		this.accountID = accountID;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setAvaiableBallance(float avaiableBallance) {
		AvaiableBallance = avaiableBallance;
	}
}
