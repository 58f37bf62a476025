/*
 * Holds a compact account record: account, customer and offering IDs, account number, comments, a
 * BvnNumber, loan fields (the applied amount and the tenor start and end as text), and an optional
 * originating officer ID. It has only plain accessors and no toString.
 */
package com.altefen.bean;

public class LightWeightAccountInfo {
	private int AccountId;
	private int CustomerId;
	private int OfferingId;
	private String Comments;
	private String AccountNumber;
	/**
	 * A double that reads 0.0 when never set.
	 */
	private double LoanAppliedAmount;
	/**
	 * The tenor dates are plain strings; nothing here parses them or checks that the start comes
	 * before the end.
	 */
	private String LoanTenorStartDate;
	private String LoanTenorEndDate;
	private String BvnNumber;

	public int getAccountId() {
		return AccountId;
	}

	public int getCustomerId() {
		return CustomerId;
	}

	public int getOfferingId() {
		return OfferingId;
	}

	public String getComments() {
		return Comments;
	}

	public String getAccountNumber() {
		return AccountNumber;
	}

	public double getLoanAppliedAmount() {
		return LoanAppliedAmount;
	}

	public String getLoanTenorStartDate() {
		return LoanTenorStartDate;
	}

	public String getLoanTenorEndDate() {
		return LoanTenorEndDate;
	}

	public String getBvnNumber() {
		return BvnNumber;
	}

	public void setAccountId(int accountId) {
		AccountId = accountId;
	}

	public void setCustomerId(int customerId) {
		CustomerId = customerId;
	}

	public void setOfferingId(int offeringId) {
		OfferingId = offeringId;
	}

	public void setComments(String comments) {
		Comments = comments;
	}

	public void setAccountNumber(String accountNumber) {
		AccountNumber = accountNumber;
	}

	public void setLoanAppliedAmount(double loanAppliedAmount) {
		LoanAppliedAmount = loanAppliedAmount;
	}

	public void setLoanTenorStartDate(String loanTenorStartDate) {
		this.LoanTenorStartDate = loanTenorStartDate;
	}

	public void setLoanTenorEndDate(String loanTenorEndDate) {
		this.LoanTenorEndDate = loanTenorEndDate;
	}

	public void setBvnNumber(String bvnNumber) {
		BvnNumber = bvnNumber;
	}

	/**
	 * A boxed Integer, unlike the int IDs above, so it can hold null, while AccountId, CustomerId
	 * and OfferingId read 0 when unset.
	 */
	private Integer OriginatingOfficerId;

	public Integer getOriginatingOfficerId() {
		return OriginatingOfficerId;
	}

	public void setOriginatingOfficerId(Integer originatingOfficerId) {
		OriginatingOfficerId = originatingOfficerId;
	}
}
