/*
 * Wraps one status message string from a transfer reply.
 */
package com.altefen.bean;

public class NibssFundTransferResponse {
	private String StatusMessage;

	public String getStatusMessage() {
		return StatusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		StatusMessage = statusMessage;
	}

}
