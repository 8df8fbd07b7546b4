package com.cynomex.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cynomex.data.ArticleData;
import com.cynomex.fragments.WebviewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One WebviewFragment per article, given the article's post URL under "LINK_URL".
 */
public class ArticleViewAdapter extends FragmentPagerAdapter {

	private List<ArticleData> iList;
	private ArrayList<Fragment> mFragments;

	public ArticleViewAdapter(FragmentManager fm) {
		super(fm);
	}

	public ArticleViewAdapter(FragmentManager fm, List<ArticleData> data) {
		super(fm);
		mFragments = new ArrayList<Fragment>();
		iList = data;
	}

	@Override
	public int getCount() {
		return iList.size();
	}

	/**
	 * Pages are rebuilt when the list changes, each kept under its own article's id.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public long getItemId(int position) {
		return iList.get(position).postUrl().hashCode();
	}

	/**
	 * A new fragment is built on each call. FragmentPagerAdapter only calls this when it holds no
	 * fragment for the article's id.
	 */
	@Override
	public Fragment getItem(int position) {
		String postUrl = iList.get(position).postUrl();
		Bundle bundle = new Bundle();

		WebviewFragment webviewfrag = new WebviewFragment();
				bundle.putString("LINK_URL", postUrl);
				webviewfrag.setArguments(bundle);
		return webviewfrag;
	}
}
