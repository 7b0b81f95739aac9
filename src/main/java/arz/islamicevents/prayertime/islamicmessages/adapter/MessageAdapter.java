package arz.islamicevents.prayertime.islamicmessages.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each phrase of the grid as its keyword, inflated from the given layout, at the item's text
 * size and square size.
 */
public class MessageAdapter extends ArrayAdapter<MessageItem> {
    /**
     * The layout to inflate. Its root must be a TextView, because getView casts to it.
     */
    final int resource;

    public MessageAdapter(Context context, int resource, List<MessageItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageItem item = getItem(position);
        // A recycled view is reused as it is. Text and size are reset below for every position.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false));
        view.setText(item.keyword);
        // The one-argument setTextSize reads the value as sp.
        view.setTextSize(item.textSize);
        // AbsListView params because the parent is a GridView, giving an item square on each side.
        view.setLayoutParams(new AbsListView.LayoutParams(item.size, item.size));
        return view;
    }
}
