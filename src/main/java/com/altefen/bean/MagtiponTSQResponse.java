/*
 * Holds the response code and error message from a status-query reply, and decides success from
 * the code.
 */
package com.altefen.bean;

import com.altefen.tools.Utils;

public class MagtiponTSQResponse {
	private String ResponseCode;
	private String ErrorMessage;

	public void setResponseCode(String responseCode) {
		this.ResponseCode = responseCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.ErrorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public String getResponseCode() {
		return ResponseCode;
	}

	/**
	 * Same rule as the transfer response: true for "90000" or "50002", ignoring case, and false
	 * for an empty code. The error message plays no part in the result.
	 */
	public boolean isStatus() {
		if(Utils.isNullOrEmpty(ResponseCode)){
			return false;
		}else{
			return ResponseCode.equalsIgnoreCase("90000") || ResponseCode.equalsIgnoreCase("50002");			
		}
	}

}
