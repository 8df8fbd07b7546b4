/*
 * Shows an array of song entries as history rows with artist, song name and a buy button, using
 * the same row layout as the buy list. Tapping the button sends the song name, held in the
 * button's tag, to HistoryListView.onBuyClicked through one shared listener.
 */
package com.cynomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cynomex.R;
import com.cynomex.data.SongInfo;
import com.cynomex.modules.HistoryListView;

public class HistoryRowAdapter extends BaseAdapter {


    private Context context;
    private Object[] objectList;
    private HistoryListView main;

    public HistoryRowAdapter(Context _context,HistoryListView _main, Object[] _objectList) {
        context = _context;
        objectList = _objectList;
        main = _main;
    }

    @Override
    public int getCount() {
        return objectList.length;
    }

    @Override
    public Object getItem(int index) {
        return objectList[index];
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        View v = view;
        // Assumes every element of objectList is a SongInfo. Any other type throws
        // ClassCastException.
        SongInfo song = (SongInfo) objectList[index];

        // There is no holder. A row is inflated only when no recycled view is passed in, and the
        // views are looked up again on every bind.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_song_buy, null);

        }
        TextView txt = v.findViewById(R.id.buy_artist_name);
        txt.setText(song.artistName());
        txt = v.findViewById(R.id.buy_song_name);
        txt.setText(song.songName());

        Button button = v.findViewById(R.id.song_buy_btn);

        // The tag is reset on every bind, so a recycled button reports the song its row now shows.
        button.setOnClickListener(buyClick);
        button.setTag(song.songName());
        return v;
    }


    /**
     * One listener instance serves every row's button and relies only on the tag to know which
     * song was tapped.
     */
    View.OnClickListener buyClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            main.onBuyClicked((String) view.getTag());
        }
    };
}
