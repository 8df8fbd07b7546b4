package com.cynomex.interfaces;

/**
 * A list screen whose rows report their tag when tapped.
 */
public interface ListViewInterface {
	void onClickRow(String tag);
	void cancelImgTask();
}
