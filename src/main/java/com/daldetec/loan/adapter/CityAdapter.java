/*
 * Adapts a list of City objects for a spinner. Each city name goes into a row that is inflated
 * from one layout and reused when a recycled view is passed in. The type given at construction
 * picks the closed view's background: 1 selects the city arrow, and any other value, including the
 * default -1, selects the plain spinner arrow. Drop-down rows always use the no-arrow background.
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
import com.daldetec.loan.model.db.City;

import java.util.List;

public class CityAdapter implements SpinnerAdapter {

	private Context context;
	private List<City> bankCityList;
	/**
	 * Stays -1 with the two-argument constructor and is never reassigned afterwards; only the
	 * value 1 is tested.
	 */
	private int type = -1;

	public CityAdapter(Context context, List<City> array) {
		this.context = context;
		this.bankCityList = array;
	}

	public CityAdapter(Context context, List<City> array, int type) {
		this.context = context;
		this.bankCityList = array;
		this.type = type;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		City city = bankCityList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ppd_spinner_item, parent, false);
			convertView.setBackgroundResource(R.drawable.ppd_spinner_no_arrow);
		}
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		// An empty name leaves the row blank, also on a recycled view.
		if (!TextUtils.isEmpty(city.getCityName())) {
			text.setText(city.getCityName());
		} else {
			text.setText("");
		}
		return convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public int getCount() {
		// There is no null check here, so a null list throws as soon as the spinner asks for its
		// count.
		return bankCityList.size();
	}

	@Override
	public Object getItem(int position) {
		return bankCityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they shift when the list changes; hasStableIds returns false
		// to match.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		City city = bankCityList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ppd_spinner_item, parent, false);
			// The background is set only on inflation, so a recycled view keeps the one chosen
			// when it was created.
			if (type == 1) {
				convertView.setBackgroundResource(R.drawable.ppd_city_arrow_btn);
			} else {
				convertView.setBackgroundResource(R.drawable.ppd_spinner_arrow);
			}
		}

		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		// Unlike the drop-down row, the name is set as is, with no empty-name branch.
		text.setText(city.getCityName());
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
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
