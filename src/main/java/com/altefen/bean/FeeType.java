/*
 * Describes one fee type: its int ID, description and double amount, the applyVAT and Waiwed
 * flags, an int WhenToPost code, and the int dynamicDepositValue and dynamicLoanValue. All members
 * are plain setter and getter pairs, each setter declared before its getter.
 */
package com.altefen.bean;

public class FeeType {
	private boolean applyVAT;

	public void setApplyVAT(boolean applyVAT) {
		this.applyVAT = applyVAT;
	}

	public boolean getApplyVAT() {
		return applyVAT;
	}

	private int dynamicDepositValue;

	public void setDynamicDepositValue(int dynamicDepositValue) {
		this.dynamicDepositValue = dynamicDepositValue;
	}

	public int getDynamicDepositValue() {
		return dynamicDepositValue;
	}

	private int dynamicLoanValue;

	public void setDynamicLoanValue(int dynamicLoanValue) {
		this.dynamicLoanValue = dynamicLoanValue;
	}

	public int getDynamicLoanValue() {
		return dynamicLoanValue;
	}

	private double feeTypeAmount;

	public void setFeeTypeAmount(double feeTypeAmount) {
		this.feeTypeAmount = feeTypeAmount;
	}

	public double getFeeTypeAmount() {
		return feeTypeAmount;
	}

	private String feeTypeDescription;

	public void setFeeTypeDescription(String feeTypeDescription) {
		this.feeTypeDescription = feeTypeDescription;
	}

	public String getFeeTypeDescription() {
		return feeTypeDescription;
	}

	private int feeTypeID;

	public void setFeeTypeID(int feeTypeID) {
		this.feeTypeID = feeTypeID;
	}

	public int getFeeTypeID() {
		return feeTypeID;
	}

	/**
	 * Spelled as written, and used unchanged in setWaiwed and getWaiwed.
	 */
	private boolean Waiwed;

	public void setWaiwed(boolean waiwed) {
		Waiwed = waiwed;
	}

	public boolean getWaiwed() {
		return Waiwed;
	}

	/**
	 * A bare int with no range check; like feeTypeID and both dynamic values, it reads 0 when
	 * never set.
	 */
	private int WhenToPost;

	public void setWhenToPost(int whenToPost) {
		WhenToPost = whenToPost;
	}

	public int getWhenToPost() {
		return WhenToPost;
	}
}
