/*
 * Describes a product with price, discount, size and renting and availability flags, and
 * implements Parcelable so Android can pass it between components. A Parcel carries no field
 * names, so writeToParcel and the Parcel constructor must handle the same fields in the same order
 * and types. CREATOR is the hook the framework calls to rebuild instances from a Parcel.
 */
package com.altefen.bean.nyenwezi;

import android.os.Parcel;
import android.os.Parcelable;

public class NyenweziProduct implements Parcelable {

	private int ProductId;
	private int OfferingId;
	private String Description;
	private String LandUse;
	private String Designation;
	private double Price;
    private double Discount;
    private int SquareMeter;
    private boolean AllowRenting;
    private boolean IsAvailable;
    /**
     * The framework finds this public static field by the name CREATOR; newArray only allocates,
     * leaving every slot null.
     */
    public static final Creator<NyenweziProduct> CREATOR = new Creator<NyenweziProduct>() {
        @Override
        public NyenweziProduct createFromParcel(Parcel in) {
            return new NyenweziProduct(in);
        }

        @Override
        public NyenweziProduct[] newArray(int size) {
            return new NyenweziProduct[size];
        }
    };

    public NyenweziProduct(){

    }
    /**
     * Reads in the order writeToParcel writes: two ints, three strings, two doubles, an int, then
     * two flag bytes.
     */
    protected NyenweziProduct(Parcel in) {
        ProductId = in.readInt();
        OfferingId = in.readInt();
        Description = in.readString();
        LandUse = in.readString();
        Designation = in.readString();
        Price = in.readDouble();
        Discount = in.readDouble();
        SquareMeter = in.readInt();
        // Booleans travel as bytes; any nonzero byte reads as true, matching the 1 or 0 written by
        // writeToParcel.
        AllowRenting = in.readByte() != 0;
        IsAvailable = in.readByte() != 0;
    }

	public int getOfferingId() {
		return OfferingId;
	}
	public void setOfferingId(int offeringId) {
		OfferingId = offeringId;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getLandUse() {
		return LandUse;
	}
	public void setLandUse(String landUse) {
		LandUse = landUse;
	}
	public String getDesignation() {
		return Designation;
	}
	public void setDesignation(String designation) {
		Designation = designation;
	}
	public double getPrice() {
		return Price;
	}
	public void setPrice(double price) {
		Price = price;
	}
	public double getDiscount() {
		return Discount;
	}
	public void setDiscount(double discount) {
		Discount = discount;
	}
	/**
	 * Returns the int SquareMeter widened to double, so 500 comes back as 500.0, while the setter
	 * takes an int.
	 */
	public double getSquareMeter() {
		return SquareMeter;
	}
	public void setSquareMeter(int squareMeter) {
		SquareMeter = squareMeter;
	}
	public boolean isAllowRenting() {
		return AllowRenting;
	}
	public void setAllowRenting(boolean allowRenting) {
		AllowRenting = allowRenting;
	}
	public boolean isAvailable() {
		return IsAvailable;
	}
	public void setAvailable(boolean available) {
		IsAvailable = available;
	}

	public int getProductId() {
		return ProductId;
	}

	public void setProductId(int productId) {
		ProductId = productId;
	}

	@Override
	public int describeContents() {
		// Zero declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(ProductId);
		parcel.writeInt(OfferingId);
		parcel.writeString(Description);
		parcel.writeString(LandUse);
		parcel.writeString(Designation);
		parcel.writeDouble(Price);
		parcel.writeDouble(Discount);
		parcel.writeInt(SquareMeter);
		parcel.writeByte((byte) (AllowRenting?1:0));
		parcel.writeByte((byte) (IsAvailable?1:0));
	}
}
