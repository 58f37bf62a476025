/*
 * Carries an account approval: the account ID, the approved amount and free-text comments, with a
 * toString that lists all three fields.
 */
package com.altefen.bean;

public class AccountApprovalSetAmountInfo {

	private String Comments;
	private int AccountId;
	/**
	 * The amount is kept as a String, so any numeric checks or parsing happen in the caller.
	 */
	private String ApprovedAmount;
	public String getComments() {
		return Comments;
	}
	public void setComments(String comments) {
		Comments = comments;
	}
	public int getAccountId() {
		return AccountId;
	}
	public void setAccountId(int accountId) {
		AccountId = accountId;
	}
	public String getApprovedAmount() {
		return ApprovedAmount;
	}
	public void setApprovedAmount(String approvedAmount) {
		ApprovedAmount = approvedAmount;
	}
	
	@Override 
	public String toString() {
		return "Comments = "+Comments+", AccountId = "+AccountId+", ApprovedAmount = "+ApprovedAmount;
	}
	
	
}
