/*
 * Pairs an int AccountId with FundFromAccountId, which is held as a String.
 */
package com.altefen.bean;

public class DepositAccountApprovalPostInfo {
	private int AccountId;

	public int getAccountId() {
		return AccountId;
	}

	public void setAccountId(int accountId) {
		AccountId = accountId;
	}

	private String FundFromAccountId;

	public String getFundFromAccountId() {
		return FundFromAccountId;
	}

	public void setFundFromAccountId(String fundFromAccountId) {
		FundFromAccountId = fundFromAccountId;
	}

	/**
	 * Unlike CustomerAccountInfo's toString, this one adds no brackets: "AccountId = 12,
	 * FundFromAccountId = 40".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AccountId = ").append(AccountId);
		builder.append(", FundFromAccountId = ").append(FundFromAccountId);

		return builder.toString();
	}
}
