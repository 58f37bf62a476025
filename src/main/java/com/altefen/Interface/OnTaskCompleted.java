/*
 * Completion callbacks: PIN validation with a Boolean and response, SMS with a Boolean.
 */
package com.altefen.Interface;

public interface OnTaskCompleted {
    void onPINValidateTaskCompleted(Boolean result, String Response);
    void onSMSTaskCompleted(Boolean result);
}
