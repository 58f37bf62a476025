/*
 * Pairs an int id with a name, as built by either constructor or by the setters.
 */
package com.altefen.bean;

public class NameValuePair {
	private String Name;
	private int Id;

	/**
	 * Takes the id first and the name second.
	 */
	public NameValuePair(int Id, String name) {
		super();
		this.Id = Id;
		this.Name = name;
	}

	/**
	 * Leaves Name null and Id 0 until the setters are called.
	 */
	public NameValuePair() {

	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	@Override
	public String toString()
	{
		return "Name = "+Name+", Id = "+Id+"";
	}
}
