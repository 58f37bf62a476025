/*
 * Lists twelve salutation constants; their declared order fixes each constant's ordinal.
 */
package com.altefen.bean.Enum;

public enum Salutations {
	MR,
	MRS,
	ENGR,
	BARR,
	DR,
	PROF,
	HON,
	HRM,
	CHIEF,
	MISS,
	MS,
	MASTER
}
