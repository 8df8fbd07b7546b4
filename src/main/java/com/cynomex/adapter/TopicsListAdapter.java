/*
 * Lists topic titles, each with a count of its articles in parentheses. It reads two parallel
 * arrays: entry i of topics is the title, and entry i of articleArray is that topic's list of
 * article numbers. Each row is tagged with its title string, so a click passes that title to the
 * TopicsList's onClickRow.
 */
package com.cynomex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynomex.R;
import com.cynomex.modules.articles.TopicsList;

import java.util.LinkedHashMap;
import java.util.List;

public class TopicsListAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity activity;
    private Object[] topics;
    private TopicsList main;
    /**
     * Static, so it is shared by all instances, and each new adapter replaces it with one from its
     * own activity.
     */
    private static LayoutInflater inflater = null;
    private LinkedHashMap<String, List<Integer>> data;
    /**
     * Must be at least as long as topics, because getView indexes it by the same position.
     */
    private Object[] articleArray;

    public TopicsListAdapter(Activity activity, TopicsList aMain, Object[] topics, Object[] articleArray) {
        this.activity = activity;
        this.topics = topics;
        this.articleArray = articleArray;
        this.main = aMain;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return topics.length;
    }

    /**
     * Returns the position itself, not the topic, so callers get an Integer back.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.row_topics, null);

        TextView title = vi.findViewById(R.id.topics_title);
        title.setText((String) topics[position]);
        TextView count = vi.findViewById(R.id.topics_count);
        // An unchecked cast: each element must be a List<Integer>. A list holding three entries
        // shows as "(3)".
        List<Integer> articles = (List<Integer>) articleArray[position];
        count.setText("(" + articles.size() + ")");

        vi.setOnClickListener(this);
        // The tag is the topic title, which onClick casts back to String.
        vi.setTag(topics[position]);

        return vi;
    }

    public void onClick(View view) {
        main.onClickRow((String) view.getTag());
    }

}
