package com.fs.bean.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formats dates, times and numbers for display. Patterns are those of SimpleDateFormat and
 * DecimalFormat, in the Gregorian calendar with "," grouping and "." decimals.
 */
public class BeanFormat {

	/**
	 * As dd/MM/yyyy; null gives "".
	 */
	public String formatDate(java.util.Date date) {
		return formatDate(date, "dd/MM/yyyy");
	}

	public String formatDate(java.util.Date date, String pattern) {
		if (date == null) {
			return "";
		}
		// A new format is made on each call because SimpleDateFormat is not thread-safe. Locale.US
		// fixes month names, and the default time zone applies.
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	public String formatTime(java.sql.Time time, String pattern) {
		// java.sql.Time is a java.util.Date, so any date fields in the pattern show its date part.
		return formatDate(time, pattern);
	}

	public String formatDecimal(BigDecimal value, String pattern) {
		if (value == null) {
			return "";
		}
		// DecimalFormat rounds HALF_EVEN: 2.345 with "0.00" gives 2.34, and 1234.5 with "#,##0.00"
		// gives 1,234.50.
		return decimalFormat(pattern).format(value);
	}

	public String formatDecimal(double value, String pattern) {
		return decimalFormat(pattern).format(value);
	}

	public String formatDecimal(long value, String pattern) {
		return decimalFormat(pattern).format(value);
	}

	private DecimalFormat decimalFormat(String pattern) {
		return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
	}

}
