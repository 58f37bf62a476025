/*
 * Fixed printer command byte sequences, most with the RPP210 prefix, plus a one-byte line feed and
 * a newline string. The arrays are public, non-final and mutable, so writing into one changes it
 * for every later print.
 */
package com.altefen.tools;

/**
 * ESC Command
 *
 */
public final class PrinterCommand {


    public static byte[] RPP210_BOLD_ON      = new byte[] {27, 69, 1};
    public static byte[] RPP210_BOLD_OFF      = new byte[] {27, 69, 0};

    // 1=font 1, 0=font 0
    public static byte[] RPP210_FONT9      = new byte[] {29, 102,1};
    public static byte[] RPP210_FONT12      = new byte[] {29, 102,0};
    public static byte[] RPP210_PAPER_FEED      = new byte[] {27,74};
    public static byte[] LF =new byte[]{10};
    public static String BLANK_LINE = "\n";


}
