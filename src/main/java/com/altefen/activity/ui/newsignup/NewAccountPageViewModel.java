/*
 * The pages write each detail through a setter and later pages read it back from the same
 * instance. Because the instance comes from the ViewModel store, the values outlive page changes
 * and configuration changes. Clear returns every field to its starting value, so the next sign-up
 * begins empty. Every accessor is a plain read or write with no checks: empty strings, duplicates
 * and negative IDs are kept as given.
 */
package com.altefen.activity.ui.newsignup;

import androidx.lifecycle.ViewModel;

/**
 * Holds the sign-up details that all pages share through the host activity.
 */
public class NewAccountPageViewModel extends ViewModel {

    /**
     * Each string field stays null until its page sets it.
     */
    private String emailAddress;
    private String phoneNumber;
    private String city;
    private String dob;
    private String firstName;
    private String lastName;
    private String fullname;
    private String bvn;
    private String gender;
    private String ocupation;
    private String street;
    /**
     * The two ints read 0 until set, both on a new instance and after Clear.
     */
    private int originatingUserId;
    private int stateId;

    /**
     * Forgets every detail entered so far.
     */
    public void Clear() {
        // Sets the same values a new instance starts with: null for each string and 0 for both
        // ints.
        emailAddress = null;
        phoneNumber = null;
        city = null;
        dob = null;
        firstName = null;
        lastName = null;
        fullname = null;
        bvn = null;
        gender = null;
        ocupation = null;
        street = null;
        originatingUserId = 0;
        stateId = 0;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getBvn() {
        return bvn;
    }

    public void setBvn(String bvn) {
        this.bvn = bvn;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getOcupation() {
        return ocupation;
    }

    public void setOcupation(String ocupation) {
        this.ocupation = ocupation;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public int getOriginatingUserId() {
        return originatingUserId;
    }

    public void setOriginatingUserId(int originatingUserId) {
        this.originatingUserId = originatingUserId;
    }

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }
}
