/*
 * Carries one customer's identity, contact, address, employment and family details as plain
 * mutable properties. Each getter and setter returns or stores its value unchanged, with no
 * validation, trimming or formatting. The customer id and state id are ints and read as 0 until
 * set. The other 25 properties are strings and read as null until set. toString joins all 27
 * labelled values into a single line.
 */
package com.altefen.bean;

public class LightWeightCustomer {
	
	/**
	 * Field names start with a capital letter. The setters can still assign by bare name, as in
	 * Street = street, because each parameter is lower-case and does not shadow its field.
	 * Renaming a parameter to match its field would make the assignment write the parameter to
	 * itself.
	 */
	private String Street;
	/**
	 * An int, so an object whose id was never set reports 0 rather than null.
	 */
	private int CustomerId;
	private String City; 
	private String EmailAddress;
	/**
	 * Dates are kept as the strings the caller supplies. Nothing here parses them or checks their
	 * format, and the same holds for CustomerSince.
	 */
	private String DateOfBirth;
	private String Occupation;
	private String AddressOfCurrentEmployer;
	private String MiddleName;
	private String IdNumber;
	private String NameOfNextOfKin;
	private String MotherMaidenName;
	private String NameOfSpouse;
	/**
	 * The home branch is a String here, while LightWeightIndividualCustomerInfo stores it as an
	 * int. Copying between the two classes therefore needs an explicit conversion.
	 */
	private String HomeBranch;
	private String LastName;
	private String Salutation;
	private String Relationship;
	private String WorkTelephone; 
	private String NameOfCurrentEmployer;
	/**
	 * An int like CustomerId, so it defaults to 0 when never set.
	 */
	private int StateID;
	private String HomeTelephone;
	private String Comments;
	private String Gender; 
	private String CustomerSince;
	private String ZipCode;
	private String MobileTelephone;
	private String PoBox;
	private String FirstName;
	
	public String getHomeBranch() {
		return HomeBranch;
	}
	public void setHomeBranch(String homeBranch) {
		HomeBranch = homeBranch;
	}
	public String getStreet() {
		return Street;
	}
	public void setStreet(String street) {
		Street = street;
	}
	public String getIdNumber() {
		return IdNumber;
	}
	public void setIdNumber(String idNumber) {
		IdNumber = idNumber;
	}
	public String getWorkTelephone() {
		return WorkTelephone;
	}
	public void setWorkTelephone(String workTelephone) {
		WorkTelephone = workTelephone;
	}
	
	public String getLastName() {
		return LastName;
	}
	public void setLastName(String lastName) {
		LastName = lastName;
	}
	public String getPoBox() {
		return PoBox;
	}
	public void setPoBox(String poBox) {
		PoBox = poBox;
	}
	public String getAddressOfCurrentEmployer() {
		return AddressOfCurrentEmployer;
	}
	public void setAddressOfCurrentEmployer(String addressOfCurrentEmployer) {
		AddressOfCurrentEmployer = addressOfCurrentEmployer;
	}
	public String getHomeTelephone() {
		return HomeTelephone;
	}
	public void setHomeTelephone(String homeTelephone) {
		HomeTelephone = homeTelephone;
	}
	public String getMobileTelephone() {
		return MobileTelephone;
	}
	public void setMobileTelephone(String mobileTelephone) {
		MobileTelephone = mobileTelephone;
	}

	public int getCustomerId() {
		return CustomerId;
	}
	public void setCustomerId(int customerId) {
		CustomerId = customerId;
	}
	public String getOccupation() {
		return Occupation;
	}
	public void setOccupation(String occupation) {
		Occupation = occupation;
	}
	public String getEmailAddress() {
		return EmailAddress;
	}
	public void setEmailAddress(String emailAddress) {
		EmailAddress = emailAddress;
	}
	
	public String getNameOfCurrentEmployer() {
		return NameOfCurrentEmployer;
	}
	public void setNameOfCurrentEmployer(String nameOfCurrentEmployer) {
		NameOfCurrentEmployer = nameOfCurrentEmployer;
	}
	public String getFirstName() {
		return FirstName;
	}
	public void setFirstName(String firstName) {
		FirstName = firstName;
	}
	public String getComments() {
		return Comments;
	}
	public void setComments(String comments) {
		Comments = comments;
	}
	public String getCustomerSince() {
		return CustomerSince;
	}
	public void setCustomerSince(String customerSince) {
		CustomerSince = customerSince;
	}
	public String getSalutation() {
		return Salutation;
	}
	public void setSalutation(String salutation) {
		Salutation = salutation;
	}
	public String getZipCode() {
		return ZipCode;
	}
	public void setZipCode(String zipCode) {
		ZipCode = zipCode;
	}
	public String getCity() {
		return City;
	}
	public void setCity(String city) {
		City = city;
	}
	public String getDateOfBirth() {
		return DateOfBirth;
	}
	public void setDateOfBirth(String dateOfBirth) {
		DateOfBirth = dateOfBirth;
	}
	public String getNameOfSpouse() {
		return NameOfSpouse;
	}
	public void setNameOfSpouse(String nameOfSpouse) {
		NameOfSpouse = nameOfSpouse;
	}
	public String getMiddleName() {
		return MiddleName;
	}
	public void setMiddleName(String middleName) {
		MiddleName = middleName;
	}
	public int getStateID() {
		return StateID;
	}
	public void setStateID(int stateID) {
		StateID = stateID;
	}
	public String getGender() {
		return Gender;
	}
	public void setGender(String gender) {
		Gender = gender;
	}
	public String getRelationship() {
		return Relationship;
	}
	public void setRelationship(String relationship) {
		Relationship = relationship;
	}
	
	public String getMotherMaidenName() {
		return MotherMaidenName;
	}
	public void setMotherMaidenName(String motherMaidenName) {
		MotherMaidenName = motherMaidenName;
	}
	public String getNameOfNextOfKin() {
		return NameOfNextOfKin;
	}
	public void setNameOfNextOfKin(String nameOfNextOfKin) {
		NameOfNextOfKin = nameOfNextOfKin;
	}
	@Override
	public String toString()
	{
		// Labels follow their own order, not the field order. Unset strings print as "null" and
		// unset ints as 0, so a fresh object begins "HomeBranch = null, Street = null". Every one
		// of the 27 fields appears once.
		return "HomeBranch = "+HomeBranch+", Street = "+Street+", IdNumber = "+IdNumber+", WorkTelephone = "+WorkTelephone+", LastName = "+LastName+", PoBox = "+PoBox+", AddressOfCurrentEmployer = "+AddressOfCurrentEmployer+", HomeTelephone = "+HomeTelephone+", MobileTelephone = "+MobileTelephone+", CustomerId = "+CustomerId+", Occupation = "+Occupation+", EmailAddress = "+EmailAddress+", NameOfCurrentEmployer = "+NameOfCurrentEmployer+", FirstName = "+FirstName+", Comments = "+Comments+", CustomerSince = "+CustomerSince+", Salutation = "+Salutation+", ZipCode = "+ZipCode+", City = "+City
				+", DateOfBirth = "+DateOfBirth+", NameOfSpouse = "+NameOfSpouse+", MiddleName = "+MiddleName+", StateID = "+StateID+", Gender = "+Gender+", Relationship = "+Relationship+", MotherMaidenName = "+MotherMaidenName+", NameOfNextOfKin = "+NameOfNextOfKin;
	}
	

}
