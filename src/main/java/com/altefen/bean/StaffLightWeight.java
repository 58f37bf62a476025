/*
 * Summarises one staff member by person id, full name, home branch id and staff number.
 */
package com.altefen.bean;

public class StaffLightWeight {
	private int PersonId;
	private String FullName;
	/**
	 * An int, so it reads 0 when no branch id was set.
	 */
	private int HomeBranchId;
	private String StaffNumber;

	public int getPersonId() {
		return PersonId;
	}

	public void setPersonId(int personId) {
		PersonId = personId;
	}

	public String getFullName() {
		return FullName;
	}

	public void setFullName(String fullName) {
		FullName = fullName;
	}

	public String getStaffNumber() {
		return StaffNumber;
	}

	public void setStaffNumber(String staffNumber) {
		StaffNumber = staffNumber;
	}

	public int getHomeBranchId() {
		return HomeBranchId;
	}

	public void setHomeBranchId(int homeBranchId) {
		HomeBranchId = homeBranchId;
	}

}
