/*
 * Holds the same ten transaction history fields as TransactionHistoryBean, but with primitive
 * doubles for amount and balance, so an unset value reads as 0.0 rather than null. It has plain
 * accessors plus a toString that lists every field in bracketed name = value form.
 */
package com.altefen.bean;

public class TransactionHistoryInfo {

	private String TransactionType;
	private String UserName;
	private String EntryType;
	private int ObjectID;
	private String Comments;
	private double Amount;
	private String RefNumber;
	private String ValueDate;
	private double Balance;
	private String TransactionDate;
	public String getTransactionType() {
		return TransactionType;
	}
	public void setTransactionType(String transactionType) {
		TransactionType = transactionType;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getEntryType() {
		return EntryType;
	}
	public void setEntryType(String entryType) {
		EntryType = entryType;
	}
	public int getObjectID() {
		return ObjectID;
	}
	public void setObjectID(int objectID) {
		ObjectID = objectID;
	}
	public String getComments() {
		return Comments;
	}
	public void setComments(String comments) {
		Comments = comments;
	}
	public double getAmount() {
		return Amount;
	}
	public void setAmount(double amount) {
		Amount = amount;
	}
	public String getRefNumber() {
		return RefNumber;
	}
	public void setRefNumber(String refNumber) {
		RefNumber = refNumber;
	}
	public String getValueDate() {
		return ValueDate;
	}
	public void setValueDate(String valueDate) {
		ValueDate = valueDate;
	}
	public double getBalance() {
		return Balance;
	}
	public void setBalance(double balance) {
		Balance = balance;
	}
	public String getTransactionDate() {
		return TransactionDate;
	}
	public void setTransactionDate(String transactionDate) {
		TransactionDate = transactionDate;
	}
	/**
	 * String concatenation prints a null field as the text null and doubles in Java's default
	 * form, e.g. an amount of 1500 appears as 1500.0.
	 */
	@Override
	public String toString() {
		return "[TransactionType = " + TransactionType + ", UserName = " + UserName + ", EntryType = " + EntryType
				+ ", ObjectID = " + ObjectID + ", Comments = " + Comments + ", Amount = " + Amount + ", RefNumber = "
				+ RefNumber + ", ValueDate = " + ValueDate + ", Balance = " + Balance + ", TransactionDate = "
				+ TransactionDate + "]";
	}
	
	
}
