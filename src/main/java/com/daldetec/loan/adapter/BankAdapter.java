/*
 * Adapts a list of Bank objects for a spinner. Each bank's name goes into a text row that is
 * inflated from one layout and reused when a recycled view is passed in. The closed view and the
 * drop-down rows share that layout, but only drop-down rows get the no-arrow background. A null or
 * empty bank name shows a prompt asking the user to choose a bank.
 */
package com.daldetec.loan.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.daldetec.loan.R;
import com.daldetec.loan.model.Bank;

import java.util.List;

public class BankAdapter implements SpinnerAdapter {
	
	private Context context;
	private List<Bank> array;

	public BankAdapter(Context context, List<Bank> array) {
		this.context = context;
		this.array = array;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		Bank bank = array.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ppd_spinner_item, parent, false);
			convertView.setBackgroundResource(R.drawable.ppd_spinner_no_arrow);
		}
		TextView text =(TextView) convertView.findViewById(android.R.id.text1);
		// The else branch always writes the text, so a recycled row never keeps an earlier bank's
		// name.
		if (TextUtils.isEmpty(bank.getBankName())) {
			text.setText("请选择银行");
		}else {
			text.setText(bank.getBankName());
		}
		return convertView;
	}

	/**
	 * Observers are discarded, so this adapter itself sends no change notices to the spinner.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public int getCount() {
		// Null-safe, but the view methods index the list directly, so a null list is only usable
		// while no row is requested.
		return array != null ? array.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return array.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, and hasStableIds returns false.
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bank bank = array.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ppd_spinner_item, parent, false);
		}
		TextView text =(TextView) convertView.findViewById(android.R.id.text1);
		if (TextUtils.isEmpty(bank.getBankName())) {
			text.setText("请选择银行");
		}else {
			text.setText(bank.getBankName());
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
		// Returns false even when getCount is 0.
		return false;
	}

}
