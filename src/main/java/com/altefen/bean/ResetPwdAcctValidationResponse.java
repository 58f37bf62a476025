/*
 * Carries the result of an account check for a password reset: the customer id, the account number
 * and a secret question and answer.
 */
package com.altefen.bean;

public class ResetPwdAcctValidationResponse {

	private int CustomerId;
	private String AccountNumber;
	private String SecretQuestion;
	/**
	 * The answer is kept as the plain string that was set, and the getter returns it unchanged.
	 */
	private String SecretAnswer;
	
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

	public String getSecretQuestion() {
		return SecretQuestion;
	}

	public void setSecretQuestion(String secretQuestion) {
		SecretQuestion = secretQuestion;
	}

	public String getSecretAnswer() {
		return SecretAnswer;
	}

	public void setSecretAnswer(String secretAnswer) {
		SecretAnswer = secretAnswer;
	}

}
