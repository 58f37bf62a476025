/*
 * Holds renting settings: a monthly rent, an int RentalPaymentDuration, a WithoutRentalDiscount
 * value and a string SettingId. It has plain accessors plus a toString that lists all four fields
 * for logging.
 */
package com.altefen.bean.nyenwezi;

public class NyenweziSettings {

	private double MonthlyRent;
	private int RentalPaymentDuration;
	private double WithoutRentalDiscount;
	private String SettingId;
	public double getMonthlyRent() {
		return MonthlyRent;
	}
	public void setMonthlyRent(double monthlyRent) {
		MonthlyRent = monthlyRent;
	}
	public int getRentalPaymentDuration() {
		return RentalPaymentDuration;
	}
	public void setRentalPaymentDuration(int rentalPaymentDuration) {
		RentalPaymentDuration = rentalPaymentDuration;
	}
	public double getWithoutRentalDiscount() {
		return WithoutRentalDiscount;
	}
	public void setWithoutRentalDiscount(double withoutRentalDiscount) {
		WithoutRentalDiscount = withoutRentalDiscount;
	}
	public String getSettingId() {
		return SettingId;
	}
	public void setSettingId(String settingId) {
		SettingId = settingId;
	}
	/**
	 * A null SettingId prints as null, and unset doubles print as 0.0.
	 */
	@Override
	public String toString() {
		return "[MonthlyRent = " + MonthlyRent + ", RentalPaymentDuration = " + RentalPaymentDuration
				+ ", WithoutRentalDiscount = " + WithoutRentalDiscount + ", SettingId = " + SettingId + "]";
	}
	
	
}
