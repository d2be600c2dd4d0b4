package com.daldetec.loan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.daldetec.loan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The strings that contain the typed key words; a tap on one hands it to the listener.
 */
public class FilterArrayAdapter extends BaseAdapter implements Filterable {

    /**
     * Called with the text of the tapped row. It is called only when a listener was given.
     */
    public interface OnTextCheckListener {
        void onTextCheck(String text);
    }

    private final LayoutInflater mInflater;
    private final OnTextCheckListener mListener;
    /**
     * mData is the full list. mShown is what the list shows: either mData itself or the matches
     * from the last filtering.
     */
    private List<String> mData = new ArrayList<String>();
    private List<String> mShown = new ArrayList<String>();

    public FilterArrayAdapter(Context context, OnTextCheckListener listener) {
        mInflater = LayoutInflater.from(context);
        mListener = listener;
    }

    public void setData(List<String> data) {
        mData = data == null ? new ArrayList<String>() : data;
        // Showing mData itself drops the result of any earlier filtering until the filter runs
        // again.
        mShown = mData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mShown.size();
    }

    @Override
    public String getItem(int position) {
        return mShown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ppd_layout_expandable_list_view_item_child_single_text, parent, false);
        }
        final String text = getItem(position);
        TextView textView = (TextView) convertView.findViewById(R.id.tv_expandable_list_view_item_child);
        textView.setText(text);
        // The click listener is set again on every bind because rows are recycled. Each listener
        // holds this row's text, so a reused row reports its new string.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTextCheck(text);
                }
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filtering builds a new list and only reads mData. mShown is replaced later, in
                // publishResults, on the UI thread.
                List<String> matches = new ArrayList<String>();
                for (String s : mData) {
                    // A null constraint keeps every string. Otherwise a string is kept when it
                    // contains the typed text exactly, including case.
                    if (constraint == null || s.contains(constraint)) {
                        matches.add(s);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mShown = (List<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
