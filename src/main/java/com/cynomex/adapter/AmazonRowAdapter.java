/*
 * Shows an array of purchase entries as rows with artist, song name, a price button and cover art
 * loaded through Universal Image Loader. Each bind builds a mobile product link from the entry's
 * ASIN and stores it in the buy button's tag. The adapter's onClick passes that link to the
 * ListViewInterface through onClickRow. Rows are recycled through a ViewHolder that caches only
 * the image view.
 */
package com.cynomex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cynomex.R;
import com.cynomex.data.AmazonInfo;
import com.cynomex.interfaces.ListViewInterface;

public class AmazonRowAdapter extends BaseAdapter implements View.OnClickListener {

	public static class ViewHolder {
		public TextView text;
		public ImageView image;
	}

	protected AsyncTask<String, Void, Bitmap> currentTask;

	private Context context;
	private Object[] objectList;
	private ListViewInterface main;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public AmazonRowAdapter(Context _context, ListViewInterface _main,
			Object[] _objectList, ImageLoader loader) {
		context = _context;
		objectList = _objectList;
		main = _main;
		imageLoader = loader;

		// Images shown by this adapter are cached both in memory and on disk, and no stub image is
		// configured.
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return objectList.length;
	}

	@Override
	public Object getItem(int index) {
		return objectList[index];
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		View v = view;
		ViewHolder holder = null;

		// Assumes every element of objectList is an AmazonInfo. Any other type throws
		// ClassCastException here.
		AmazonInfo amazonInfo = (AmazonInfo) objectList[index];

		if (v == null) {
			v = inflater.inflate(R.layout.row_amazon_buy, null);
			holder = new ViewHolder();
			holder.image = v.findViewById(R.id.amazon_artimage);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// The text views are looked up on every bind rather than through the holder, so recycling
		// saves only the image lookup.
		TextView txtView = v.findViewById(R.id.amazon_artist_name);
		txtView.setText(amazonInfo.artistName());
		txtView = v.findViewById(R.id.amazon_song_name);
		txtView.setText(amazonInfo.songName());

		// The ASIN appears twice: once in the path and once as creativeASIN. The rest of the query
		// string is fixed.
		String url = "http://www.amazon.com/gp/aw/d/" + amazonInfo.ASIN()
				+ "/ref=redir_mdp_mobile/182-5214205-2974254?tag=ws&linkCode=xm2&camp=2025&creative=165953&SubscriptionId=&creativeASIN="
				+ amazonInfo.ASIN();
		Button button = v.findViewById(R.id.amazon_buy_btn);
		button.setTag(url);
		button.setText(amazonInfo.price());
		button.setOnClickListener(this);


		String albImg = amazonInfo.songImgMedium();

		// When the entry has no medium image URL, the loader is not called and the image view is
		// left as it was.
		if (albImg != null) {
			imageLoader.displayImage(albImg, holder.image, options);
		}

		return v;
	}

	protected void cancelTask() {
		currentTask.cancel(true);
	}

	@Override
	public void onClick(View v) {
		main.onClickRow((String) v.getTag());
	}

}
