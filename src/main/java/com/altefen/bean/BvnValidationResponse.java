/*
 * Holds the result of a BVN validation: the person's names, gender, phone, birth and registration
 * dates, the BVN itself, a status flag and a message. Dates are kept as strings, and the date of
 * birth is parsed into a Date only when asked for.
 */
package com.altefen.bean;

import com.altefen.tools.TimestampUtils;

import java.util.Date;

public class BvnValidationResponse {

    private String LastName;
    private String Gender;
    private String PhoneNumber;
    private String DateOfBirth;
    private String RegistrationDate;
    private String FirstName;
    private String MiddleName;
    private String Bvn;
    /**
     * Read through isStatus; ValidationMessage carries the text that goes with it.
     */
    private boolean Status;
    private String ValidationMessage;


    /**
     * Joins the three names with single spaces; a null middle name prints as "null" ("A null B"),
     * and an empty one leaves a double space.
     */
    public String getFullname(){

        return FirstName+" "+MiddleName+" "+LastName;
    }

    public boolean isStatus() {
        return Status;
    }

    public void setStatus(boolean status) {
        Status = status;
    }

    public String getValidationMessage() {
        return ValidationMessage;
    }

    public void setValidationMessage(String validationMessage) {
        ValidationMessage = validationMessage;
    }

    /**
     * Parses the stored string through TimestampUtils.parseISOString on each call, so no parsed
     * value is cached.
     */
    public Date getParsedDateOfBirth(){

        return TimestampUtils.parseISOString(DateOfBirth);
    }

    public String getBvn() {
        return Bvn;
    }

    public void setBvn(String bvn) {
        Bvn = bvn;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getRegistrationDate() {
        return RegistrationDate;

    }

    public void setRegistrationDate(String registrationDate) {
        RegistrationDate = registrationDate;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getDateOfBirth() {
        return DateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        DateOfBirth = dateOfBirth;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getMiddleName() {
        return MiddleName;
    }

    public void setMiddleName(String middleName) {
        MiddleName = middleName;
    }
}
