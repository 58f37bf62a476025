/*
 * An empty type with no fields and no methods.
 */
package com.altefen.bean;

public class PersonInfo {
}
