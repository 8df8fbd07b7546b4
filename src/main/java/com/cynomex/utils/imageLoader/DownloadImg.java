/*
 * Fetches one image off the UI thread from the first URL given to execute. Back on the UI thread
 * it sets that image on the ImageView, clears the view's background and calls postDownloadImage. A
 * null bitmap or a null view leads to cancelImgTask instead.
 */
package com.cynomex.utils.imageLoader;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.cynomex.interfaces.ActivityInterface;
import com.cynomex.utils.ImageLoader;

public class DownloadImg extends AsyncTask<String, Void, Bitmap>
{

    private ImageView iv;
    ActivityInterface mainContext;

    public DownloadImg(ActivityInterface mainContext, ImageView iv)
    {
	this.iv = iv;
	this.mainContext = mainContext;
    }

    @Override
    protected Bitmap doInBackground(String... urls)
    {

	String imageURL = urls[0];
	Bitmap bitmap = null;
	try
	{
	    bitmap = new ImageLoader().loadThis(imageURL);
	    mainContext.loadThisImage();
	} catch (Exception e)
	{
	    // Any exception drops the bitmap, including one from loadThisImage after a good fetch.
	    return null;
	}
	return bitmap;
    }

    protected void onPostExecute(Bitmap result)
    {
	if (result != null && iv != null)
	{
	    if (iv != null && iv != null)
	    {
		iv.setImageBitmap(result);
		iv.setBackgroundResource(0);
		mainContext.postDownloadImage();
	    } else
		mainContext.cancelImgTask();
	} else
	    mainContext.cancelImgTask();

    }
}
