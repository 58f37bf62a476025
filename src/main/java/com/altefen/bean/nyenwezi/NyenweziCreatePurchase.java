/*
 * Gathers the values for a purchase to be created: ids, wallet and product account numbers, amount
 * and discount, plot count and number, and renting choices. The full constructor fills every field
 * except PurchaseDate, which stays null until setPurchaseDate is called. The no-arg constructor
 * leaves all fields at Java defaults for filling through setters. Unlike NyenweziPurchase it is
 * not Parcelable and carries no description or total paid.
 */
package com.altefen.bean.nyenwezi;

public class NyenweziCreatePurchase {

	private int PurchaseId;
	private int ProductId;
	private String WalletAccountNumber;
	private String ProductAccountNumber;
	private double Amount;
	private double Discount;
	private int NumberofPlots;
	private String PurchaseDate;
	private boolean ApplyRenting;
	private double MonthlyRent;
	private String PlotNumber;
/**
 * Leaves the ints and doubles at 0, ApplyRenting false and every string null.
 */
public NyenweziCreatePurchase(){
	
}
	
	/**
	 * Takes ten of the eleven fields; PurchaseDate has no parameter, so a caller needing a date
	 * must set it afterwards.
	 */
	public NyenweziCreatePurchase(int purchaseId, int productId, String walletAccountNumber, String productAccountNumber,
			double amount, double discount, int numberofPlots, boolean applyRenting, double monthlyRent, String plotNumber) {
		super();
		PurchaseId = purchaseId;
		ProductId = productId;
		WalletAccountNumber = walletAccountNumber;
		ProductAccountNumber = productAccountNumber;
		Amount = amount;
		Discount = discount;
		NumberofPlots = numberofPlots;
		ApplyRenting = applyRenting;
		MonthlyRent = monthlyRent;
		PlotNumber = plotNumber;
	}

	public int getPurchaseId() {
		return PurchaseId;
	}
	public void setPurchaseId(int purchaseId) {
		PurchaseId = purchaseId;
	}
	public int getProductId() {
		return ProductId;
	}
	public void setProductId(int productId) {
		ProductId = productId;
	}
	public String getWalletAccountNumber() {
		return WalletAccountNumber;
	}
	public void setWalletAccountNumber(String walletAccountNumber) {
		WalletAccountNumber = walletAccountNumber;
	}
	public double getAmount() {
		return Amount;
	}
	public void setAmount(double amount) {
		Amount = amount;
	}
	public double getDiscount() {
		return Discount;
	}
	public void setDiscount(double discount) {
		Discount = discount;
	}
	public int getNumberofPlots() {
		return NumberofPlots;
	}
	public void setNumberofPlots(int numberofPlots) {
		NumberofPlots = numberofPlots;
	}
	public String getPurchaseDate() {
		return PurchaseDate;
	}
	public void setPurchaseDate(String purchaseDate) {
		PurchaseDate = purchaseDate;
	}
	public boolean isApplyRenting() {
		return ApplyRenting;
	}
	public void setApplyRenting(boolean applyRenting) {
		ApplyRenting = applyRenting;
	}
	public double getMonthlyRent() {
		return MonthlyRent;
	}
	public void setMonthlyRent(double monthlyRent) {
		MonthlyRent = monthlyRent;
	}
	public String getProductAccountNumber() {
		return ProductAccountNumber;
	}
	public void setProductAccountNumber(String productAccountNumber) {
		ProductAccountNumber = productAccountNumber;
	}

	public String getPlotNumber() {
		return PlotNumber;
	}

	public void setPlotNumber(String plotNumber) {
		PlotNumber = plotNumber;
	}
	
	
}
