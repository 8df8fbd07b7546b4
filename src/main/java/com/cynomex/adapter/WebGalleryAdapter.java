package com.cynomex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.cynomex.gallery.GalleryView;

import java.util.List;

/**
 * Full-screen photos for the gallery viewer, loaded from their URLs through AQuery. It keeps the
 * list it is given, so removals that GalleryView makes show after notifyDataSetChanged.
 */
public class WebGalleryAdapter extends BaseAdapter {

	private GalleryView activity;
	private List<String> imageUrls;

	public WebGalleryAdapter(GalleryView a, List<String> urls) {
		activity = a;
		imageUrls = urls;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(activity);
			image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// Memory and file cache, as RemoteImageView loads its images.
		new AQuery(activity).id(image).image(imageUrls.get(position), true, true);
		return image;
	}
}
