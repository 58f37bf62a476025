/*
 * The details of a finished transaction that a receipt screen shows. The constructor sets every
 * detail once, and all of them are then read-only through getters. The logo is the only value that
 * can change afterwards, and it starts out null. The bean is Serializable, so it can be passed to
 * the receipt screen as an Intent extra.
 */
package com.altefen.bean;

import android.graphics.drawable.Drawable;

import com.altefen.bean.Enum.TransactionReceiptType;

import java.io.Serializable;
import java.util.Date;

public class TransactionReceiptBean implements Serializable {
	/**
	 * The constructor stores the caller's Date object without copying it, so later changes to that
	 * Date show in the receipt.
	 */
	private Date transactionDate;
	/**
	 * A double, so the amount carries binary floating-point rounding, e.g. 0.1 + 0.2 is stored as
	 * 0.30000000000000004.
	 */
	private double amount;
	private String sourceAccountNumber;
	private String sourceAccountName;
	private String beneficiaryAccountNumber;
	private String beneficiaryAccountName;
	private String beneficiaryBank;
	private String narration;
	private String customerCareEmail;
	private String customerCarePhone;
	private String senderBankName;
	private TransactionReceiptType transactionReceiptType;
	// a Drawable is not Serializable: the viewer sets it again after the extra is read
	private transient Drawable logo;

	/**
	 * Sets every field except logo, which stays null until setLogo is called.
	 */
	public TransactionReceiptBean(Date transactionDate, double amount, String sourceAccountNumber, String sourceAccountName,
								  String beneficiaryAccountNumber, String beneficiaryAccountName, String beneficiaryBank,
								  String narration, String customerCareEmail, String customerCarePhone, String senderBankName,
								  TransactionReceiptType transactionReceiptType) {
		this.transactionDate = transactionDate;
		this.amount = amount;
		this.sourceAccountNumber = sourceAccountNumber;
		this.sourceAccountName = sourceAccountName;
		this.beneficiaryAccountNumber = beneficiaryAccountNumber;
		this.beneficiaryAccountName = beneficiaryAccountName;
		this.beneficiaryBank = beneficiaryBank;
		this.narration = narration;
		this.customerCareEmail = customerCareEmail;
		this.customerCarePhone = customerCarePhone;
		this.senderBankName = senderBankName;
		this.transactionReceiptType = transactionReceiptType;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public double getAmount() {
		return amount;
	}

	public String getSourceAccountNumber() {
		return sourceAccountNumber;
	}

	public String getSourceAccountName() {
		return sourceAccountName;
	}

	public String getBeneficiaryAccountNumber() {
		return beneficiaryAccountNumber;
	}

	public String getBeneficiaryAccountName() {
		return beneficiaryAccountName;
	}

	public String getBeneficiaryBank() {
		return beneficiaryBank;
	}

	public String getNarration() {
		return narration;
	}

	public String getCustomerCareEmail() {
		return customerCareEmail;
	}

	public String getCustomerCarePhone() {
		return customerCarePhone;
	}

	public String getSenderBankName() {
		return senderBankName;
	}

	public TransactionReceiptType getTransactionReceiptType() {
		return transactionReceiptType;
	}

	public Drawable getLogo() {
		return logo;
	}

	public void setLogo(Drawable logo) {
		this.logo = logo;
	}
}
