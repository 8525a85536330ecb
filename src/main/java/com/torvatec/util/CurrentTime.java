/*
 * Formats the current moment in the default locale with a long date and medium time style,
 * prefixed with a "Time : " label.
 */
package com.torvatec.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class CurrentTime {

	public String getCurrentTime() {

		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		DateFormat dateFormat = DateFormat.getDateTimeInstance(
			DateFormat.LONG, DateFormat.MEDIUM);

		String myString = "Time : " + dateFormat.format(date);
		return myString;
	}
}
