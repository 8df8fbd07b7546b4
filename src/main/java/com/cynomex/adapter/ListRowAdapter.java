/*
 * Backs a list view with an array of row strings: each row inflates a left-arrow layout, shows its
 * string, and keeps that same string as the row's tag. A click on a row passes the tag back to the
 * supplied listener's onClickRow. Views handed back for reuse are refilled rather than inflated
 * again.
 */
package com.cynomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynomex.R;
import com.cynomex.interfaces.ListViewInterface;

public class ListRowAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private Object[] objectList;
    private ListViewInterface main;

    public ListRowAdapter(Context aContext, ListViewInterface aMain, Object[] aList) {
        context = aContext;
        objectList = aList;
        main = aMain;
    }

    @Override
    public int getCount() {
        return objectList.length;
    }

    @Override
    public Object getItem(int position) {
        return objectList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    View vi=convertView;

    // The cast requires every element of the array to be a String; any other type throws
    // ClassCastException when its row is bound.
    String text = (String) objectList[position];

    if(convertView==null) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi = inflater.inflate(R.layout.row_holder_arrow_left, null);
    }

    TextView textView = vi.findViewById(R.id.arrow_row_text);
    textView.setText(text);

    // The tag carries the text, so onClick can report the row without any position lookup.
    vi.setTag(text);
    vi.setOnClickListener(this);

    return vi;
 }

    @Override
    public void onClick(View view) {
        main.onClickRow((String) view.getTag());
    }
}
