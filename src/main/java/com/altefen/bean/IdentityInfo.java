/*
 * Links an identity number and an int identityID to an IdentityType.
 */
package com.altefen.bean;

public class IdentityInfo {
	/**
	 * The capital D carries into the accessors, getIDnumber and setIDnumber.
	 */
	private String IDnumber;

	public String getIDnumber() {
		return IDnumber;
	}

	public void setIDnumber(String idNumber) {
		IDnumber = idNumber;
	}

	private IdentityType identityType;

	public IdentityType getIdentityType() {
		return identityType;
	}

	public void setIdentityType(IdentityType identityType) {
		this.identityType = identityType;
	}

	private int identityID;

	public int getIdentityID() {
		return identityID;
	}

	public void setIdentityID(int identityID) {
		this.identityID = identityID;
	}

	/**
	 * Prints IDnumber and identityID only; the nested identityType is left out, as in "IDnumber =
	 * A123, identityID = 7".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("IDnumber = ").append(IDnumber);
		builder.append(", identityID = ").append(identityID);
		return builder.toString();
	}
}
