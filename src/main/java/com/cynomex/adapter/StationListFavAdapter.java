/*
 * Shows station rows (name and tag line) from an array of StationInfo and, when enabled at
 * construction, a star icon reflecting each station's favorite state. The row and the star share
 * the station's mountID as their view tag. A row click calls openThisStation, and a star click
 * calls favoriteThisStation with the star view. Both calls are skipped when no listener was
 * supplied, so the list can be shown read-only. Rows passed back for reuse are refilled rather
 * than inflated again.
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
import com.cynomex.interfaces.StationListListener;

public class StationListFavAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private Object[] stationList;
    private StationListListener main;
    /**
     * Fixed for the adapter's lifetime, so every row in a list gets the same icon treatment.
     */
    private boolean showFavIcon;
    View.OnClickListener onFavClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A null listener makes star taps do nothing instead of throwing.
            if(main != null)main.favoriteThisStation((String) view.getTag(), (ImageView) view);
        }
    };

    public StationListFavAdapter(Context aContext, StationListListener aMain, Object[] sList, boolean aShowFav) {
        context = aContext;
        stationList = sList;
        main = aMain;
        showFavIcon = aShowFav;
    }

    @Override
    public int getCount() {
        return stationList.length;
    }

    @Override
    public Object getItem(int position) {
        return stationList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        StationInfo item = (StationInfo) stationList[position];

        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = li.inflate(R.layout.row_station_fav, null);
        }

        TextView stationName = vi.findViewById(R.id.station_row_station_name);
        // Visibility is forced on each bind, so the name shows no matter how the layout declares
        // it.
        stationName.setVisibility(View.VISIBLE);
        stationName.setText(item.stationName());

        TextView stationTag = vi.findViewById(R.id.station_row_station_tag);
        stationTag.setText(item.tagLine());

        // When this is false, the icon view is never touched and keeps whatever visibility and
        // image the inflated layout gives it.
        if (showFavIcon) {
            ImageView favIcon = vi.findViewById(R.id.station_row_fav_icon);
            favIcon.setVisibility(View.VISIBLE);
            // The image follows isFavorited at bind time; after the favorite state changes, the
            // row shows the new star only once it is bound again.
            if (item.isFavorited()) {
                favIcon.setImageResource(R.drawable.star_select);
            } else {
                favIcon.setImageResource(R.drawable.star_unselect);
            }
            favIcon.setTag(item.mountID());
            favIcon.setOnClickListener(onFavClick);
        }

        vi.setTag(item.mountID());
        vi.setOnClickListener(this);

        return vi;
    }

    @Override
    public void onClick(View view) {
        // With no listener, row clicks are ignored.
        if (main != null) {
            main.openThisStation((String) view.getTag());
        }
    }

}
