package com.daldetec.loan.v2.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.R;
import com.daldetec.loan.adapter.DictionaryAdapter;
import com.daldetec.loan.db.DaldeTecDBHelper;
import com.daldetec.loan.db.DaldeTecDao;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.model.Dictionary;
import com.daldetec.loan.model.db.SchoolName;
import com.daldetec.loan.ui.AreaChoiceActivity;
import com.daldetec.loan.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * School-roll authorisation (the auth list's code 107): the area from AreaChoiceActivity, a school of
 * that area from the School table of ppd_city and the degree are saved with SAVE_DEGREE_INFO.
 */
public class SchoolRollAuthActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This is the request code for AreaChoiceActivity, matched in onActivityResult.
     */
    private static final int REQUEST_AREA = 1;

    TextView areaText, schoolText, degreeText;
    String area, school;
    Dictionary degree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_activity_school_roll_authenticate);
        areaText = (TextView) findViewById(R.id.tv_school_roll_area);
        schoolText = (TextView) findViewById(R.id.tv_school_roll_school);
        degreeText = (TextView) findViewById(R.id.tv_school_roll_degree);
        areaText.setOnClickListener(this);
        schoolText.setOnClickListener(this);
        degreeText.setOnClickListener(this);
        findViewById(R.id.btn_school_roll_auth).setOnClickListener(this);
        initTitileBar();
    }

    @Override
    protected String getTag() {
        return "学籍认证";
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_school_roll_area) {
            startActivityForResult(new Intent(this, AreaChoiceActivity.class), REQUEST_AREA);
        } else if (id == R.id.tv_school_roll_school) {
            chooseSchool();
        } else if (id == R.id.tv_school_roll_degree) {
            chooseDegree();
        } else if (id == R.id.btn_school_roll_auth) {
            submit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result changes the area; a cancel keeps the earlier area and its school.
        if (requestCode == REQUEST_AREA && resultCode == RESULT_OK) {
            area = data.getStringExtra(AreaChoiceActivity.EXTRA_KEY_SCHOOL_AREA);
            areaText.setText(area);
            // a school belongs to its area
            school = null;
            schoolText.setText(null);
        }
    }

    private void chooseSchool() {
        // Schools are looked up by area, so the school list needs an area first.
        if (area == null) {
            appManager.showTaost("请先选择地区");
            return;
        }
        // The database is held only for the query. An area with no schools gives a dialog with no
        // entries.
        SQLiteDatabase db = DaldeTecDBHelper.getInstance().openDatabase();
        List<SchoolName> schools = DaldeTecDao.getSchoolNameListByProvinceName(db, area);
        DaldeTecDBHelper.closeDatabase(db);
        final String[] names = new String[schools.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = schools.get(i).getName();
        }
        new AlertDialog.Builder(this).setTitle("选择学校").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                school = names[which];
                schoolText.setText(school);
            }
        }).show();
    }

    private void chooseDegree() {
        final DictionaryAdapter adapter = new DictionaryAdapter(this, 2);
        new AlertDialog.Builder(this).setTitle(R.string.ppd_school_roll_spinner_adapter_title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // the first entry only asks to choose
                        if (adapter.getItem(which).getValue() != -1) {
                            degree = adapter.getItem(which);
                            degreeText.setText(degree.toString());
                        }
                    }
                }).show();
    }

    private void submit() {
        // All three must be chosen. degree stays null until a real entry, not the title entry, is
        // picked.
        if (area == null || school == null || degree == null) {
            appManager.showTaost("请选择地区、学校和学历");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("Area", area);
        params.put("School", school);
        // The degree is sent as its shown text, not its dictionary value.
        params.put("Degree", degree.toString());
        loadManager.show(this);
        esbHttpUtils.httpPost(this, ESBApis.getApi().SAVE_DEGREE_INFO, params, new SystemProcessListenter() {
            @Override
            public void divisionSystemProcess(int code, String json) {
                loadManager.dismiss();
                try {
                    appManager.showTaost(new JSONObject(json).getString("ResultMessage"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This check sits outside the try, so code 0 closes the screen even when the reply
                // text fails to parse.
                if (code == 0) {
                    // the auth list reloads on RESULT_OK
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
