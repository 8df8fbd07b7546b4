/*
 * Fills a favorites list from an array of StationInfo rows and marks with a checked icon the row
 * whose mountID equals the play-at-start ID given at construction. Two click paths share the
 * mountID stored as a view tag. Tapping the icon calls defaultThisStation with that icon view, and
 * tapping elsewhere in the row calls openThisStation. Recycled rows are reused, and the names,
 * icon image, tags and listeners are rewritten on every bind so nothing carries over from an
 * earlier row.
 */
package com.cynomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynomex.R;
import com.cynomex.data.StationInfo;
import com.cynomex.modules.FavoriteStationList;

public class MyFavAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private Object[] stationList;
    private FavoriteStationList main;
    /**
     * The constructor overwrites this default with whatever it receives; if it receives null, the
     * equals call in getView throws NullPointerException.
     */
    private String playAtStartSID = "";
    /**
     * One listener instance is shared by every icon; it tells rows apart only by the mountID
     * placed in each icon's tag.
     */
    View.OnClickListener onFavClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            main.defaultThisStation((String) view.getTag(), (ImageView) view);
        }
    };

    public MyFavAdapter(Context aContext, FavoriteStationList aMain, Object[] sList, String playAtStart) {
        context = aContext;
        stationList = sList;
        main = aMain;
        playAtStartSID = playAtStart;
    }

    public int getCount() {
        return stationList.length;
    }

    public Object getItem(int position) {
        return stationList[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        StationInfo item = (StationInfo) stationList[position];

        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = li.inflate(R.layout.row_station_fav, null);
        }

        TextView stationName = vi.findViewById(R.id.station_row_station_name);
        stationName.setText(item.stationName());
        TextView stationTag = vi.findViewById(R.id.station_row_station_tag);
        stationTag.setText(item.tagLine());
        ImageView favIcon = vi
                .findViewById(R.id.station_row_fav_icon);
        favIcon.setVisibility(View.VISIBLE);

        if (item.isFavorited()) {
        }

        // The comparison starts from the stored ID, so an item with a null mountID simply fails to
        // match. The matching row's icon is handed to main again each time that row is bound, for
        // example after scrolling it back into view.
        if (playAtStartSID.equals(item.mountID())) {
            main.setSelectedStationImage(favIcon);
            favIcon.setImageResource(R.drawable.check_select);
        } else {
            favIcon.setImageResource(R.drawable.check_unselect);
        }
        // Both the icon and the whole row carry the same mountID tag, but their listeners call
        // different methods on main.
        favIcon.setTag(item.mountID());
        favIcon.setOnClickListener(onFavClick);

        vi.setTag(item.mountID());
        vi.setOnClickListener(this);

        return vi;
    }

    public void onClick(View view) {
        main.openThisStation((String) view.getTag());
    }

}
