/*
 * The fields are only read here, and every getter returns null while its field is unset.
 */
package com.altefen.bean.Paystack;

/**
 * The person a BVN resolves to, under Paystack's own JSON names.
 */
public class Data {
    private String first_name;
    private String last_name;
    private String formatted_dob;
    private String mobile;

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public String getFormattedDob() {
        return formatted_dob;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * If either part is null it becomes the text "null", e.g. "null Smith".
     */
    public String getFullname() {
        return first_name + " " + last_name;
    }
}
