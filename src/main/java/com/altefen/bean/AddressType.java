/*
 * Pairs an address type's numeric ID with its name.
 */
package com.altefen.bean;

public class AddressType {

    private int addressTypeID;
    private String adressTypeName;

    public int getAddressTypeID() {
        return addressTypeID;
    }

    public void setAddressTypeID(int addressTypeID) {
        this.addressTypeID = addressTypeID;
    }

    public String getAdressTypeName() {
        return adressTypeName;
    }

    public void setAdressTypeName(String adressTypeName) {
        this.adressTypeName = adressTypeName;
    }

    /**
     * Reports only the name, leaving the ID out.
     */
    @Override
    public String toString() {
        return "adressTypeName = "+adressTypeName;
    }
}
