/*
 * Loads stream metadata off the main thread. doInBackground builds a StreamMeta from the URL in
 * params[0], keeps params[1] as the stream URL to report, and refreshes the metadata.
 * onPostExecute then passes the artist, title, stream URL and metadata interval to the owning
 * PlaybackService. If reading fails it passes nulls and -1 instead.
 */
package com.cynomex.services.unused;

import android.os.AsyncTask;
import android.util.Log;

import com.cynomex.radio.unused.StreamMeta;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * MetadataTask provides an asynchronous way to load stream metadata
 * 
 */
class MetadataTask extends AsyncTask<String, Void, StreamMeta> {
	protected StreamMeta streamMeta;
	private PlaybackService mainContext;
	private String streamURL;

	/**
	 * Instantiates a new metadata task.
	 * 
	 * @param mainContext
	 *            the main context
	 */
	public MetadataTask(PlaybackService mainContext) {
		this.mainContext = mainContext;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected StreamMeta doInBackground(String... params) {
		try {
			Log.i("RadioPup : PB SERVICE","Making metadata call:"+params[0]);
			// A malformed URL leaves streamMeta null, so the refresh below throws
			// NullPointerException, which is caught and logged.
			this.streamMeta = new StreamMeta(new URL(params[0]));
		} catch (MalformedURLException e) {
			Log.i("RadioPup : PB SERVICE","MalformedURLExceptionmessage:"+e.getMessage());
			e.printStackTrace();
		}
		// Callers must pass at least two parameters, or this throws
		// ArrayIndexOutOfBoundsException.
		this.streamURL = params[1];
		String message = null;
		try {
			Log.i("RadioPup : PB SERVICE","making call to refreshmeta");
			this.streamMeta.refreshMeta();
		} catch (IOException e) {
			message = (e.getMessage() != null)? e.getMessage(): "";
			Log.i("RadioPup : PB SERVICE","IOExceptionmessage:"+message);
			Log.e(MetadataTask.class.toString(), message);
		}catch (NullPointerException e) {
			message = (e.getMessage() != null)? e.getMessage(): "";
			Log.i("RadioPup : PB SERVICE","NullPointerExceptionmessage:"+message);
		}
		Log.i("RadioPup : PB SERVICE","returning stream meta :");
		if(streamMeta != null){
			try {
				streamMeta.refreshMeta();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return this.streamMeta;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(StreamMeta result) {
		try {
			System.out.print(streamMeta.getArtist());
			// Reads from the streamMeta field rather than result. A null field or a failing getter
			// sends the fallback callback with null artist and title and an interval of -1.
			mainContext.updateMetaDataInfo(streamMeta.getArtist(),
					streamMeta.getTitle(), streamURL, streamMeta.getMetaInt());
		} catch (IOException e) {
			String message = (e.getMessage() != null)? e.getMessage(): "";
			Log.e(MetadataTask.class.toString(), message);
			mainContext.updateMetaDataInfo(null, null, streamURL, -1);
		}catch (NullPointerException e) {
			String message = (e.getMessage() != null)? e.getMessage(): "";
			Log.e(MetadataTask.class.toString(), message);
			mainContext.updateMetaDataInfo(null, null, streamURL, -1);
		}
		// Clearing the reference means the finished task no longer keeps the service reachable.
		mainContext = null;
	}

}
