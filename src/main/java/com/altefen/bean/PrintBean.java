/*
 * A printout in four text parts. It is Serializable, so it can be put into an Intent extra or a
 * Bundle. Every part is null until its setter is called.
 */
package com.altefen.bean;

import java.io.Serializable;

public class PrintBean implements Serializable {
	private String Header;
	private String Title;
	private String Body;
	private String Footer;

	public String getHeader() {
		return Header;
	}

	public void setHeader(String header) {
		Header = header;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getBody() {
		return Body;
	}

	public void setBody(String body) {
		Body = body;
	}

	public String getFooter() {
		return Footer;
	}

	public void setFooter(String footer) {
		Footer = footer;
	}
}
