package com.daldetec.loan.framgment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.R;
import com.daldetec.loan.adapter.DictionaryAdapter;
import com.daldetec.loan.common.WithdrawalsNavManager;
import com.daldetec.loan.db.DaldeTecDBHelper;
import com.daldetec.loan.db.DaldeTecDao;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.model.Dictionary;
import com.daldetec.loan.model.db.City;
import com.daldetec.loan.model.db.Province;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Step 3 of PersonalInfoActivity: e-mail, marital status, education, and province and city from the
 * ppd_city database, saved by SAVE_OTHER_PERSONAL_INFO; then the next withdrawal step.
 */
public class OtherPersonalInfoFragment extends BaseFragment implements View.OnClickListener {

    private EditText emailEdit;
    private TextView marriageText, degreeText, provinceText, cityText;
    /**
     * These stay null until chosen. submit needs marriage, degree and city. The province is needed
     * only to pick a city.
     */
    private Dictionary marriage, degree;
    private Province province;
    private City city;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ppd_fragment_personal_info_other, container, false);
        emailEdit = (EditText) view.findViewById(R.id.et_personal_info_other_email);
        marriageText = (TextView) view.findViewById(R.id.tv_personal_info_other_marital_status);
        degreeText = (TextView) view.findViewById(R.id.tv_personal_info_other_degree);
        provinceText = (TextView) view.findViewById(R.id.tv_personal_info_other_province);
        cityText = (TextView) view.findViewById(R.id.tv_personal_info_other_city);
        // One listener serves the four choosers and the complete button.
        for (int id : new int[] {R.id.ll_personal_info_other_marital_status_choose, R.id.ll_personal_info_other_degree_choose,
                R.id.ll_personal_info_other_province_choose, R.id.ll_personal_info_other_city_choose,
                R.id.btn_personal_info_other_complete}) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_personal_info_other_marital_status_choose) {
            chooseDictionary(1);
        } else if (id == R.id.ll_personal_info_other_degree_choose) {
            chooseDictionary(2);
        } else if (id == R.id.ll_personal_info_other_province_choose) {
            // The database is open only for the read. It is closed before the dialog shows,
            // because the list is already loaded.
            SQLiteDatabase db = DaldeTecDBHelper.getInstance().openDatabase();
            final List<Province> provinces = DaldeTecDao.getProvinceList(db);
            DaldeTecDBHelper.closeDatabase(db);
            // The names are in the same order as the provinces, so the dialog's index picks the
            // province directly.
            String[] names = new String[provinces.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = provinces.get(i).getName();
            }
            new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    province = provinces.get(which);
                    provinceText.setText(province.getName());
                    // Any province choice, even the same one, clears the city. A city from another
                    // province cannot be sent, and submit needs a city chosen again.
                    city = null;
                    cityText.setText("");
                }
            }).show();
        } else if (id == R.id.ll_personal_info_other_city_choose) {
            // Cities are read by the chosen province's id, so a province has to come first.
            if (province == null) {
                appManager.showTaost("请先选择省份");
                return;
            }
            SQLiteDatabase db = DaldeTecDBHelper.getInstance().openDatabase();
            final List<City> cities = DaldeTecDao.getCityListByProvinceId(db, String.valueOf(province.getId()));
            DaldeTecDBHelper.closeDatabase(db);
            String[] names = new String[cities.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = cities.get(i).getCityName();
            }
            new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    city = cities.get(which);
                    cityText.setText(city.getCityName());
                }
            }).show();
        } else if (id == R.id.btn_personal_info_other_complete) {
            submit();
        }
    }

    /** Marital status (type 1) or education (type 2); the "please choose" entry chooses nothing. */
    private void chooseDictionary(final int type) {
        final DictionaryAdapter adapter = new DictionaryAdapter(getActivity(), type);
        new AlertDialog.Builder(getActivity()).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Dictionary chosen = adapter.getItem(which);
                // Value -1 is the prompt entry. Choosing it keeps the earlier choice and text.
                if (chosen.getValue() == -1) {
                    return;
                }
                if (type == 1) {
                    marriage = chosen;
                    marriageText.setText(chosen.toString());
                } else {
                    degree = chosen;
                    degreeText.setText(chosen.toString());
                }
            }
        }).show();
    }

    private void submit() {
        String email = emailEdit.getText().toString().trim();
        // The e-mail is only trimmed and checked for being empty. The province is not checked on
        // its own, because the city carries it.
        if (TextUtils.isEmpty(email) || marriage == null || degree == null || city == null) {
            appManager.showTaost("请完善邮箱、婚姻状况、学历和所在城市");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("Email", email);
        map.put("MarriageStatus", String.valueOf(marriage.getValue()));
        map.put("EducationId", String.valueOf(degree.getValue()));
        // ProvinceId comes from the chosen city, not from the province field, so the sent pair
        // always belongs together.
        map.put("ProvinceId", String.valueOf(city.getProvinceID()));
        map.put("CityId", String.valueOf(city.getCityID()));
        loadManager.show(getActivity());
        esbHttpUtils.httpPost(getActivity(), ESBApis.getApi().SAVE_OTHER_PERSONAL_INFO, map, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int code, String data) {
                // The loading view is dismissed first, whatever the reply.
                loadManager.dismiss();
                try {
                    // The message is shown for any code. A reply that is not JSON is only logged
                    // and does not move on.
                    appManager.showTaost(new JSONObject(data).getString("ResultMessage"));
                    // getActivity is null when the fragment was detached while waiting. Then only
                    // the message shows.
                    if (code == 0 && getActivity() != null) {
                        // The context is the wizard screen, so WithdrawalsNavManager counts the
                        // photos and the face check as done. It opens the withdraw screen if the
                        // card is bound.
                        WithdrawalsNavManager.getInstance().checkActivity(getActivity());
                        // Finishing the wizard means back does not return to it.
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
