package com.cynomex.data;

/**
 * Tokens between percent signs, such as %mountid% or %artist%, are placeholders. They must be
 * replaced with real values before a URL is requested.
 */
public final class FeedData {
    // api url for stations
    public static final String StationListXMLURL = "http://mobile.stationhost.example/api2/?device=android";
    // api url for featured content
    public static final String FeaturedXMLURL = "http://mobile.stationhost.example/api2/?device=android&data=dl";
    // api url for entertainment    
    public static final String EntertainmentXMLURL = "http://mobile.stationhost.example/api2/?device=android&data=national";
    // api url for songinfo (itunes)
    public static final String SongInfoURL = "http://ax.itunes.apple.com/WebObjects/MZStoreServices.woa/wa/wsSearch?term=%artist%+%song%&limit=1&entity=song";
    /**
     * Album lookup by %albumid%. The entity=song parameter makes the response list the album's
     * tracks as well as the album.
     */
    public static final String AlbumInfoURL = "https://itunes.apple.com/lookup?id=%albumid%&entity=song";
    // api url for ads with the mount_id
    public static final String AdXMLURL = "http://mobile.stationhost.example/api2/?data=sponsor&device=android&mount_id=%mountid%";
    // api url for song history with the mount_id
    public static final String SongHistoryURL = "http://playerservices.streamtheworld.com/public/nowplaying?mountName=%mountid%&numberToFetch=10&eventType=track";
    // api url for national news
    public static final String NATIONALNEWSXMLURL = "http://pipes.yahoo.com/pipes/pipe.run?_id=YOUR_PIPE_ID&_render=rss";    
    // format for weather api
    public static final String WEATHERURL = "lat=%latitude%&lon=%longitude%";
}
