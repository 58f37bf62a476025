/*
 * Gathers the data for one transaction: id, amount, comments, date, a commit flag, three numeric
 * type codes, a target deposit account and the acting user. Every value has a plain getter and
 * setter with no checks, so a partly filled object is allowed.
 */
package com.altefen.bean;

public class TransactionBean {

	private long transactionID;
	/**
	 * A double, so amounts carry binary rounding. For example, 0.1 plus 0.2 gives
	 * 0.30000000000000004.
	 */
	private double amount;
	private String comments;
	private String transactionDate;
	private boolean commit;
	/**
	 * The three type codes are floats and read 0.0 until set.
	 */
	private float PaymentType;
	private float GlEntryType;
	private float TransactionType;
	/**
	 * Package-private, so other classes in com.altefen.bean can use this field directly. Its
	 * accessors are getTargetAccount and setTargetAccount, so the bean property is
	 * "targetAccount", not the field name.
	 */
	DepositAccount TargetAccountObject;
	/**
	 * Also package-private, and exposed through getUser and setUser rather than a name matching
	 * the field.
	 */
	User UserObject;
	
	public long getTransactionID() {
		return transactionID;
	}
	public double getAmount() {
		return amount;
	}
	public String getComments() {
		return comments;
	}
	public String getTransactionDate() {
		return transactionDate;
	}
	/**
	 * Uses the "get" prefix for a boolean, so bean tools find it as the "commit" property.
	 */
	public boolean getCommit() {
		return commit;
	}
	public float getPaymentType() {
		return PaymentType;
	}
	public float getGlEntryType() {
		return GlEntryType;
	}
	public float getTransactionType() {
		return TransactionType;
	}
	public DepositAccount getTargetAccount() {
		return TargetAccountObject;
	}
	public User getUser() {
		return UserObject;
	}
	public void setTransactionID(long transactionID) {
		this.transactionID = transactionID;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}
	public void setCommit(boolean commit) {
		this.commit = commit;
	}
	public void setPaymentType(float paymentType) {
		PaymentType = paymentType;
	}
	public void setGlEntryType(float glEntryType) {
		GlEntryType = glEntryType;
	}
	public void setTransactionType(float transactionType) {
		TransactionType = transactionType;
	}
	public void setTargetAccount(DepositAccount account) {
		this.TargetAccountObject = account;
	}
	public void setUser(User user) {
		this.UserObject = user;
	}

}
