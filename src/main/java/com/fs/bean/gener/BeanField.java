package com.fs.bean.gener;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import com.fs.bean.util.BeanUtility;

/**
 * One value of a bean, read as the type the reader wants; text is converted. An empty field (no
 * value, or blank text) gives null, or 0 for asInt.
 */
public class BeanField {
	private final Object value;

	public BeanField(Object value) {
		this.value = value;
	}

	private String text() {
		// Whitespace-only text counts as empty, and text is trimmed before any conversion.
		return value == null || value.toString().trim().length() == 0 ? null : value.toString().trim();
	}

	public String asString() {
		return value == null ? null : value.toString();
	}

	public int asInt() {
		// A Number is truncated, and one outside int range keeps only its low bits. Text such as
		// "12.7" gives 12.
		if (value instanceof Number) return ((Number) value).intValue();
		BigDecimal big = asBigDecimal();
		return big == null ? 0 : big.intValue();
	}

	public BigDecimal asBigDecimal() {
		// Any Number other than BigDecimal goes through its text, so Double 0.1 gives 0.1 rather
		// than its exact binary value.
		if (value instanceof BigDecimal) return (BigDecimal) value;
		return text() == null ? null : new BigDecimal(text());
	}

	/**
	 * Text as dd/MM/yyyy or yyyyMMdd.
	 */
	public java.sql.Date asDate() {
		if (value instanceof java.sql.Date) return (java.sql.Date) value;
		// A Timestamp is a java.util.Date, so it lands here and loses its nanoseconds.
		if (value instanceof java.util.Date) return new java.sql.Date(((java.util.Date) value).getTime());
		return new BeanUtility().parseSQLDate(text());
	}

	/**
	 * Text as HH:mm:ss.
	 */
	public java.sql.Time asTime() {
		if (value instanceof java.sql.Time) return (java.sql.Time) value;
		if (value instanceof java.util.Date) return new java.sql.Time(((java.util.Date) value).getTime());
		// Any other layout makes Time.valueOf throw IllegalArgumentException.
		return text() == null ? null : java.sql.Time.valueOf(text());
	}

	/**
	 * Text as yyyy-MM-dd HH:mm:ss[.f] or dd/MM/yyyy HH:mm:ss.
	 */
	public java.sql.Timestamp asTimestamp() {
		if (value instanceof java.sql.Timestamp) return (java.sql.Timestamp) value;
		if (value instanceof java.util.Date) return new java.sql.Timestamp(((java.util.Date) value).getTime());
		String text = text();
		if (text == null) return null;
		// Without "/" the text must be in JDBC timestamp escape form; a date alone throws
		// IllegalArgumentException.
		if (text.indexOf('/') < 0) return java.sql.Timestamp.valueOf(text);
		try {
			// This format is lenient, so day 31 of February rolls over into March.
			return new java.sql.Timestamp(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).parse(text).getTime());
		} catch (ParseException ex) {
			throw new IllegalArgumentException("invalid timestamp '" + text + "'", ex);
		}
	}

}
