package com.fs.bean.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Helpers for building SQL and for dates given as text.
 */
public class BeanUtility {

	/**
	 * The items joined with commas: {"a","b"} gives "a,b".
	 */
	public static String merge(String[] items) {
		// Items are not quoted or escaped; an empty array gives "".
		return String.join(",", items);
	}

	/**
	 * Each comma-separated item trimmed and quoted for an SQL in-list: "a,b" gives "'a','b'". A quote
	 * inside an item is doubled.
	 */
	public static String getFilterQoute(String items) {
		StringBuilder sb = new StringBuilder();
		// split drops trailing empty items: "a,b," gives 'a','b'. An empty string gives '', and a
		// blank middle item gives ''.
		for (String item : items.split(",")) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("'").append(item.trim().replace("'", "''")).append("'");
		}
		return sb.toString();
	}

	/**
	 * Reads dd/MM/yyyy, or yyyyMMdd when the text has no "/"; null or blank gives null.
	 * @throws IllegalArgumentException when the text is not such a date
	 */
	public java.sql.Date parseSQLDate(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		text = text.trim();
		SimpleDateFormat fmt = new SimpleDateFormat(text.indexOf('/') >= 0 ? "dd/MM/yyyy" : "yyyyMMdd", Locale.US);
		// Non-lenient, so an impossible date such as day 31 of February is rejected rather than
		// rolled over.
		fmt.setLenient(false);
		try {
			return new java.sql.Date(fmt.parse(text).getTime());
		} catch (ParseException ex) {
			throw new IllegalArgumentException("invalid date '" + text + "', expected dd/MM/yyyy or yyyyMMdd", ex);
		}
	}

	/**
	 * The date (dd/MM/yyyy) moved by the given number of working days, forwards or backwards;
	 * Saturday and Sunday are skipped. 0 gives the date itself.
	 */
	public java.util.Date getBankDate(String date, int days) {
		Calendar cal = Calendar.getInstance();
		// The date must not be blank: parseSQLDate returns null for blank text, and setTime cannot
		// take null. yyyyMMdd is also accepted.
		cal.setTime(parseSQLDate(date));
		int step = days < 0 ? -1 : 1;
		// The start day itself is never adjusted: Friday +1 gives Monday, Saturday +1 gives
		// Monday, Saturday +0 stays Saturday, and Monday -1 gives Friday.
		for (int left = Math.abs(days); left > 0; ) {
			cal.add(Calendar.DAY_OF_MONTH, step);
			int day = cal.get(Calendar.DAY_OF_WEEK);
			if (day != Calendar.SATURDAY && day != Calendar.SUNDAY) {
				left--;
			}
		}
		return cal.getTime();
	}

}
