/*
 * Holds one entry of a song history: the station name, cue title, artist name and an int
 * timestamp. Each field has a getter and a setter of the same name, told apart only by their
 * parameters.
 */
package com.cynomex.data;

public class SongHistoryInfo {
    private String stationName;
    private String cueTitle;
    private String artistName;
    /**
     * Stored as an int, so a value outside the int range would have to be shortened before it is
     * set.
     */
    private int timeStamp;

    public String _stationName() {
        return stationName;
    }
    public String _cueTitle() {
        return cueTitle;
    }
    public String _artistName() {
        return artistName;
    }
    public int _timeStamp() {
        return timeStamp;
    }

    public void _cueTitle(String CueTitle) {
        cueTitle = CueTitle;
    }

    public void _artistName(String ArtistName) {
        artistName = ArtistName;
    }

    public void _stationName(String StationName) {
        stationName = StationName;
    }

    public void _timeStamp(int TimeStamp) {
        timeStamp = TimeStamp;
    }
    
    
    /**
     * All fields are Strings or an int, so the copy shares no mutable state with the original.
     */
    public SongHistoryInfo copy() {
        SongHistoryInfo copy = new SongHistoryInfo();
        copy.artistName = artistName;
        copy.stationName = stationName;
        copy.cueTitle = cueTitle;
        copy.timeStamp = timeStamp;
        return copy;
    }
}
