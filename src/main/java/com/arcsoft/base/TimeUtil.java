/*
 * Converts between colon-separated time strings and whole seconds. Parsing reads fields from the
 * right as powers of 60 and rounds using the text after the last dot; formatting writes MM:SS or
 * HH:MM:SS.
 */
package com.arcsoft.base;

public class TimeUtil {
	/**
	 * Convert time string to seconds.
	 */
	public static long convertTimeStringToSec(String strTime) {
		if (strTime != null) {
			int commaPos = strTime.lastIndexOf('.');
			String strHundredthSecond = null;
			if (commaPos != -1) {
				strHundredthSecond = strTime.substring(commaPos + 1,
						strTime.length());
				strTime = strTime.substring(0, commaPos);
			}
			long duration = 0;
			int index = 0;
			int splitPos;
			
			while (true) {
				// Fields are taken from the right, so index 0 is seconds, 1 minutes and 2 hours:
				// "1:02:03" gives 3 + 2*60 + 1*3600 = 3723.
				splitPos = strTime.lastIndexOf(':');
				String strPart;
				if (splitPos == -1) {
					strPart = strTime;
					strTime = null;
				} else {
					strPart = strTime.substring(splitPos + 1);
					strTime = strTime.substring(0, splitPos);
				} 	
				double d = 0.0;
			
				try {
					// Any non-numeric field, including an empty one, makes the whole result 0.
					int value = Integer.valueOf(strPart);
					d = value * Math.pow(60, index);
					
				} catch (NumberFormatException ex) {
				 	/* not a number */
					return 0;
				}
				duration = (long) (duration + d);
				if (strTime == null)
					break;

				index++;
			}
			
			try {
				// The fraction text is compared as a whole integer, so "1:05.750" gives 66; a
				// missing or non-numeric fraction falls to the empty catch and adds nothing.
				if (Integer.valueOf(strHundredthSecond) > 500)
					duration += 1;
			} catch (Exception e) {
			}
			return duration;
		} else
			return 0;
	}
	
	/**
	 * Convert seconds to time string.
	 */
	public static String convertSecToTimeString(long seconds, boolean isRetainHour) {
		// Hours are not capped, so 90000 formats as 25:00:00; with isRetainHour false and under an
		// hour, 125 gives 02:05.
		long hour = seconds / 3600;
		seconds = seconds % 3600;
		long seconds_ = seconds % 60;
		long minutes = seconds / 60;
		
		String buf = "";
		if (hour == 0 && isRetainHour == false)
			buf = String.format("%02d:%02d", minutes, seconds_);
		else
			buf = String.format("%02d:%02d:%02d", hour, minutes, seconds_);
		
		return buf;
	}
}
