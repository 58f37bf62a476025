/*
 * A recharge network fills the Option fields on the service itself. A biller fills ArrayOptionBean
 * instead, one ValueBean per option. Recharge, OptionAmount and OptionIsFixedAmount have only
 * setters here, and so does each ValueBean's Amount and FixedAmount. Because the class is
 * Serializable, it and its options can travel together in an Intent extra.
 */
package com.altefen.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Magtipon service: a recharge (airtime) network keeps its option on itself, a biller keeps its
 * options as ValueBeans.
 */
public class ServicesBean implements Serializable {
	private String Name;
	private boolean Recharge;
	private String OptionName;
	private String OptionCode;
	private int OptionAmount;
	private boolean OptionIsFixedAmount;
	/**
	 * Null until setArrayOptionBean is called, so an unset service returns null, not an empty
	 * list, from getArrayOptionBean.
	 */
	private ArrayList<ValueBean> ArrayOptionBean;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setRecharge(boolean recharge) {
		Recharge = recharge;
	}

	public String getOptionName() {
		return OptionName;
	}

	public void setOptionName(String optionName) {
		OptionName = optionName;
	}

	public String getOptionCode() {
		return OptionCode;
	}

	public void setOptionCode(String optionCode) {
		OptionCode = optionCode;
	}

	public void setOptionAmount(int optionAmount) {
		OptionAmount = optionAmount;
	}

	public void setOptionIsFixedAmount(boolean optionIsFixedAmount) {
		OptionIsFixedAmount = optionIsFixedAmount;
	}

	public ArrayList<ValueBean> getArrayOptionBean() {
		return ArrayOptionBean;
	}

	public void setArrayOptionBean(ArrayList<ValueBean> arrayOptionBean) {
		ArrayOptionBean = arrayOptionBean;
	}

	/**
	 * One option of a biller.
	 */
	public class ValueBean implements Serializable {
		/**
		 * ValueBean is an inner (non-static) class. Creating one needs a ServicesBean instance,
		 * and each ValueBean holds a reference to that ServicesBean, so serializing a ValueBean
		 * writes its ServicesBean too.
		 */
		private String Name;
		private String Code;
		private int Amount;
		private boolean FixedAmount;

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}

		public String getCode() {
			return Code;
		}

		public void setCode(String code) {
			Code = code;
		}

		public void setAmount(int amount) {
			Amount = amount;
		}

		public void setFixedAmount(boolean fixedAmount) {
			FixedAmount = fixedAmount;
		}
	}
}
