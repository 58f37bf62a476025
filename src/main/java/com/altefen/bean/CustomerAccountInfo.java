/*
 * Carries one account's int ID, double balance, int offering ID and account number, with a
 * bracketed toString of all four.
 */
package com.altefen.bean;

public class CustomerAccountInfo {
	private int AccountId;
	private double Balance;
	private int OfferingId;
	private String AccountNumber;

	public int getAccountId() {
		return AccountId;
	}

	public void setAccountId(int accountId) {
		AccountId = accountId;
	}

	public double getBalance() {
		return Balance;
	}

	public void setBalance(double balance) {
		Balance = balance;
	}

	public int getOfferingId() {
		return OfferingId;
	}

	public void setOfferingId(int offeringId) {
		OfferingId = offeringId;
	}

	public String getAccountNumber() {
		return AccountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		AccountNumber = accountNumber;
	}

	/**
	 * For ID 5, balance 120.5, offering 2 and no number set, this gives "[AccountId = 5, Balance =
	 * 120.5, OfferingId = 2, AccountNumber = null]".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("AccountId = ").append(AccountId);
		builder.append(", Balance = ").append(Balance);
		builder.append(", OfferingId = ").append(OfferingId);
		builder.append(", AccountNumber = ").append(AccountNumber);
		builder.append("]");
		return builder.toString();
	}
}
