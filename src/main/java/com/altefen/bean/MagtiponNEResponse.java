/*
 * Holds the response code, description and account name from an enquiry reply, and decides success
 * from the response code.
 */
package com.altefen.bean;

import com.altefen.tools.Utils;

public class MagtiponNEResponse {

	private String ResponseCode;
	private String ResponseDescription;
	private String AccountName;

	public void setResponseCode(String responseCode) {
		this.ResponseCode = responseCode;
	}

	public String getResponseCode() {
		return ResponseCode;
	}

	public void setAccountName(String accountName) {
		this.AccountName = accountName;
	}

	public String getAccountName() {
		return AccountName;
	}
	
	public void setResponseDescription(String responseDescription) {
		this.ResponseDescription = responseDescription;
	}

	public String getResponseDescription() {
		return ResponseDescription;
	}
	
	/**
	 * Accepts only "90000", ignoring case. Unlike the transfer and query response classes, "50002"
	 * counts as false here. An empty code, as judged by Utils.isNullOrEmpty, also gives false.
	 */
	public boolean isStatus() {
		if(Utils.isNullOrEmpty(ResponseCode)){
			return false;
		}else{
			return ResponseCode.equalsIgnoreCase("90000");			
		}
	}
}
