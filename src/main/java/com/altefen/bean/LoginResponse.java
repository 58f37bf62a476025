/*
 * Holds a login result: the session id, the person and customer ids, the user's name, the roles
 * and whether the password is temporary.
 */
package com.altefen.bean;

public class LoginResponse
{
	/**
	 * A primitive boolean, so it reads false until set. The getter uses the prefix "getIs" rather
	 * than "is".
	 */
	private boolean IsTemporaryPassword;
	private int PersonId;
	private String Username;
	private String FirstName;
	/**
	 * The getter returns this array itself, not a copy. It is null until setRoles is called.
	 */
	private Role [] Roles;
	private int CustomerId;
	private String LastName;
	private String SessionId;
	public boolean getIsTemporaryPassword() {
		return IsTemporaryPassword;
	}
	public void setIsTemporaryPassword(boolean isTemporaryPassword) {
		this.IsTemporaryPassword = isTemporaryPassword;
	}
	public int getPersonId() {
		return PersonId;
	}
	public void setPersonId(int personId) {
		PersonId = personId;
	}
	public String getUsername() {
		return Username;
	}
	public void setUsername(String username) {
		Username = username;
	}
	public String getFirstName() {
		return FirstName;
	}
	public void setFirstName(String firstName) {
		this.FirstName = firstName;
	}
	public Role[] getRoles() {
		return Roles;
	}
	public void setRoles(Role[] roles) {
		this.Roles = roles;
	}
	public int getCustomerId() {
		return CustomerId;
	}
	public void setCustomerId(int customerId) {
		this.CustomerId = customerId;
	}
	public String getLastName() {
		return LastName;
	}
	public void setLastName(String lastName) {
		this.LastName = lastName;
	}
	public String getSessionId() {
		return SessionId;
	}
	public void setSessionId(String sessionId) {
		SessionId = sessionId;
	}
	@Override
	public String toString() {
		// The roles array is joined by reference, so its entries are not listed. The session id is
		// included in the output as stored.
		return "[IsTemporaryPassword = "+IsTemporaryPassword+", PersonId = "+PersonId+", Username = "+Username+", FirstName = "+FirstName+", Roles = "+Roles+", CustomerId = "+CustomerId+", LastName = "+LastName+", SessionId = "+SessionId+"]";
	}

}
