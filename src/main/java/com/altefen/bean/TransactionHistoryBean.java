/*
 * Carries one transaction history row as strings and boxed numbers, and adds three display helpers
 * built on the getters. getFormattedDate passes the raw date string to Utils.FormatDateTime with a
 * fixed pattern. getAmountString and getBalanceString pass their values to Utils.formatCurrency
 * with Common.CURRENCY_NGR. The helpers compute nothing when values are set, so they always
 * reflect the latest setter calls.
 */
package com.altefen.bean;

import com.altefen.tools.Common;
import com.altefen.tools.Utils;

public class TransactionHistoryBean {
	private String UserName;
	private String TransactionDate;
	private String EntryType;
	/**
	 * Boxed Double, so it is null until setAmount is called, unlike the primitive double in
	 * TransactionHistoryInfo.
	 */
	private Double Amount;
	private String TransactionType;
	private Double Balance;
	private String RefNumber;
	private String Comments;
	private String ValueDate;
	private int ObjectID;

	
 
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getTransactionDate() {
		return TransactionDate;
	}
	
	/**
	 * The pattern asks for an abbreviated weekday, full month name, two-digit day and four-digit
	 * year; how the stored string is parsed is left to Utils.
	 */
	public String getFormattedDate() {
		return Utils.FormatDateTime(getTransactionDate(), "EEE, MMMM dd, yyyy");
	}
	
	public void setTransactionDate(String transactionDate) {
		TransactionDate = transactionDate;
	}
	public String getEntryType() {
		return EntryType;
	}
	public void setEntryType(String entryType) {
		EntryType = entryType;
	}
	public Double getAmount() {
		return Amount;
	}
	public void setAmount(Double amount) {
		Amount = amount;
	}
	
	public String getAmountString(){
		return Utils.formatCurrency(getAmount(), Common.CURRENCY_NGR);
	}
	
	public String getBalanceString(){
		return Utils.formatCurrency(getBalance(), Common.CURRENCY_NGR);
	}
	
	public Double getBalance() {
		return Balance;
	}
	public void setBalance(Double balance) {
		Balance = balance;
	}
	
	public String getTransactionType() {
		return TransactionType;
	}
	public void setTransactionType(String transactionType) {
		TransactionType = transactionType;
	}
	public String getRefNumber() {
		return RefNumber;
	}
	public void setRefNumber(String refNumber) {
		RefNumber = refNumber;
	}
	public String getComments() {
		return Comments;
	}
	public void setComments(String comments) {
		Comments = comments;
	}
	public String getValueDate() {
		return ValueDate;
	}
	public void setValueDate(String valueDate) {
		ValueDate = valueDate;
	}
	public int getObjectID() {
		return ObjectID;
	}
	public void setObjectID(int objectID) {
		ObjectID = objectID;
	}
	
	
}
