/*
 * Groups everything known about an account owner: home branch, identity and person details,
 * account-number lists, references, contact data, corporate info, customer ID and comments. Only
 * getters and setters are provided, with no checks or derived values, and toString concatenates
 * every field.
 */
package com.altefen.bean;

public class AccountOwners {
	
	/**
	 * The field shares its name with its type, so inside this class HomeBranch in an expression
	 * means the field.
	 */
	private HomeBranch HomeBranch;
	private IdentityInfo identityInfo ;	
	/**
	 * Accounts and ACCOUNTS are two separate arrays with separate accessors; setting one leaves
	 * the other unchanged.
	 */
	private String[] Accounts;
	private String [] OtherBankAccounts;
	private String customerSince;
	private String IdNumber;
	private String Name;
	/**
	 * Independent of Accounts, despite the similar name.
	 */
	private String[] ACCOUNTS;
	private String Email;
	private String[] References ;
	private String CorpInfo;
	private int customerID;
	private PersonInfo PersonInfo;
	private String comments;

	
	
	
	public HomeBranch getHomeBranch() {
		return HomeBranch;
	}
	public void setHomeBranch(HomeBranch homeBranch) {
		HomeBranch = homeBranch;
	}
	public IdentityInfo getIdentityInfo() {
		return identityInfo;
	}
	public void setIdentityInfo(IdentityInfo identityInfo) {
		this.identityInfo = identityInfo;
	}
	public String[] getAccounts() {
		return Accounts;
	}
	public void setAccounts(String[] Accounts) {
		this.Accounts = Accounts;
	}
	public String[] getOtherBankAccounts() {
		return OtherBankAccounts;
	}
	public void setOtherBankAccounts(String[] otherBankAccounts) {
		OtherBankAccounts = otherBankAccounts;
	}
	public String getCustomerSince() {
		return customerSince;
	}
	public void setCustomerSince(String customerSince) {
		this.customerSince = customerSince;
	}
	public String getIdNumber() {
		return IdNumber;
	}
	public void setIdNumber(String idNumber) {
		IdNumber = idNumber;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String[] getACCOUNTS() {
		return ACCOUNTS;
	}
	public void setACCOUNTS(String[] aCCOUNTS) {
		ACCOUNTS = aCCOUNTS;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		Email = email;
	}
	public String[] getReferences() {
		return References;
	}
	public void setReferences(String[] references) {
		References = references;
	}
	public String getCorpInfo() {
		return CorpInfo;
	}
	public void setCorpInfo(String corpInfo) {
		CorpInfo = corpInfo;
	}
	
	

	public int getCustomerID() {
		return customerID;
	}
	public void setCustomerID(int customerID) {
		this.customerID = customerID;
	}
	public PersonInfo getPersonInfo() {
		return PersonInfo;
	}
	public void setPersonInfo(PersonInfo personInfo) {
		PersonInfo = personInfo;
	}
	
	
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	
	@Override
	public String toString() {
		// Arrays here print with Object's default toString, giving a type and hash rather than
		// their elements.
		return "HomeBranch = "+HomeBranch+", identityInfo = "+identityInfo+", Accounts = "+Accounts+", OtherBankAccounts = "+OtherBankAccounts+", customerSince = "+customerSince+", IdNumber = "+IdNumber+", Name = "+Name+", ACCOUNTS = "+ACCOUNTS+", Email = "+Email+", References = "+References+", CorpInfo = "+CorpInfo+", customerID = "+customerID+", PersonInfo = "+PersonInfo+", comments = "+comments+"]";
	}
	
	
	

}
