/*
 * Spinner adapter that lists Rates entries by month count. getView for the closed spinner and
 * getDropDownView for the open list both inflate the same item layout and write into
 * android.R.id.text1. An entry with month 0 shows the prompt message instead of a number, so it
 * can serve as a placeholder. Observers are not stored, so the spinner sees a new list only
 * through a new adapter, and equalsList lets callers compare lists first.
 */
package com.daldetec.loan.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.daldetec.loan.R;
import com.daldetec.loan.model.Rates;

import java.util.List;

/**
 * 期数选择adapter
 */
public class V3MonthAdapter  implements SpinnerAdapter {

    private Context context;
    private List<Rates> array;
    /**
     * Default prompt shown for a month-0 entry, replaced by the three-argument constructor.
     */
    private String message="请选择期数";


    public V3MonthAdapter(Context context, List<Rates> array) {
        this.context = context;
        this.array = array;
    }

    public V3MonthAdapter(Context context, List<Rates> array,String message) {
        this.context = context;
        this.array = array;
        this.message=message;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = null;

        Rates rates=array.get(position);

        if (convertView == null) {
            LayoutInflater factory = LayoutInflater.from(this.context);
            convertView = factory.inflate(R.layout.ppd_spinner_item, parent, false);

            // Only drop-down rows get the no-arrow background, and it is set only on first
            // inflation because recycled views keep it.
            convertView.setBackgroundResource(R.drawable.ppd_spinner_no_arrow);
        }

        textView = (TextView) convertView.findViewById(android.R.id.text1);

        // For example, month 12 shows "12" followed by the month suffix, and month 0 shows the
        // message.
        if(rates.getMonth() == 0){
            textView.setText(message);
        }else{
            textView.setText(rates.getMonth() + "个月");
        }

        return convertView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }


    public boolean equalsList(List<Rates> ratesList){
        // Relies on List.equals: the lists must have the same size and pairwise equal Rates in the
        // same order.
        return array.equals(ratesList);
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int position) {
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All ids are 0, so items cannot be told apart by id.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Rates rates=array.get(position);

        TextView textView = null;

        if (convertView == null) {
            LayoutInflater li = LayoutInflater.from(this.context);
            convertView = li.inflate(R.layout.ppd_spinner_item, parent, false);
        }
        textView = (TextView) convertView.findViewById(android.R.id.text1);

        if(rates.getMonth() == 0){
            textView.setText(message);
        }else{
            textView.setText(rates.getMonth() + "个月");
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
