/*
 * Takes an account name and a password, refuses to send either when empty, and posts them to
 * SAVE_TB_ACCOUNT through httpUtil, with the password replaced by the output of
 * appManager.rsaEncrypt. On status 1 the screen closes and a per-user flag keyed on the stored
 * userid is set to true. On any other status only the server message is shown.
 */
package com.daldetec.loan.v2.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.daldetec.loan.Apis;
import com.daldetec.loan.DaldeTecApplication;
import com.daldetec.loan.R;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.maf.utils.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class TaobaoActivity extends BaseActivity {
	
	   EditText tbAccount;
	   EditText tbPwd;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppd_v2_activity_taobao);
		tbAccount =(EditText) findViewById(R.id.tb_account_text);
		tbPwd =(EditText) findViewById(R.id.tb_pwd_text);
		initTitileBar();
		initCallBar();
	}

	@Override
	protected String getTag() {
		return "淘宝认证";
	}

	public void onBtnClick(View view){
		submit();
	}
	
	private void submit (){
    	Map<String, String> map = new HashMap<String, String>();
		String account = tbAccount.getText().toString();
		String pwd = tbPwd.getText().toString();
		
		// The account is checked before the password, so with both empty only the account message
		// shows. Neither value is trimmed, so an entry of only spaces passes.
		if(TextUtils.isEmpty(account)){
			appManager.showTaost("账号不能为空");
			return;
		}
		
		if(TextUtils.isEmpty(pwd)){
			appManager.showTaost("密码不能为空");
			return;
		}
		
		String rsaPwd = appManager.rsaEncrypt(pwd);
		map.put("username", account);
		map.put("password", rsaPwd);
		map.put("guid", "YOUR_TB_GUID");
		
		httpUtil.httpPost(this,Apis.getApi().SAVE_TB_ACCOUNT,map,new SystemProcessListenter() {
			
			@Override
			public void divisionSystemProcess(int status, String result) {
				try {
					JSONObject object = new JSONObject(result);
					// Success is status 1 here. finish() comes before the preference write and the
					// toast, but both still run because finish only schedules the close.
					if (status == 1) {
						finish();	
						String userId = PreferencesUtils.getString(DaldeTecApplication.getInstance(), "userid");		
					    // The flag key is "tb_" plus the stored userid, so userid 1234 gives
					    // tb_1234.
					    PreferencesUtils.putBoolean(DaldeTecApplication.getInstance(), "tb_"+userId, true);
						appManager.showTaost(object.getString("message"));
					}else {
						appManager.showTaost(object.getString("message"));
					}
				} catch (JSONException e) {
					// Malformed JSON only prints the trace: no toast is shown and the screen stays
					// open.
					e.printStackTrace();	
                
				}
			}
		});
	}

}
