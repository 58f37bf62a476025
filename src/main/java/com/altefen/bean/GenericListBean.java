package com.altefen.bean;

/**
 * A named list row that carries any object, e.g. a printer's BluetoothDevice.
 */
public class GenericListBean {
	private String name;
	private int id;
	private Object data;

	public GenericListBean(String name, int id, Object data) {
		this.name = name;
		this.id = id;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public Object getData() {
		return data;
	}
}
