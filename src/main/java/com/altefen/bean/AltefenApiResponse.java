/*
 * Holds one reply's payload, error details and response code, and works out success from the code
 * and error text.
 */
package com.altefen.bean;

import com.altefen.tools.Utils;

public class AltefenApiResponse {
	private String payload;
	private String errorDetails;
	private String responseCode;
	private boolean status;

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String getErrorDetails() {
		return errorDetails;
	}

	public void setErrorDetails(String errorDetails) {
		this.errorDetails = errorDetails;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseCode() {
		return responseCode;
	}

	/**
	 * Returns true only when the response code equals "0", ignoring case, and Utils.isNullOrEmpty
	 * reports the error details as empty. For example, code "0" with error details "timeout" gives
	 * false, and so does code "1" with no error details.
	 */
	public boolean isStatus() {
		return responseCode.equalsIgnoreCase("0") && Utils.isNullOrEmpty(errorDetails);
	}
}
