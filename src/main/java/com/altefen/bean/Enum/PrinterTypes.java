/*
 * Lists three printer type constants, with Others covering any remaining kind.
 */
package com.altefen.bean.Enum;

public enum PrinterTypes {
	Bluetooth,
	USB,
	Others
}
