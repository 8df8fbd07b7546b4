/*
 * Grid adapter for a gallery's photos, with each cell a square thumbnail. Each bind picks the
 * thumbnail URL, or the full photo URL when the thumbnail is empty, then appends size and crop
 * parameters and starts a RemoteImageView load. Cells are recycled through a ViewHolder kept in
 * the view's tag.
 */
package com.cynomex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cynomex.R;
import com.cynomex.data.PhotoData;
import com.cynomex.utils.Dimensions;
import com.cynomex.view.RemoteImageView;

import java.util.List;

public class GalleryThumbAdapter extends BaseAdapter {

	private Activity activity;
	private List<PhotoData> data;

	/**
	 * Static, so every instance of this adapter shares one inflater, and the latest constructed
	 * adapter's activity supplies it.
	 */
	private static LayoutInflater inflater = null;

	public GalleryThumbAdapter(Activity a, List<PhotoData> d) {
		activity = a;
		data = d;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder = null;
		String tempThumbUrl = "";

		// Tests convertView, which equals vi at this point, so the branch separates a fresh cell
		// from a recycled one.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.grid_gallery_thumb, null);

			holder = new ViewHolder();
			holder.image = vi
					.findViewById(R.id.gallery_grid_thumb);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		PhotoData tempPhotoData = data.get(position);
		// thumbUrl must not be null, because equals is called on it directly below.
		tempThumbUrl = tempPhotoData.thumbUrl();

		// fall back to the full photo when there is no thumbnail
		if (tempThumbUrl.equals("")) {
			tempThumbUrl = tempPhotoData.photoUrl();
		}

		// Width and height both come from Dimensions.getDimension(68), so the request is square.
		// Crop and quality values are fixed.
		tempThumbUrl += "?w=" + Dimensions.getDimension(68) + "&h="
				+ Dimensions.getDimension(68) + "&zc=1&s=0&a=t&q=89";
		holder.image.setTag(tempThumbUrl);

		// The loader is disabled before the URL is set and the load is started.
		holder.image.disableLoader();

		if (tempThumbUrl != null) {
			holder.image.setImageUrl(tempThumbUrl);
			holder.image.loadImage();
		}

		return vi;
	}

	public static class ViewHolder {

		public RemoteImageView image;
	}

}
