/*
 * Country-named currency symbols and codes kept in public static fields; none of them is final, so
 * any code can reassign them and change every later use.
 */
package com.altefen.tools;

public class CurrencySymbols {

    public static String NONE = "";
    public static String UK = "£";
    public static String PHILIPPINES = "₱";
    public static String USA = "$";
    public static String MALAYSIA = "RM";
    public static String NIGERIA = "NGR";
    public static String NIGERIA_SHORT = "N";
    public static String SRILANKA = "Rs";
    public static String PAKISTAN = "₨";
    public static String INDONESIA = "Rp";
    public static String INDIA = "₹";
}
