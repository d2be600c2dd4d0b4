package com.daldetec.loan.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.android.volley.VolleyError;
import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.listenter.SystemErrorListenter;
import com.daldetec.loan.listenter.SystemProcessListenter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Contacts authorisation (the auth list's code 103): with the user's leave, the names and numbers
 * of the address book go to the gateway with the risk data (FRAUD_RANK_DATA). Shows no screen of
 * its own.
 */
public class ContactActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			upload();
		} else {
			requestPermissions(new String[] {Manifest.permission.READ_CONTACTS}, 103);
		}
	}

	@Override
	protected String getTag() {
		return "通讯录认证";
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			upload();
		} else {
			appManager.showTaost("未获得读取通讯录的权限");
			finish();
		}
	}

	private void upload() {
		JSONArray contacts = new JSONArray();
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, new String[] {Phone.DISPLAY_NAME, Phone.NUMBER},
				null, null, null);
		try {
			while (cursor != null && cursor.moveToNext()) {
				contacts.put(new JSONObject().put("Name", cursor.getString(0)).put("Number", cursor.getString(1)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("Contacts", contacts.toString());
		loadManager.show(this);
		esbHttpUtils.httpPost(this, ESBApis.getApi().FRAUD_RANK_DATA, params, new SystemProcessListenter() {
			@Override
			public void divisionSystemProcess(int code, String json) {
				loadManager.dismiss();
				try {
					appManager.showTaost(new JSONObject(json).getString("ResultMessage"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (code == 0) {
					setResult(RESULT_OK);
				}
				finish();
			}
		}, new SystemErrorListenter() {
			@Override
			public void error(VolleyError error) {
				loadManager.dismiss();
				finish();
			}
		});
	}
}
