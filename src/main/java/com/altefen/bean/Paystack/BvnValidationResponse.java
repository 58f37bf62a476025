package com.altefen.bean.Paystack;

import com.altefen.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Paystack's BVN look-up reply: status, message and the person found.
 */
public class BvnValidationResponse {
    private boolean status;
    private String message;
    private Data data;

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Data getData() {
        return data;
    }

    /**
     * True when the typed full name holds both the first and the last name found (in any order,
     * upper case) and the typed date of birth, read with the given pattern, is the one found.
     */
    public boolean validate(String fullName, String dob, String pattern) {
        if (data == null || Utils.isNullOrEmpty(fullName) || Utils.isNullOrEmpty(data.getFormattedDob())) {
            return false;
        }
        List<String> names = Arrays.asList(fullName.trim().toUpperCase().split("\\s+"));
        if (!names.contains(("" + data.getFirstName()).toUpperCase()) || !names.contains(("" + data.getLastName()).toUpperCase())) {
            return false;
        }
        try {
            SimpleDateFormat typed = new SimpleDateFormat(pattern, Locale.US);
            typed.setLenient(false);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(typed.parse(dob)).equals(data.getFormattedDob());
        } catch (Exception e) {
            return false;
        }
    }
}
