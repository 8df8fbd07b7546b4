/*
 * Fills a gallery grid with video thumbnails loaded from the network. For each VideoData it builds
 * a thumbnail URL with size and crop query parameters and hands that URL to a RemoteImageView. The
 * view is reset before loading, and recycled cells keep their holder in the view tag so the image
 * view is looked up only once.
 */
package com.cynomex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cynomex.R;
import com.cynomex.data.VideoData;
import com.cynomex.utils.Dimensions;
import com.cynomex.view.RemoteImageView;

public class VideoThumbAdapter extends BaseAdapter {

    /**
     * Static, so it is shared by all instances and replaced by each constructor.
     */
    private static LayoutInflater inflater = null;
    private Activity activity;
    /**
     * Elements must be VideoData, because getView casts them without checking.
     */
    private Object[] data;

    public VideoThumbAdapter(Activity activity, Object[] objects) {
        this.activity = activity;
        data = objects;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.length;
    }

    /**
     * Returns the position, not the VideoData at it.
     */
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

        ViewHolder holder;

        // Only new cells get a holder; recycled cells reuse the one stored in their tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.grid_gallery_thumb, null);

            holder = new ViewHolder();
            holder.image = vi.findViewById(R.id.gallery_grid_thumb);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        VideoData aVideo = (VideoData) data[position];

        // Width and height both come from Dimensions.getDimension(67), so the requested thumbnail
        // is square. The other parameters are appended as fixed text after the thumb URL.
        final String thumbUrl = aVideo.thumbUrl() + "?w=" + Dimensions.getDimension(67) + "&h=" + Dimensions.getDimension(67) + "&zc=1&s=0&a=t&q=89";

        // The image view's tag is replaced with the current URL on every bind, including binds of
        // recycled cells.
        holder.image.setTag(thumbUrl);
        holder.image.reset();

        if (thumbUrl != null) {
            holder.image.setImageUrl(thumbUrl);
            holder.image.loadImage();
        }

        return vi;
    }

    public static class ViewHolder {
        public RemoteImageView image;
    }
}
