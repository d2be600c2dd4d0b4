package com.daldetec.loan.v2.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.daldetec.loan.Apis;
import com.daldetec.loan.R;
import com.daldetec.loan.adapter.CityAdapter;
import com.daldetec.loan.db.DaldeTecDBHelper;
import com.daldetec.loan.db.DaldeTecDao;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.model.db.City;
import com.daldetec.loan.model.db.Province;
import com.daldetec.loan.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * City screen: province and city come from the bundled ppd_city database, and the chosen city is
 * saved on the legacy gateway as MarriageActivity saves the marriage status.
 */
public class SelectCityActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    Spinner provinceSpinner, citySpinner;
    List<Province> provinces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_v2_activity_select_city);
        provinceSpinner = (Spinner) findViewById(R.id.select_city_sp_provice);
        citySpinner = (Spinner) findViewById(R.id.select_city_sp_city);
        // The province list is read once. showCities indexes it by spinner position, so its order
        // must match the names given to the spinner.
        SQLiteDatabase db = DaldeTecDBHelper.getInstance().openDatabase();
        provinces = DaldeTecDao.getProvinceList(db);
        DaldeTecDBHelper.closeDatabase(db);
        List<String> names = new ArrayList<String>();
        for (Province province : provinces) {
            names.add(province.getName());
        }
        provinceSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.ppd_spinner_item, names));
        provinceSpinner.setOnItemSelectedListener(this);
        // This shows the first province's cities at once; later selections reload them through
        // onItemSelected. The province table needs at least one row, since position 0 is read.
        showCities(0);
        findViewById(R.id.select_city_btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        initTitileBar();
    }

    @Override
    protected String getTag() {
        return "所在城市";
    }

    /** The cities of the province at this position of the province spinner. */
    void showCities(int position) {
        SQLiteDatabase db = DaldeTecDBHelper.getInstance().openDatabase();
        // position must be a valid index into provinces; the city query takes the province id as a
        // string.
        List<City> cities = DaldeTecDao.getCityListByProvinceId(db, String.valueOf(provinces.get(position).getId()));
        DaldeTecDBHelper.closeDatabase(db);
        // A new adapter each time drops the previous city selection.
        citySpinner.setAdapter(new CityAdapter(this, cities, 1));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        showCities(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void submit() {
        // This is null when the city spinner has no entries, as for a province without cities.
        City city = (City) citySpinner.getSelectedItem();
        if (city == null) {
            appManager.showTaost("请选择所在城市");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("provinceId", String.valueOf(city.getProvinceID()));
        params.put("cityId", String.valueOf(city.getCityID()));
        // The legacy gateway signals success with state 1 and puts the text in "content", and an
        // error in "message". ESB calls use code 0 and ResultMessage instead. No loader is shown
        // for this request.
        httpUtil.httpPost(this, Apis.getApi().SAVE_USER_CITY, params, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int state, String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (state == 1) {
                        appManager.showTaost(jo.getString("content"));
                        finish();
                    } else {
                        appManager.showTaost(jo.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
