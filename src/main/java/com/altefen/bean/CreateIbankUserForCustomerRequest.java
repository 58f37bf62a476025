package com.altefen.bean;

/**
 * Request carrying Username, CustomerId, Password, the PIN and the temporary-password flag.
 * CustomerId is a String here, while Customer holds customerID as an int.
 */
public class CreateIbankUserForCustomerRequest {
	private String Username;
	private String CustomerId;

	public String getUsername() {
		return Username;
	}

	public void setUsername(String username) {
		Username = username;
	}

	public String getCustomerId() {
		return CustomerId;
	}

	public void setCustomerId(String customerId) {
		CustomerId = customerId;
	}

	private String Password;

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	/**
	 * The customer's transaction PIN; left out of the request when null.
	 */
	private String PinNumber;

	public void setPinNumber(String pinNumber) {
		PinNumber = pinNumber;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("Username = ").append(Username);
		builder.append(", CustomerId = ").append(CustomerId);
		builder.append(", Password = ").append(Password);
		builder.append("]");
		return builder.toString();
	}
	/**
	 * Reads as false unless setTemporaryPassword is called.
	 */
	private boolean IsTemporaryPassword;
	public boolean isTemporaryPassword(){
		return IsTemporaryPassword;
	}
	public void setTemporaryPassword(boolean temporaryPassword){
		IsTemporaryPassword = temporaryPassword;
	}
}
