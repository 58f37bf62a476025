/*
 * Holds the response code, transaction reference and description from a transfer reply, and
 * decides success from the response code alone.
 */
package com.altefen.bean;

import com.altefen.tools.Utils;

public class MagtiponFTResponse {
	private String ResponseCode;
	private String TransactionRef;
	private String ResponseDescription;

	public void setResponseCode(String responseCode) {
		this.ResponseCode = responseCode;
	}

	public String getResponseCode() {
		return ResponseCode;
	}

	public void setTransactionRef(String transactionRef) {
		this.TransactionRef = transactionRef;
	}

	public String getTransactionRef() {
		return TransactionRef;
	}

	public void setResponseDescription(String responseDescription) {
		this.ResponseDescription = responseDescription;
	}

	public String getResponseDescription() {
		return ResponseDescription;
	}

	/**
	 * An empty or missing code, as judged by Utils.isNullOrEmpty, gives false. Otherwise the
	 * result is true only for "90000" or "50002", ignoring case. For example, "50002" gives true
	 * and "00" gives false.
	 */
	public boolean isStatus() {
		if(Utils.isNullOrEmpty(ResponseCode)){
			return false;
		}else{
			return ResponseCode.equalsIgnoreCase("90000") || ResponseCode.equalsIgnoreCase("50002");			
		}
	}
}
