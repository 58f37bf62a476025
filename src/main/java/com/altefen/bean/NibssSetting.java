/*
 * Holds one stored setting as an id with a key and a value. Both key and value are strings that
 * this class does not convert.
 */
package com.altefen.bean;

public class NibssSetting {
	private int Id;
	private String SettingsKey;
	private String SettingsValue;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getSettingsKey() {
		return SettingsKey;
	}

	public void setSettingsKey(String settingsKey) {
		SettingsKey = settingsKey;
	}

	public String getSettingsValue() {
		return SettingsValue;
	}

	public void setSettingsValue(String settingsValue) {
		SettingsValue = settingsValue;
	}

}
