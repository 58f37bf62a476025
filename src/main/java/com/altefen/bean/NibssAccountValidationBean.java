package com.altefen.bean;

public class NibssAccountValidationBean {

	/**
	 * Fields are package-private, so other classes in com.altefen.bean can read and write them
	 * without the setters.
	 */
	String Name;
	String KYCLevel;
	String BVN;
	String NameEnquiryRef;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getKYCLevel() {
		return KYCLevel;
	}

	public void setKYCLevel(String kycLevel) {
		this.KYCLevel = kycLevel;
	}

	public String getBVN() {
		return BVN;
	}

	public void setBVN(String bvn) {
		this.BVN = bvn;
	}

	public String getNameEnquiryRef() {
		return NameEnquiryRef;
	}

	public void setNameEnquiryRef(String nameEnquiryRef) {
		this.NameEnquiryRef = nameEnquiryRef;
	}

}
