/*
 * Holds one account-number rule for an offering: a maximum length, a series and a code, keyed by
 * offering ID, with plain accessors and a toString of all four fields.
 */
package com.altefen.bean;

public class AccountNumberRule {

    /**
     * The maximum length is stored as a String, so callers must parse it before comparing lengths.
     */
    private String MaxLength;
    private int OfferingId;
    private String Series;
    private String Code;


    public String getMaxLength() {
        return MaxLength;
    }

    public void setMaxLength(String maxLength) {
        MaxLength = maxLength;
    }

    public int getOfferingId() {
        return OfferingId;
    }

    public void setOfferingId(int offeringId) {
        OfferingId = offeringId;
    }

    public String getSeries() {
        return Series;
    }

    public void setSeries(String series) {
        Series = series;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }





    @Override
    public String toString() {
        return "MaxLength = "+MaxLength+", OfferingId = "+OfferingId+", Series = "+Series+", Code = "+Code;
    }

}
