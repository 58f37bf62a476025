/*
 * Represents a recorded purchase, adding ProductDescription and TotalPaid to the fields of
 * NyenweziCreatePurchase, and implements Parcelable for passing between Android components. The
 * Parcel constructor and writeToParcel handle all thirteen fields in one shared order. In that
 * order PlotNumber comes right after NumberofPlots rather than where it is declared, so any change
 * must edit both methods identically. CREATOR rebuilds instances through the protected Parcel
 * constructor.
 */
package com.altefen.bean.nyenwezi;

import android.os.Parcel;
import android.os.Parcelable;

public class NyenweziPurchase implements Parcelable {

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
	private String ProductDescription;
	private double TotalPaid;

	/**
	 * The framework finds this public static field by the name CREATOR; newArray returns an array
	 * whose slots are all null.
	 */
	public static final Creator<NyenweziPurchase> CREATOR = new Creator<NyenweziPurchase>() {
		@Override
		public NyenweziPurchase createFromParcel(Parcel in) {
			return new NyenweziPurchase(in);
		}

		@Override
		public NyenweziPurchase[] newArray(int size) {
			return new NyenweziPurchase[size];
		}
	};

	public NyenweziPurchase(){

	}

	/**
	 * Reads PurchaseId and ProductId, the two account strings, Amount and Discount, NumberofPlots,
	 * PlotNumber, PurchaseDate, the ApplyRenting byte, MonthlyRent, ProductDescription and
	 * TotalPaid, in that order.
	 */
	protected NyenweziPurchase(Parcel in) {
		PurchaseId = in.readInt();
		ProductId = in.readInt();
		WalletAccountNumber = in.readString();
		ProductAccountNumber = in.readString();
		Amount = in.readDouble();
		Discount = in.readDouble();
		NumberofPlots = in.readInt();
		PlotNumber = in.readString();
		PurchaseDate = in.readString();
		// Any nonzero byte reads as true; writeToParcel writes 1 or 0.
		ApplyRenting = in.readByte() != 0;
		MonthlyRent = in.readDouble();
		ProductDescription = in.readString();
		TotalPaid = in.readDouble();
	}

	public String getProductDescription() {
		return ProductDescription;
	}

	public void setProductDescription(String productDescription) {
		ProductDescription = productDescription;
	}

	public double getTotalPaid() {
		return TotalPaid;
	}

	public void setTotalPaid(double totalPaid) {
		TotalPaid = totalPaid;
	}

	/**
	 * Must match the Parcel constructor step for step: moving or adding a write here alone shifts
	 * every later read, e.g. swapping the PlotNumber and PurchaseDate writes would swap those two
	 * values after unparceling.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(PurchaseId);
		parcel.writeInt(ProductId);
		parcel.writeString(WalletAccountNumber);
		parcel.writeString(ProductAccountNumber);
		parcel.writeDouble(Amount);
		parcel.writeDouble(Discount);
		parcel.writeInt(NumberofPlots);
		parcel.writeString(PlotNumber);
		parcel.writeString(PurchaseDate);
		parcel.writeByte((byte) (ApplyRenting?1:0));
		parcel.writeDouble(MonthlyRent);
		parcel.writeString(ProductDescription);
		parcel.writeDouble(TotalPaid);
	}

	public int getProductId() {
		return ProductId;
	}
	public void setProductId(int productId) {
		ProductId = productId;
	}

	public int getPurchaseId() {
		return PurchaseId;
	}
	public void setPurchaseId(int purchaseId) {
		PurchaseId = purchaseId;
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
	public String getProductAccountNumber() {
		return ProductAccountNumber;
	}
	public void setProductAccountNumber(String productAccountNumber) {
		ProductAccountNumber = productAccountNumber;
	}
	public double getDiscount() {
		return Discount;
	}
	public void setDiscount(double discount) {
		Discount = discount;
	}
	public String getPurchaseDate() {
		return PurchaseDate;
	}
	public void setPurchaseDate(String purchaseDate) {
		PurchaseDate = purchaseDate;
	}
	public int getNumberofPlots() {
		return NumberofPlots;
	}
	public void setNumberofPlots(int numberofPlots) {
		NumberofPlots = numberofPlots;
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

	public String getPlotNumber() {
		return PlotNumber;
	}

	public void setPlotNumber(String plotNumber) {
		PlotNumber = plotNumber;
	}

	@Override
	public int describeContents() {
		// Zero declares that the parcel holds no file descriptors.
		return 0;
	}
}
