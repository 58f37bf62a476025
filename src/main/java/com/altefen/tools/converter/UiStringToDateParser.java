/*
 * Checks a UI date string's shape against a regex, then parses it strictly with a per-thread
 * formatter; the date and its validity are fixed at construction.
 */
package com.altefen.tools.converter;

import com.altefen.tools.Common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UiStringToDateParser {
	
	/**
	 * SimpleDateFormat is not thread-safe, so each thread lazily gets its own instance.
	 */
	private static final ThreadLocal<SimpleDateFormat> format = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			SimpleDateFormat format = new SimpleDateFormat(Common.DEFAULT_DATE_DISPLAY_FORMAT);
			// Non-lenient, so out-of-range fields are rejected instead of rolled over.
			format.setLenient(false);
			System.out.println("created");
			return format;
		}
	};
	
	private String dateString;
	private Date parsedDate;
	private boolean isValid;
	
	public Date getDate() {
		return parsedDate;
	}
	
	public UiStringToDateParser(String dateString) {
		this.dateString =  dateString;
		
		// Null or misshapen input such as "1/2/2024" skips parsing and leaves getDate returning
		// null.
		if(dateString == null 
				|| !dateString.matches("[0-3]\\d/[01]\\d/\\d{4}")) {
			isValid = false;
			return;
		}
		
		try {
			parsedDate = format.get().parse(dateString);
			isValid = true;
		} catch(Exception e) {
			isValid = false;
		}
	}
	
	public boolean isValidDateString() {
		return isValid;
	}
}
