/*
 * Describes one feature: a $type tag, name, ID, description, FeatureType, minimum balance and
 * opening deposit, a below-zero flag, PRODUCT and ACCOUNT string arrays, and a phone number with
 * an alert flag. All members are plain accessors except toString, which prints only some of them.
 */
package com.altefen.bean;

public class Feature {
	/**
	 * $ is a legal character in Java identifiers, so the field and its accessors set$type and
	 * get$type keep the name as written.
	 */
	private String $type;

	public void set$type(String type) {
		$type = type;
	}

	public String get$type() {
		return $type;
	}

	private String phoneNumber;

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * Getter and setter differ in case here (setPhoneNumber but getphoneNumber), and the alert
	 * accessors are setalertEnabled and getalertEnabled.
	 */
	public String getphoneNumber() {
		return phoneNumber;
	}

	private boolean alertEnabled;

	public void setalertEnabled(boolean alertEnabled) {
		this.alertEnabled = alertEnabled;
	}

	public boolean getalertEnabled() {
		return alertEnabled;
	}

	/**
	 * The arrays are stored and returned as the same references passed in, so a later change to a
	 * caller's array shows through this object.
	 */
	private String[] PRODUCT;

	public String[] getPRODUCT() {
		return PRODUCT;
	}

	public void setPRODUCT(String[] product) {
		PRODUCT = product;
	}

	private String[] ACCOUNT;

	public String[] getACCOUNT() {
		return ACCOUNT;
	}

	public void setACCOUNT(String[] account) {
		ACCOUNT = account;
	}

	private double minBalance;

	public double getMinBalance() {
		return minBalance;
	}

	public void setMinBalance(double minBalance) {
		this.minBalance = minBalance;
	}

	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	private boolean runBelowZero;

	public boolean getRunBelowZero() {
		return runBelowZero;
	}

	public void setRunBelowZero(boolean runBelowZero) {
		this.runBelowZero = runBelowZero;
	}

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private FeatureType featureType;

	public FeatureType getFeatureType() {
		return featureType;
	}

	public void setFeatureType(FeatureType featureType) {
		this.featureType = featureType;
	}

	private String featureID;

	public String getFeatureID() {
		return featureID;
	}

	public void setFeatureID(String featureID) {
		this.featureID = featureID;
	}

	private double minOpeningDeposit;

	public double getMinOpeningDeposit() {
		return minOpeningDeposit;
	}

	public void setMinOpeningDeposit(double minOpeningDeposit) {
		this.minOpeningDeposit = minOpeningDeposit;
	}

	/**
	 * Leaves out $type, phoneNumber and alertEnabled. The two arrays are appended through their
	 * own toString, which prints the array type and a hash code, not the elements.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PRODUCT = ").append(PRODUCT);
		builder.append(", ACCOUNT = ").append(ACCOUNT);
		builder.append(", minBalance = ").append(minBalance);
		builder.append(", description = ").append(description);
		builder.append(", runBelowZero = ").append(runBelowZero);
		builder.append(", name = ").append(name);
		builder.append(", featureType = ").append(featureType);
		builder.append(", featureID = ").append(featureID);
		builder.append(", minOpeningDeposit = ").append(minOpeningDeposit);

		return builder.toString();
	}
}
