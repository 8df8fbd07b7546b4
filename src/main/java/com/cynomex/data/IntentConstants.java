/*
 * Defines the String keys used to put values into and read them from a shared key–value bundle,
 * grouped by alarm, station, selection and web-link use. Each value is the constant's own name,
 * except SELECTEDSTATIONINFO, whose value is camel-cased. All values differ, so no two keys can
 * overwrite each other.
 */
package com.cynomex.data;

public class IntentConstants {
	/**
	 * These alarm keys are read and written as plain strings, so the sender and the receiver must
	 * both use the same constant.
	 */
	public static final String FROM_ALARM = "FROM_ALARM";
	public static final String SHOW_ALARMDIALOG = "SHOW_ALARMDIALOG";
	
	public static final String ALARMDIALOG_RESULT = "ALARMDIALOG_RESULT";

	public static final String ALARM_HOUR = "ALARM_HOUR";
	public static final String ALARM_MINUTE = "ALARM_MINUTE";
	public static final String ALARM_MODE = "ALARM_MODE";
	public static final String ALARM_AMPM = "ALARM_AMPM";
	public static final String ALARM_SECOND = "ALARM_SECOND";
	public static final String ALARM_TONE = "ALARM_TONE";
	public static final String ALARM_DAY_OF_WEEK = "ALARM_DAY_OF_WEEK";
	public static final String ALARM_DATA = "ALARM_DATA";
	public static final String ALARM_KEY = "ALARM_KEY";
	public static final String ALARM_UPDATEMODE = "ALARM_UPDATEMODE";

    public static final String STATION_DATA = "STATION_DATA";

    /**
     * The value differs in case from the constant name, so code that writes the literal
     * "SELECTEDSTATIONINFO" would not match this key.
     */
    public static final String SELECTEDSTATIONINFO = "selectedStationInfo";

	/**
	 * Selection keys: the result flag, the chosen index and whether more than one item may be
	 * picked.
	 */
	public static final String FOR_RESULT = "FOR_RESULT";
	public static final String SELECTED_INDEX = "SELECTED_INDEX";
	public static final String ALLOW_MULTIPLE_SELECTION = "ALLOW_MULTIPLE_SELECTION";
	
	/**
	 * Keys for opening a link, including its URL, mode and whether the header and favicon are
	 * shown.
	 */
	public static final String REQUEST_CODE = "REQUEST_CODE";
	public static final String URL = "URL";
	public static final String WEB_LINK_MODE = "WEB_LINK_MODE";
    public static final String SHOW_HEADER = "SHOW_HEADER";
    public static final String SHOW_FAVICON = "SHOW_FAVICON";
	public static final String LINK_URL = "LINK_URL";
    public static final String DATA = "DATA";
	
	public static final String POSITION = "POSITION";

}
