/*
 * Value object for one alarm, carrying its time, label, station, snooze, sound, on/off flag and
 * weekly repeat flags between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order, because Parcel data has no field
 * names. Repeat choices live as ten 0/1 flags, and setRepeatString turns them into display text
 * drawn from Consts.Alarm_RepeatArr. That text is stored in a field that updates only when
 * setRepeatString is called.
 */
package com.cynomex.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * //Value Object AlarmModel
 */
public class AlarmVO implements Parcelable {
    
    private int alarmKey;
    private long alarmTime;
    private String alarmLabel;
    private String alarmStationMountID;
    private String stationName;
    private int alarmSnooze;
    /**
     * Ten 0/1 flags indexed like Consts.Alarm_RepeatArr. A 1 at index 0 overrides all other flags,
     * and indices 3 onward are single days. setRepeatString never reads indices 1 and 2 as flags.
     */
    private ArrayList<Integer> alarmRepeatOptions;
    private String repeatString;
    private boolean alarmEnabled;
    private int alarmSound;
    private int alarmSoundID;
    private int hours;
    private int mins;
    /**
     * Nothing in this class derives hours, mins or ampm from alarmTime or the other way round;
     * each is set on its own.
     */
    private int ampm;

    /**
     * Constructor
     */
    public AlarmVO() {
        // A new alarm starts with only index 0 set, so setRepeatString gives entry 0 of
        // Alarm_RepeatArr.
        Integer[] repeatNumArr = {1,0,0,0,0,0,0,0,0,0};
        // Copying out of Arrays.asList gives a resizable list, because the list that asList
        // returns has a fixed size.
        ArrayList arr = new ArrayList(Arrays.asList(repeatNumArr));
        alarmRepeatOptions = new ArrayList<Integer>(arr);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
     * one place without the other shifts every later read.
     */
    public AlarmVO(Parcel in) {
        Integer[] repeatNumArr = {1,0,0,0,0,0,0,0,0,0};
        ArrayList arr = new ArrayList(Arrays.asList(repeatNumArr));
        alarmRepeatOptions = new ArrayList<Integer>(arr);

        alarmKey = in.readInt();
        alarmTime = in.readLong();
        alarmLabel = in.readString();
        alarmStationMountID = in.readString();
        stationName = in.readString();
        alarmSnooze = in.readInt();
        // Replaces the default list built above with the flags that were written to the parcel.
        alarmRepeatOptions = in.readArrayList(Integer.class.getClassLoader());
        repeatString = in.readString();
        // The boolean travels as an int, with 1 for true and 0 for false.
        alarmEnabled = (in.readInt() == 1) ? true : false;
        alarmSound = in.readInt();
        alarmSoundID = in.readInt();
        hours = in.readInt();
        mins = in.readInt();
        ampm = in.readInt();
    }

    public int getAlarmKey() {
        return alarmKey;
    }

    public void setAlarmKey(int value) {
        alarmKey = value;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long value) {
        alarmTime = value;
    }

    public String getAlarmLabel() {
        return alarmLabel;
    }

    public void setAlarmLabel(String value) {
        alarmLabel = value;
    }

    public String getAlarmStationMountID() {
        return alarmStationMountID;
    }

    public void setAlarmStationMountID(String value) {
        alarmStationMountID = value;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String value) {
        stationName = value;
    }

    public int getAlarmSnooze() {
        return alarmSnooze;
    }

    public void setAlarmSnooze(int value) {
        alarmSnooze = value;
    }

    /**
     * Returns the live list, so changes made through it are not reflected in repeatString until
     * setRepeatString runs again.
     */
    public ArrayList<Integer> getAlarmRepeatOptions() {
        return alarmRepeatOptions;
    }

    public void setAlarmRepeatOptions(ArrayList<Integer> value) {
        alarmRepeatOptions = value;
    }

    public int getAlarmSound() {
        return alarmSound;
    }

    public void setAlarmSound(int value) {
        alarmSound = value;
    }

    public boolean isAlarmEnabled() {
        return alarmEnabled;
    }

    public void setAlarmEnabled(boolean value) {
        alarmEnabled = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract the Parcel constructor reads against.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(alarmKey);
        dest.writeLong(alarmTime);
        dest.writeString(alarmLabel);
        dest.writeString(alarmStationMountID);
        dest.writeString(stationName);
        dest.writeInt(alarmSnooze);
        dest.writeList(alarmRepeatOptions);
        dest.writeString(repeatString);
        dest.writeInt((alarmEnabled) ? 1 : 0);
        dest.writeInt(alarmSound);
        dest.writeInt(alarmSoundID);
        dest.writeInt(hours);
        dest.writeInt(mins);
        dest.writeInt(ampm);
    }

    /**
     * Android needs this static field to rebuild AlarmVO objects and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<AlarmVO> CREATOR
            = new Parcelable.Creator<AlarmVO>() {
        public AlarmVO createFromParcel(Parcel in) {
            return new AlarmVO(in);
        }

        public AlarmVO[] newArray(int size) {
            return new AlarmVO[size];
        }
    };

    /**
     * @return repeatString
     */
    public String getRepeatString() {
        return repeatString;
    }

    /**
     * Builds the readable repeat text from the repeat options.
     */
    public void setRepeatString() {
        repeatString = "";
        if (alarmRepeatOptions != null && alarmRepeatOptions.size() > 0) {
            // Comparing with 1 unboxes the Integer, so a null element throws NullPointerException.
            if (alarmRepeatOptions.get(0) == 1) {
                repeatString = Consts.Alarm_RepeatArr.get(0);
            }
            else {
                // Days are appended in index order, separated by single spaces. For example, flags
                // set at indices 3 and 5 give the two three-letter abbreviations of those labels
                // joined by a space.
                for (int i = 3; i < alarmRepeatOptions.size(); i++) {
                    if (alarmRepeatOptions.get(i) == 1) {
                        if (repeatString.length() > 0) repeatString = repeatString.concat(" ");
                        // Each label loses the text "Every " and is then cut to its first three
                        // characters; a label shorter than that after removal throws
                        // StringIndexOutOfBoundsException.
                        String day = (Consts.Alarm_RepeatArr.get(i)).replace("Every ", "").substring(0, 3);
                        repeatString = repeatString.concat(day);
                    }
                }
                // These exact strings match only when the labels at indices 3 to 9 abbreviate in
                // order to Mon through Sun. A full week becomes the literal "Everyday", while Mon
                // through Fri maps to entry 1 and Sat Sun maps to entry 2.
                if (repeatString.equals("Mon Tue Wed Thu Fri Sat Sun")) repeatString = "Everyday";
                else if (repeatString.equals("Mon Tue Wed Thu Fri")) repeatString = Consts.Alarm_RepeatArr.get(1);
                else if (repeatString.equals("Sat Sun")) repeatString =  Consts.Alarm_RepeatArr.get(2);
            }
        }
        // A null or empty list, or one with no flag set, falls back to entry 0.
        if (repeatString.equals("")) {
            repeatString =  Consts.Alarm_RepeatArr.get(0);
        }
    }

    /**
     * @return hours
     */
    public int getHours() {
        return hours;
    }

    /**
     * @param hours
     */
    public void setHours(int hours) {
        this.hours = hours;
    }

    /**
     * @return mins
     */
    public int getMins() {
        return mins;
    }

    /**
     * @param mins
     */
    public void setMins(int mins) {
        this.mins = mins;
    }

    /**
     * @return ampm
     */
    public int getAmpm() {
        return ampm;
    }

    /**
     * @param ampm
     */
    public void setAmpm(int ampm) {
        this.ampm = ampm;
    }

    /**
     * @return alarmSoundID
     */
    public int getAlarmSoundID() {
        return alarmSoundID;
    }

    /**
     * @param alarmSoundID
     */
    public void setAlarmSoundID(int alarmSoundID) {
        this.alarmSoundID = alarmSoundID;
    }
}
