/*
 * Pairs an account status name with its numeric ID; the ID accessors are spelled getstatusID and
 * setstatusID.
 */
package com.altefen.bean;

public class AccountStatus {

	private String statusName;
	private int statusID;
	public String getStatusName() {
		return statusName;
	}
	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
	public int getstatusID() {
		return statusID;
	}
	public void setstatusID(int statusID) {
		this.statusID = statusID;
	}
	

}
