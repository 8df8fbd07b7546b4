/*
 * Stateless static helpers: showing or hiding the soft keyboard, turning a server timestamp into
 * an elapsed-time phrase or a readable date in the New York zone, reading a stream into a string,
 * comparing dotted version strings and deep-comparing Bundles.
 */
package com.cynomex.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Utitlity {

	// To toggle soft keyboard state
	public static void showKeyboard(Context context,EditText edtRef,boolean isShow){
		// Showing targets the field's root view, while hiding needs the window token of the
		// field's window.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(isShow){
			imm.showSoftInput(edtRef.getRootView(), 0);
		}else{
			imm.hideSoftInputFromWindow(edtRef.getWindowToken(), 0);
		}
	}

	/**
	 * Parses a "EEE, dd MMM yyyy HH:mm:ss Z" timestamp, subtracts it from now and names only the
	 * largest nonzero unit; empty input or a parse failure returns "some time", and null input
	 * throws at equals.
	 */
	public static String getTimeDiff(String video_publishedAt){
		boolean timeNotSet = video_publishedAt.equals("");
		String timeDiff = "some time";
		if(timeNotSet == false){

			Date currentDate = new Date();		
			// CONVERTING CURRENT DATE TO SPECIFIC DATE FORMAT
			DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");		
			TimeZone tz = TimeZone.getTimeZone("America/New_York");
			dateFormat.setTimeZone(tz);
			// Formatting and reparsing now drops the milliseconds; a parse failure falls back to
			// the unrounded current time.
			String currentDateStr = dateFormat.format(currentDate);
			Date currentDateTime;
			try {
				currentDateTime = dateFormat.parse(currentDateStr);
			} catch (ParseException e) {
				currentDateTime = new Date();
			}
			long currentTime = currentDateTime.getTime();  

			SimpleDateFormat dateFormat2 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");	
			dateFormat2.setTimeZone(tz);		
			try {
				Date timeFromServer = dateFormat2.parse(video_publishedAt);
				long videoTime = timeFromServer.getTime();
				long difference = currentTime - videoTime;

				Date difDate = new Date();
				difDate.setTime(difference);

				long secondsInMilli = 1000;
				long minutesInMilli = secondsInMilli * 60;
				long hoursInMilli = minutesInMilli * 60;
				long daysInMilli = hoursInMilli * 24;

				// Example: a difference of 90,061,000 ms is 1 day, leaving 3,661,000 ms, which is
				// 1 hour, 1 minute and 1 second; the result is "1 day" because days are checked
				// first.
				long elapsedDays = difference / daysInMilli;
				difference = difference % daysInMilli;

				long elapsedHours = difference / hoursInMilli;
				difference = difference % hoursInMilli;

				long elapsedMinutes = difference / minutesInMilli;
				difference = difference % minutesInMilli;

				long elapsedSeconds = difference / secondsInMilli;
				// A future timestamp makes the difference negative, so every unit is zero or below
				// and the default text is returned.
				if(elapsedDays > 0){
					if(elapsedDays == 1)
						timeDiff = elapsedDays+" day";
					else
						timeDiff = elapsedDays+" days";
				}
				else if(elapsedHours > 0){
					if(elapsedHours>1)
						timeDiff = elapsedHours+" hours";
					else
						timeDiff = elapsedHours+" hour";
				}
				else if(elapsedMinutes > 0){
					timeDiff = elapsedMinutes+" minutes";
				}
				else if(elapsedSeconds > 0){
					timeDiff = elapsedSeconds+" seconds";
				}

			} catch (ParseException e) {

			}
		}
		return timeDiff;
	}

	/**
	 * Reformats the same input pattern as "MMM dd, yyyy hh:mm a" in the New York zone; empty or
	 * unparseable input returns "some time ago".
	 */
	public static String getPublishTime(String video_publishedAt){
		boolean timeNotSet = video_publishedAt.equals("");
		String dateStr = "some time ago";
		if(timeNotSet == false){

			TimeZone tz = TimeZone.getTimeZone("America/New_York");
			SimpleDateFormat dateFormat2 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");	
			dateFormat2.setTimeZone(tz);
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
			dateFormat.setTimeZone(tz);
			try {
				dateStr = dateFormat.format(dateFormat2.parse(video_publishedAt));
			} catch (ParseException e) {
				
			}
		}
		return dateStr;
	}

	public static String convertStreamToString(InputStream is) { 
		// Reads with the platform default charset and appends "\n" after every line, including a
		// last line that had none; any read error or OutOfMemoryError returns null, and the
		// finally block closes both the stream and the reader.
		BufferedReader buf = new BufferedReader(new InputStreamReader(is)); 
		StringBuffer sb = new StringBuffer(); 
		String line = null;
		try
		{
			// Only a hint to the collector; any error it raises is swallowed.
			System.gc();
		}
		catch(OutOfMemoryError ome)
		{

		}
		catch (Exception e) {

		}
		try
		{

			while ( (line = buf.readLine()) != null)
			{
				sb.append(line + "\n"); 
			}

		}
		catch (OutOfMemoryError omw)
		{
			omw.printStackTrace();
			sb = null; 
		}
		catch(Exception e)
		{
			e.printStackTrace();
			sb = null; 
		}
		finally { 
			try { 
				if(null!=is)
					is.close(); 
				buf.close(); 
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}
		if(sb!=null)
		{
			return sb.toString(); 
		}
		else
			return null;
	}
	
	/**
	 * Returns -1, 0 or 1. "1.10" against "1.9" first differs at index 1, where 10 beats 9, giving
	 * 1, and "1.2" against "1.2.0" gives -1 because the longer one wins; a non-numeric part throws
	 * NumberFormatException.
	 */
	public static Integer versionCompare(String version1, String version2) {
	    String[] vals1 = version1.split("\\.");
	    String[] vals2 = version2.split("\\.");
	    int i = 0;
	    // set index to first non-equal ordinal or length of shortest version string
	    while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
	      i++;
	    }
	    // compare first non-equal ordinal number
	    if (i < vals1.length && i < vals2.length) {
	        Integer diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
	        return Integer.signum(diff);
	    } else {
	        // the strings are equal or one string is a substring of the other
	        // e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
	        return Integer.signum(vals1.length - vals2.length);
	    }
	}
	
	/**
	 * Nested Bundles are compared recursively and other values with equals, so two arrays match
	 * only if they are the same object; a null value matches only when b2 also holds that key with
	 * null.
	 */
	public static boolean bundleEquals(Bundle b1, Bundle b2) {
	    if(b1 == null && b2 == null) return true;
	    if(b1 == null || b2 == null) return false;
	    //both are not null
	    if(b1.size() != b2.size()) return false;
	    //compare values
	    for(String key: b1.keySet()){
	      Object value1 = b1.get(key);
	      Object value2 = b2.get(key);
	      if(value1 instanceof Bundle && value2 instanceof Bundle){
	        if(!bundleEquals((Bundle) value1, (Bundle)value2)){
	          return false;
	        }
	      }
	      else if(value1 == null){
	        if((value2 != null || !b2.containsKey(key))) return false;
	      }
	      else if(!value1.equals(value2)){
	        return false;
	      }
	    }
	    return true;
	  }
}
