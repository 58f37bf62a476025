/*
 * Names three outcomes, keeping an HTTP-level failure separate from a plain failure.
 */
package com.altefen.bean;

public enum MagtiponTSQStatus {

	SUCCESS, HTTP_FAILURE, FAILED;
}
