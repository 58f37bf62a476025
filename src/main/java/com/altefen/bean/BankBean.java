/*
 * A bank: the NameValuePair fields plus its sort code.
 */
package com.altefen.bean;

public class BankBean extends NameValuePair {
	private String SortCode;

	public String getSortCode() {
		return SortCode;
	}

	public void setSortCode(String sortCode) {
		SortCode = sortCode;
	}
}
