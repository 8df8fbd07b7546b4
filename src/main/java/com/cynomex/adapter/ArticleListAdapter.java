/*
 * Lists articles as rows with a thumbnail, a title and a credit line. The thumbnail URL gets size
 * query parameters from screen-scaled pixel values and is loaded by the row's RemoteImageView. The
 * credit line joins the optional author with the article's age text. Rows are recycled through a
 * ViewHolder kept in the view's tag, and onClick forwards a view's String tag to the
 * ListViewInterface through onClickRow.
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
import com.cynomex.data.ArticleData;
import com.cynomex.interfaces.ListViewInterface;
import com.cynomex.utils.Dimensions;
import com.cynomex.view.RemoteImageView;

import java.util.ArrayList;

public class ArticleListAdapter extends BaseAdapter implements View.OnClickListener {

	public static class ViewHolder {
		public TextView text;
		public RemoteImageView image;
	}

	private Activity activity;
	private Context context;
	private ArrayList<ArticleData> data;
	/**
	 * Static, so all instances of this adapter share one inflater, and the most recently
	 * constructed adapter's activity supplies it.
	 */
	private static LayoutInflater inflater = null;
	private ImageLoader imageLoader;
	private ListViewInterface main;
	private DisplayImageOptions options;

	public ArticleListAdapter(ListViewInterface _main, Activity a, Context _con,
			ArrayList<ArticleData> d, ImageLoader loader) {
		activity = a;
		main = _main;
		context = _con;
		data = d;
		imageLoader = loader;

		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.placeholder_articlelist).cacheInMemory()
				.cacheOnDisc().build();

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the ArticleData at that position.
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
		if (vi == null) {
			vi = inflater.inflate(R.layout.row_article_image_list, null);

			holder = new ViewHolder();
			holder.image = vi
					.findViewById(R.id.article_image_list_row_thumb);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		ArticleData article = data.get(position);
		// Appends to thumbnail() a width of Dimensions.getPixels(90) and a height of
		// Dimensions.getPixels(68), followed by fixed crop and quality parameters.
		String tempThumbnail = article.thumbnail() + "?w="
				+ Dimensions.getPixels(90) + "&h="
				+ Dimensions.getPixels(68) + "&zc=1&s=0&a=t&q=89";
		 holder.image.setTag(tempThumbnail);

		if (tempThumbnail != null) {
			holder.image.setImageUrl(tempThumbnail);
			holder.image.disableLoader();

			holder.image
					.setNoImageDrawable(R.drawable.placeholder_articlelist);
			holder.image.loadImage();
		}

		TextView txtView = vi
				.findViewById(R.id.article_image_list_row_title);
		txtView.setText(article.title());

		txtView = vi
				.findViewById(R.id.article_image_list_row_credittext);

		// Example: author "Staff" with publishTimeDiff "3 hours" gives "By Staff | Posted 3 hours
		// ago". A null or empty author leaves only "Posted 3 hours ago".
		String tempText = "";
		tempText = "Posted " + article.publishTimeDiff() + " ago";
		if (article.author() != null && article.author().length() > 0)
			tempText = "By " + article.author() + " | " + tempText;

		txtView.setText(tempText);

		return vi;
	}

	@Override
	public void onClick(View v) {
		main.onClickRow((String) v.getTag());
	}
}
