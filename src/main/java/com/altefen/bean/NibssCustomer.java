/*
 * Holds a customer id, an account number, a PIN string and a temporary-PIN flag.
 */
package com.altefen.bean;

public class NibssCustomer {

	private int CustomerId;
	private String AccountNumber;
	/**
	 * The PIN is held as a plain String and returned unchanged by its getter.
	 */
	private String PinNumber;
	private boolean IsTemporaryPin;
	
	public int getCustomerId() {
		return CustomerId;
	}

	public void setCustomerId(int customerId) {
		CustomerId = customerId;
	}

	public String getAccountNumber() {
		return AccountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		AccountNumber = accountNumber;
	}

	public String getPinNumber() {
		return PinNumber;
	}

	public void setPinNumber(String pinNumber) {
		PinNumber = pinNumber;
	}

	/**
	 * The accessors are named isTemporaryPin and setTemporaryPin, so bean tools see the property
	 * as "temporaryPin", not "IsTemporaryPin".
	 */
	public boolean isTemporaryPin() {
		return IsTemporaryPin;
	}

	public void setTemporaryPin(boolean isTemporaryPin) {
		IsTemporaryPin = isTemporaryPin;
	}

}
