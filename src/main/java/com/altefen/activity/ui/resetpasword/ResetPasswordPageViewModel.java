/*
 * Keeps the values passed between the two reset pages: the account number and customer ID found by
 * the first page, and the secret question shown on the second.
 */
package com.altefen.activity.ui.resetpasword;

import androidx.lifecycle.ViewModel;

public class ResetPasswordPageViewModel extends ViewModel {

    private String acountNumber;
    private Integer customerId;
    private String secretQuestion;

    /**
     * Resets the account number and customer ID to null. The secret question keeps its value.
     */
    public void Clear() {
        acountNumber = null;
        customerId = null;
    }

    public String getAcountNumber() {
        return acountNumber;
    }

    public void setAcountNumber(String acountNumber) {
        this.acountNumber = acountNumber;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public String getSecretQuestion() {
        return secretQuestion;
    }

    public void setSecretQuestion(String secretQuestion) {
        this.secretQuestion = secretQuestion;
    }
}
