package com.dalvirio.surya.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

	/** Now, formatted with a SimpleDateFormat pattern such as "yyyyMMddHHmmss". */
	public static String getPresentDateTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}
}
