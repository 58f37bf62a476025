package com.altefen.bean;

public class TransactionBean {

	/**
	 * A float holds every whole number exactly only up to 16,777,216; 16,777,217 is stored as
	 * 16,777,216, so larger ids can end up equal.
	 */
	private float transactionID;
	/**
	 * Float keeps about seven significant digits: 1234567.89 is stored as 1234567.875.
	 */
	private float amount;
	private String comments;
	private String transactionDate;
	private boolean commit;
	private float PaymentType;
	private float GlEntryType;
	private float TransactionType;
	/**
	 * Package-private, like UserObject, so same-package code can set both without the setters.
	 */
	DepositAccount TargetAccountObject;
	User UserObject;
	
	public float getTransactionID() {
		return transactionID;
	}
	public float getAmount() {
		return amount;
	}
	public String getComments() {
		return comments;
	}
	public String getTransactionDate() {
		return transactionDate;
	}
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
	public void setTransactionID(float transactionID) {
		this.transactionID = transactionID;
	}
	public void setAmount(float amount) {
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
