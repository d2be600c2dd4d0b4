package com.daldetec.loan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one item layout: getView inflates or reuses the row, then bindData fills it
 * through getViewFromHolder/bindText, which look the row's views up once (ViewHolder). The item id
 * is the position.
 */
public abstract class AbsViewHolderAdapter<T> extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final int mLayoutRes;
    private List<T> mData = new ArrayList<T>();
    /**
     * The row being bound. It is valid only inside bindData, because getView sets it just before.
     */
    private View mCurrentView;

    public AbsViewHolderAdapter(Context context, int layoutRes) {
        mInflater = LayoutInflater.from(context);
        mLayoutRes = layoutRes;
    }

    public void update(List<T> data) {
        // The list is kept, not copied: later changes to it appear after the next
        // notifyDataSetChanged.
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any convertView has this layout, since the adapter has one view type.
        mCurrentView = convertView == null ? mInflater.inflate(mLayoutRes, parent, false) : convertView;
        bindData(position, getItem(position));
        return mCurrentView;
    }

    protected abstract void bindData(int position, T item);

    protected View getViewFromHolder(int id) {
        // Meaningful only during bindData; elsewhere it reads the last bound row, or null before
        // any.
        return ViewHolder.getView(mCurrentView, id);
    }

    protected void bindText(int id, CharSequence text) {
        ((TextView) getViewFromHolder(id)).setText(text);
    }

    protected void bindText(int id, int stringRes) {
        ((TextView) getViewFromHolder(id)).setText(stringRes);
    }
}
