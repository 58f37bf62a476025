/*
 * Holds one array of States; the getter and setter hand over the same array reference without
 * copying it.
 */
package com.altefen.bean.MetaData;

public class MetaData {
	
	private States [] States;

	public States[] getStates() {
		return States;
	}

	public void setStates(States[] states) {
		States = states;
	}
	
}
