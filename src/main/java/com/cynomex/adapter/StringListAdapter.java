/*
 * Shows a list of SelectionItemVO entries as label rows with a tick mark that is visible only for
 * selected items. It uses the view-holder pattern: the label and image views are looked up once,
 * when a row is inflated, and stored in the row's tag for later binds. Selection state is not
 * changed here; each bind just reflects the item's current isSelected value.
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
import com.cynomex.data.SelectionItemVO;

import java.util.ArrayList;
import java.util.List;

public class StringListAdapter extends BaseAdapter {

    private Context context;
    private List<SelectionItemVO> objList;
    /**
     * Fetched once in the constructor and reused for every inflation.
     */
    private LayoutInflater inflater = null;

    public StringListAdapter(Context aContext, ArrayList<SelectionItemVO> aList) {
        context = aContext;
        // The list reference is stored as given, so getCount and getView always read its current
        // contents.
        objList = aList;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return objList.size();
    }

    @Override
    public Object getItem(int position) {
        return objList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;

        SelectionItemVO item = objList.get(position);

        // Here we use a convertView to make sure that we aren't recreating new Views every time.
        // First check to see if the view is null. If so, we inflate the layout
        if (convertView == null) {
            vi = inflater.inflate(R.layout.row_selection, null);

            // The holder and the tick image are set up only for newly inflated rows; the tick
            // drawable is the same for every row, so it never needs setting again.
            ViewHolder holder = new ViewHolder();
            holder.image = vi.findViewById(R.id.selection_row_image);
            holder.image.setImageResource(R.drawable.tick_green);
            holder.text = vi.findViewById(R.id.selection_row_label1);
            vi.setTag(holder);
        }

        // Runs on every bind, so new and recycled rows are both read through the holder stored in
        // the tag.
        ViewHolder holder = (ViewHolder) vi.getTag();
        holder.text.setText(item.getLabel());

        // INVISIBLE keeps the tick's layout space, so labels stay aligned whether or not an item
        // is selected.
        holder.image.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE );

        return vi;
    }

    /**
     * Caches a row's two child views so binding needs no findViewById calls.
     */
    public static class ViewHolder {
        public ImageView image;
        public TextView text;
    }
}
