/*
 * Holds one individual customer's personal, contact, address, employment and family details, plus
 * a specimen string and an id number. It has 28 properties, each with a getter and setter that
 * return or store the value unchanged. Three properties are ints that default to 0: the customer
 * id, the home branch and the state id. The rest are strings that default to null. It has no
 * toString of its own, so printing it gives the default class-name-and-hash form rather than the
 * field values.
 */
package com.altefen.bean;

public class LightWeightIndividualCustomerInfo {

	/**
	 * Capitalised field names are assigned by bare name in the setters. This works only while the
	 * lower-case parameter names keep them from being shadowed.
	 */
	private int CustomerId;
	private String Street;
	private String City;
	private String EmailAddress;
	/**
	 * Dates are plain strings, stored and returned exactly as supplied, with no parsing or format
	 * check.
	 */
	private String DateOfBirth;
	private String AddressOfCurrentEmployer;
	private String MiddleName;
	private String MotherMaidenName;
	private String NameOfSpouse;
	/**
	 * An int here, while LightWeightCustomer keeps the home branch as a String. Moving a value
	 * between the two classes needs a conversion.
	 */
	private int HomeBranch;
	private String LastName;
	private String Salutation;
	private String Occupation;
	private String NameOfNextOfKin;
	private int StateID;
	private String Relationship;
	private String WorkTelephone;
	private String NameOfCurrentEmployer;
	private String HomeTelephone;
	private String Comments;
	private String Gender;
	private String CustomerSince;
	private String ZipCode;
	private String MobileTelephone;
	private String PoBox;
	private String FirstName;
	/**
	 * Kept as plain text. The class neither encodes nor decodes it, so whatever string the caller
	 * sets is what the getter returns.
	 */
	private String SpecimenBase64String;
	private String IdNumber;

	/**
	 * All the getters come first, followed by all the setters. A new property needs an entry in
	 * each group.
	 */
	public int getCustomerId() {
		return CustomerId;
	}

	public String getSalutation() {
		return Salutation;
	}

	public String getFirstName() {
		return FirstName;
	}

	public String getMiddleName() {
		return MiddleName;
	}

	public String getLastName() {
		return LastName;
	}

	public String getMotherMaidenName() {
		return MotherMaidenName;
	}

	public String getDateOfBirth() {
		return DateOfBirth;
	}

	public String getOccupation() {
		return Occupation;
	}

	public String getHomeTelephone() {
		return HomeTelephone;
	}

	public String getMobileTelephone() {
		return MobileTelephone;
	}

	public String getWorkTelephone() {
		return WorkTelephone;
	}

	public String getGender() {
		return Gender;
	}

	public String getNameOfSpouse() {
		return NameOfSpouse;
	}

	public String getNameOfNextOfKin() {
		return NameOfNextOfKin;
	}

	public String getEmailAddress() {
		return EmailAddress;
	}

	public String getNameOfCurrentEmployer() {
		return NameOfCurrentEmployer;
	}

	public String getAddressOfCurrentEmployer() {
		return AddressOfCurrentEmployer;
	}

	public String getRelationship() {
		return Relationship;
	}

	public String getPoBox() {
		return PoBox;
	}

	public String getStreet() {
		return Street;
	}

	public String getCity() {
		return City;
	}

	public int getStateID() {
		return StateID;
	}

	public String getZipCode() {
		return ZipCode;
	}

	public String getCustomerSince() {
		return CustomerSince;
	}

	public String getComments() {
		return Comments;
	}

	public int getHomeBranch() {
		return HomeBranch;
	}

	public String getIdNumber() {
		return IdNumber;
	}

	public String getSpecimenBase64String() {
		return SpecimenBase64String;
	}

	public void setCustomerId(int customerId) {
		CustomerId = customerId;
	}

	public void setSalutation(String salutation) {
		Salutation = salutation;
	}

	public void setFirstName(String firstName) {
		FirstName = firstName;
	}

	public void setMiddleName(String middleName) {
		MiddleName = middleName;
	}

	public void setLastName(String lastName) {
		LastName = lastName;
	}

	public void setMotherMaidenName(String motherMaidenName) {
		MotherMaidenName = motherMaidenName;
	}

	public void setDateOfBirth(String dateOfBirth) {
		DateOfBirth = dateOfBirth;
	}

	public void setOccupation(String occupation) {
		Occupation = occupation;
	}

	public void setHomeTelephone(String homeTelephone) {
		HomeTelephone = homeTelephone;
	}

	public void setMobileTelephone(String mobileTelephone) {
		MobileTelephone = mobileTelephone;
	}

	public void setWorkTelephone(String workTelephone) {
		WorkTelephone = workTelephone;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	public void setNameOfSpouse(String nameOfSpouse) {
		NameOfSpouse = nameOfSpouse;
	}

	public void setNameOfNextOfKin(String nameOfNextOfKin) {
		NameOfNextOfKin = nameOfNextOfKin;
	}

	public void setEmailAddress(String emailAddress) {
		EmailAddress = emailAddress;
	}

	public void setNameOfCurrentEmployer(String nameOfCurrentEmployer) {
		NameOfCurrentEmployer = nameOfCurrentEmployer;
	}

	public void setAddressOfCurrentEmployer(String addressOfCurrentEmployer) {
		AddressOfCurrentEmployer = addressOfCurrentEmployer;
	}

	public void setRelationship(String relationship) {
		Relationship = relationship;
	}

	public void setPoBox(String poBox) {
		PoBox = poBox;
	}

	public void setStreet(String street) {
		Street = street;
	}

	public void setCity(String city) {
		City = city;
	}

	public void setStateID(int stateID) {
		StateID = stateID;
	}

	public void setZipCode(String zipCode) {
		ZipCode = zipCode;
	}

	public void setCustomerSince(String customerSince) {
		CustomerSince = customerSince;
	}

	public void setComments(String comments) {
		Comments = comments;
	}

	/**
	 * Takes an int, matching the field, unlike the String setter of the same name in
	 * LightWeightCustomer.
	 */
	public void setHomeBranch(int homeBranch) {
		HomeBranch = homeBranch;
	}

	public void setIdNumber(String idNumber) {
		IdNumber = idNumber;
	}

	public void setSpecimenBase64String(String specimenBase64String) {
		SpecimenBase64String = specimenBase64String;
	}

}
