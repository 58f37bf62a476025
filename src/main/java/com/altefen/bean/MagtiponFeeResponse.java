/*
 * The reply of a Magtipon fee query: a status flag, a description, the fee and the income, each as
 * a double. The getters and setters read and write the fields without any checks.
 */
package com.altefen.bean;

public class MagtiponFeeResponse {

	private boolean Status;
	private String ResponseDescription;
	private double Fee;
	private double Income;

	public boolean isStatus() {
		return Status;
	}

	public void setStatus(boolean status) {
		this.Status = status;
	}

	public String getResponseDescription() {
		return ResponseDescription;
	}

	public void setResponseDescription(String responseDescription) {
		this.ResponseDescription = responseDescription;
	}

	public double getFee() {
		return Fee;
	}

	public void setFee(double fee) {
		this.Fee = fee;
	}

	public double getIncome() {
		return Income;
	}

	public void setIncome(double income) {
		this.Income = income;
	}
}
