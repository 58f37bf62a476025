/*
 * Describes one offering by id, name, loan flag, warning types and a disabled flag. Each value has
 * a plain getter and setter.
 */
package com.altefen.bean;

public class LightWeightOffering {
	private String OfferingName;
	private boolean IsLoan;
	private String[] WarningTypes;
	private int OfferingId;
	private boolean disabled;
	
	public String getOfferingName() {
		return OfferingName;
	}
	public void setOfferingName(String offeringName) {
		OfferingName = offeringName;
	}
	public boolean getIsLoan() {
		return IsLoan;
	}
	public void setIsLoan(boolean isLoan) {
		IsLoan = isLoan;
	}
	/**
	 * Returns the stored array itself, not a copy. Changing an element through the result changes
	 * this object too.
	 */
	public String[] getWarningTypes() {
		return WarningTypes;
	}
	public void setWarningTypes(String[] warningTypes) {
		WarningTypes = warningTypes;
	}
	public int getOfferingId() {
		return OfferingId;
	}
	
	public void setOfferingId(int offeringId) {
		OfferingId = offeringId;
	}
	@Override
	public String toString()
	{
		// The WarningTypes array is joined as an object reference, so its elements do not appear
		// in the text. The disabled flag is not part of the string.
		return "OfferingName = "+OfferingName+", IsLoan = "+IsLoan+", WarningTypes = "+WarningTypes+", OfferingId = "+OfferingId+"";
	}
	public boolean isDisabled() {
		return disabled;
	}
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

}
