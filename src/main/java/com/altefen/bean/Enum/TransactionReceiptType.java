/*
 * Lists four receipt type constants, with Others covering any remaining type.
 */
package com.altefen.bean.Enum;

public enum TransactionReceiptType {
	NIP,
	IntraBank,
	Magtipon,
	Others
}
