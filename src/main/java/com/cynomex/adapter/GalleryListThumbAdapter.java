/*
 * Grid adapter that shows each gallery entry as a thumbnail cell with its photo count. Cells are
 * recycled through a ViewHolder kept in the view's tag. The placeholder drawable is set when a
 * cell is created and again on each bind that has a thumbnail URL. Each bind resets the cell's
 * RemoteImageView and starts a load only when a URL is present.
 */
package com.cynomex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cynomex.R;
import com.cynomex.data.GalleryListInfo;
import com.cynomex.view.RemoteImageView;

public class GalleryListThumbAdapter extends BaseAdapter {
	private Object[] data;
	private Activity activity;
	/**
	 * Static, so all instances of this adapter share one inflater, and the most recently
	 * constructed adapter's activity supplies it.
	 */
	private static LayoutInflater inflater = null;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public GalleryListThumbAdapter(Activity a, Object[] d, ImageLoader loader) {
		activity = a;
		data = d;
		imageLoader = loader;
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.placeholder_articlelist).cacheInMemory()
				.cacheOnDisc().build();
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.length;
	}

	public Object getItem(int position) {
		// Returns the boxed position rather than the gallery entry.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View imageLayout = convertView;

		ViewHolder holder = null;
		if (imageLayout == null) {
			imageLayout = inflater.inflate(R.layout.grid_gallery_list_thumb,
					null);

			holder = new ViewHolder();
			holder.text = imageLayout
					.findViewById(R.id.gallery_grid_list_text);
			holder.image = imageLayout
					.findViewById(R.id.gallery_grid_list_thumb);
			holder.image
					.setNoImageDrawable(R.drawable.placeholder_articlelist);

			imageLayout.setTag(holder);
		} else {
			holder = (ViewHolder) imageLayout.getTag();
		}

		GalleryListInfo gallery = (GalleryListInfo) data[position];
		
		// The "" prefix turns the count into text, so setText does not treat the int as a string
		// resource id.
		holder.text.setText("" + gallery.photoCount());

		String tempThumbnail = gallery.thumbnailUrl();

		// The URL is also kept in the view's tag. The reset then clears the cell for reuse whether
		// or not a URL follows.
		holder.image.setTag(tempThumbnail);
		holder.image.reset();

		// A null thumbnail URL skips loading, leaving the cell as the reset left it.
		if (tempThumbnail != null) {
			holder.image.setImageUrl(tempThumbnail);

			holder.image
					.setNoImageDrawable(R.drawable.placeholder_articlelist);
			holder.image.disableLoader();
			holder.image.loadImage();
		}

		return imageLayout;
	}

	public static class ViewHolder {
		public TextView text;
		public RemoteImageView image;
	}
}
