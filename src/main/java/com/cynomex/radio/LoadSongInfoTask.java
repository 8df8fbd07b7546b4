package com.cynomex.radio;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.cynomex.RadioPup;
import com.cynomex.data.SongInfo;
import com.cynomex.parser.FeedParser;
import com.cynomex.parser.RadioPupFeedParser;

import java.net.URLEncoder;
import java.util.regex.Pattern;

//Uses RadioPupFeedParser to look up additional song and album information on iTunes
class LoadSongInfoTask extends AsyncTask<String, Void, SongInfo> {

	RadioPlayer mainContext;
	private ProgressDialog dialog;
	private int errorCode;

	public LoadSongInfoTask(RadioPlayer base) {    		
		errorCode = 0;
		mainContext = base;

	}

	protected void onPreExecute() {

	}

	protected SongInfo doInBackground(final String... args) {
		SongInfo songInfo = null;
		FeedParser parser=null;
		try
		{
			//Clean song and artist before conversion
			String artistRaw = args[0];
			String songRaw = args[1];
			// Drops "feat." and everything after it from the artist, ignoring case, so "Artist
			// feat. Guest" becomes "Artist ".
			Pattern p = Pattern.compile("([F|f][E|e][A|a][T|t])\\.(.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			artistRaw = p.matcher(artistRaw).replaceAll(""); //Replace Any thing after FEAT.
			p = Pattern.compile("\\*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			// Asterisks become spaces in both the artist and the song before encoding.
			artistRaw = p.matcher(artistRaw).replaceAll(" ");
			songRaw = p.matcher(songRaw).replaceAll(" ");
			p = Pattern.compile("\\((.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			// Drops everything from the first "(" in the song, so "Song (Remix)" becomes "Song ".
			songRaw = p.matcher(songRaw).replaceAll("");

			//generate the iTunes Feed URL, with cleaning the song and artist




			String albumFeedUrl = "http://ax.itunes.apple.com/WebObjects/MZStoreServices.woa/wa/wsSearch?term=%artist%+%song%&limit=1&entity=song";
			p = Pattern.compile("%song%", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			// replaceAll reads "$" and "\" in the replacement specially. URLEncoder turns these
			// into %24 and %5C, and turns spaces into "+" to match the separator in the template.
			albumFeedUrl = p.matcher(albumFeedUrl).replaceAll(URLEncoder.encode(songRaw));

			p = Pattern.compile("%artist%", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			albumFeedUrl = p.matcher(albumFeedUrl).replaceAll(URLEncoder.encode(artistRaw));

			Log.i( "radioPup Song Data:" , albumFeedUrl );

			parser = new RadioPupFeedParser(albumFeedUrl, (RadioPup)mainContext.getApplication());
			songInfo = parser.parseTrackInfo();
			// Resets the artist and song to the uncleaned arguments, so the shortened search terms
			// are not shown.
			songInfo.artistName(args[0]);
			songInfo.songName(args[1]);
			//If albumTitle is not null, try to pull the album information
			if(songInfo.albumTitle() != null && songInfo.albumTitle().length()>0)
			{	
				//we have an album ID, grab the tracks associated with it
				String trackFeedUrl = "https://itunes.apple.com/lookup?id=%albumid%&entity=song";
				p = Pattern.compile("%albumid%", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
				trackFeedUrl = p.matcher(trackFeedUrl).replaceAll(URLEncoder.encode(songInfo.albumID()));

				//fetch the album tracks and add them to the song info
				parser = new RadioPupFeedParser(trackFeedUrl, (RadioPup)mainContext.getApplication());
				songInfo.tracks(parser.parseAlbumInfo());
			}

			if (songInfo == null) 
			{
				this.errorCode = parser.getErrorCode();
			}
		}catch (Exception e) {
			// Any exception makes the task return null. updateSongData then receives null with
			// errorCode as last set.
			Log.e("RadioPlayer Parse Error", "Exception:" + (e.getMessage()!= null ? e.getMessage() : "" ));
			return null;
		}


		return songInfo;
	}
	//--------------------------------------------------------------------------------------------------


	protected void onPostExecute(SongInfo result) {
		mainContext.updateSongData(result, errorCode);
	}
}
//==================================================================================================
