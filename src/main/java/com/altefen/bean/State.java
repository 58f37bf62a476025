/*
 * A state with its numeric ID and its name.
 */
package com.altefen.bean;

public class State {
	private int StateID;
	private String StateName;

	public int getStateID() {
		return StateID;
	}

	public void setStateID(int stateID) {
		StateID = stateID;
	}

	public String getStateName() {
		return StateName;
	}

	public void setStateName(String stateName) {
		StateName = stateName;
	}
}
