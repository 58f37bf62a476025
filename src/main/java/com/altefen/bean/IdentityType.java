/*
 * Names one identity type by an int ID and a text name, with a toString of both.
 */
package com.altefen.bean;

public class IdentityType {
	private int identityTypeID;

	public int getIdentityTypeID() {
		return identityTypeID;
	}

	public void setIdentityTypeID(int identityTypeID) {
		this.identityTypeID = identityTypeID;
	}

	private String identityTypeName;

	public String getIdentityTypeName() {
		return identityTypeName;
	}

	public void setIdentityTypeName(String identityTypeName) {
		this.identityTypeName = identityTypeName;
	}

	/**
	 * An unset instance prints "identityTypeID = 0, identityTypeName = null", since the int
	 * defaults to 0 and the string to null.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("identityTypeID = ").append(identityTypeID);
		builder.append(", identityTypeName = ").append(identityTypeName);
		return builder.toString();
	}
}
