package com.altefen.bean;

/**
 * A branch as the branch list and its spinner carry it: NameValuePair's Id and Name.
 */
public class BranchBean extends NameValuePair {
}
