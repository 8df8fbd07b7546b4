package com.cynomex.radio;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageSwitcher;

import com.cynomex.interfaces.ActivityInterface;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

//==================================================================================================
//DownloadImgSwitcher Class
//Asyncronously download, create, and display the image from an online resource

class DownloadImgSwitcher extends AsyncTask<String, Void, Drawable> {

	//will be used to check against the rPlayer.currentRadioImageURL after downloading an image to prevent possible image flashing.
	private String imageUrl = "";
	private RadioPlayer rPlayer;
	private ImageSwitcher iv;
	ActivityInterface mainContext;

	//--------------------------------------------------------------------------------------------------
	public DownloadImgSwitcher(ActivityInterface mainContext, RadioPlayer rPlayer, ImageSwitcher imageSwitcher) {
		this.rPlayer = rPlayer;
		this.iv = imageSwitcher;
		this.mainContext = mainContext;
	}

	//--------------------------------------------------------------------------------------------------
	//call ImageOperations from the string passed into this method
	protected Drawable doInBackground(String... imgUrl) {

		//pull out the url from the string array to pass into the download method, and keep it for the check in onPostExecute.
		imageUrl = imgUrl[0];
		Log.i("RadioPlayer", "DownloadImgSwitcher doInBackground imageUrl:" + imageUrl);

		// ImageOperations returns null on any failure, so onPostExecute leaves the current image
		// in place.
		return ImageOperations(mainContext, imgUrl[0], "image.jpg");
	}
	//--------------------------------------------------------------------------------------------------
	//Perform image download
	private Drawable ImageOperations(ActivityInterface ctx, String url,
			String saveFilename) {
		// Every failure, including an OutOfMemoryError while decoding a large image, falls back to
		// rPlayer.loadStationImage() and yields null.
		try {
			//retrieve Inputstream from url
			InputStream is = (InputStream) this.fetch(url);
			// A null Drawable here is handled like a failure by onPostExecute, which then changes
			// nothing.
			return Drawable.createFromStream(is, "src");
		} catch (MalformedURLException e) {
			e.printStackTrace();
			rPlayer.loadStationImage();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			rPlayer.loadStationImage();
			return null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			rPlayer.loadStationImage();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			rPlayer.loadStationImage();
			return null;
		} catch (Exception e) {
			rPlayer.loadStationImage();
			return null;
		}
	}
	//--------------------------------------------------------------------------------------------------

	//Content of the image url, expected to be an InputStream
	public Object fetch(String address) throws MalformedURLException,
	IOException, NullPointerException, Exception {
		URL url = new URL(address);


		// The type of getContent()'s result depends on the content handler, and the cast above
		// assumes an InputStream. A ClassCastException ends in the generic Exception catch.
		return url.getContent();
	}
	//--------------------------------------------------------------------------------------------------

	//place the drawable on the imageview
	protected void onPostExecute(Drawable result) {
		// Add Bitmap to ImageView if it is valid
		if (result != null && iv != null) {
			//only set image if the downloadImgTask url matches the rPlayer.currentRadioImageURL
			if ( rPlayer.currentRadioImageURL.equals(imageUrl) && iv != null) {

				if (iv == null) {
					mainContext.cancelImgTask();
				} else {
					// This runs only when the URL still equals rPlayer.currentRadioImageURL, so a
					// slow download for an earlier song cannot replace a newer image.
					iv.setImageDrawable(result);
					// Clears any placeholder background so it does not show behind or around the
					// downloaded image.
					iv.setBackgroundResource(0); //Remove the background

				}
			}
		}
	}

    }
//==================================================================================================
