/*
 * Shows an array of gallery entries as rows with a photo count, a thumbnail and a title, and
 * clears the credit text on each bind. Rows are recycled through a ViewHolder kept in the view's
 * tag. The thumbnail view is reset on every bind and loads again only when the gallery has a
 * thumbnail URL. Each adapter creates its own lazy-loading ImageLoader and exposes it publicly.
 */
package com.cynomex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynomex.R;
import com.cynomex.data.GalleryListInfo;
import com.cynomex.lazyloading.ImageLoader;
import com.cynomex.view.RemoteImageView;

public class GalleryListRowAdapter extends BaseAdapter {
	private Object[] data;
	private Activity activity;
	/**
	 * Static, so every instance of this adapter shares one inflater, and the latest constructed
	 * adapter's activity supplies it.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	public GalleryListRowAdapter(Activity a, Object[] d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The loader is built from the application context rather than the activity.
		imageLoader = new ImageLoader(activity.getApplicationContext());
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
		ViewHolder holder = null;
		View imageLayout = null;
		if (convertView == null) {
			imageLayout = inflater.inflate(R.layout.row_image_list, null);

			holder = new ViewHolder();
			holder.text = imageLayout
					.findViewById(R.id.gallery_grid_list_row_text);
			holder.image = imageLayout
					.findViewById(R.id.gallery_grid_list_row_thumb);
			imageLayout.setTag(holder);
		} else {
			imageLayout = convertView;
			holder = (ViewHolder) imageLayout.getTag();
		}

		GalleryListInfo gallery = (GalleryListInfo) data[position];

		// Prefixing "" turns the count into text. Passing an int directly to setText would be
		// treated as a string resource id.
		holder.text.setText("" + gallery.photoCount());
		holder.image.setTag(gallery.thumbnailUrl());
		// The reset runs whether or not a URL follows. With a null thumbnail URL, nothing is
		// loaded after it.
		holder.image.reset();
		if (gallery.thumbnailUrl() != null) {
			holder.image.setImageUrl(gallery.thumbnailUrl());
			holder.image.disableLoader();
			holder.image
					.setNoImageDrawable(R.drawable.placeholder_articlelist);
			holder.image.loadImage();
		}

		TextView txtView = imageLayout
				.findViewById(R.id.gallery_grid_list_row_title);
		txtView.setText(gallery.title());
		txtView = imageLayout
				.findViewById(R.id.gallery_grid_list_row_credittext);
		// The credit text is blanked on every bind, so a recycled row never keeps text from an
		// earlier use.
		txtView.setText("");
		return imageLayout;
	}

	public static class ViewHolder {
		public TextView text;
		public RemoteImageView image;
	}
}
