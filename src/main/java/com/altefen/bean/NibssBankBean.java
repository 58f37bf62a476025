package com.altefen.bean;

/**
 * A bank of NIBSS's bank list (Id, Name, SortCode): BankBean's shape.
 */
public class NibssBankBean extends BankBean {
}
