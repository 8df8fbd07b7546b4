package com.cynomex.interfaces;

import android.widget.ImageView;

/**
 * Row actions of StationListFavAdapter; stations are named by mountID.
 */
public interface StationListListener {
	void openThisStation(String mountID);
	void favoriteThisStation(String mountID, ImageView favoriteButton);
}
