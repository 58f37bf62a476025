/*
 * Holds one validity flag. Its reader is IsValid, with a capital I, rather than isValid.
 */
package com.altefen.bean;

public class PINValidationResponse {
	private boolean Valid;

	public boolean IsValid() {
		return Valid;
	}

	public void setValid(boolean valid) {
		this.Valid = valid;
	}

}
