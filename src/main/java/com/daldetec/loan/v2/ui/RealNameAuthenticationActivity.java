/*
 * Collects a real name, ID number, email and education level, checks them locally, and posts them
 * through esbHttpUtils. While the screen is in the foreground, secondTicker adds one to
 * writedatatime each second, and every rejected submit adds one to errornum. Both counters are
 * read from PreferencesUtils in onCreate and written back in finish when nonzero, so they add up
 * across visits. After a successful post, the stored counters are cleared, submitWriteTime reports
 * the totals once, and the screen moves on to RaisedActivity.
 */
package com.daldetec.loan.v2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.VolleyError;
import com.daldetec.loan.Apis;
import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.DaldeTecApplication;
import com.daldetec.loan.R;
import com.daldetec.loan.adapter.DictionaryAdapter;
import com.daldetec.loan.listenter.SystemErrorListenter;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.model.Dictionary;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.loan.v3.ui.RaisedActivity;
import com.daldetec.maf.utils.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class RealNameAuthenticationActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

	private Spinner culturesSpinner;
	
	
	private EditText emailText ;
	private EditText nameText ;
	private EditText IDCardText ;
	
	/**
	 * Accepts one or more characters from U+4E00 to U+9FA5 or either of the two dot characters.
	 * matches() requires the whole name to fit, so a space or a Latin letter fails.
	 */
	private static String CHECK_NAME = "[\\u4e00-\\u9fa5\\·\\•]+";
	/**
	 * Either exactly 15 digits, or 17 digits followed by a digit or x/X, so an 18-character value
	 * ending in a lowercase x passes.
	 */
	private static String  CHECK_CARD = "(^\\d{15}$)|(^\\d{17}([0-9]|[xX])$)";
	/**
	 * Also allows the fullwidth ＠, though submit swaps it for @ before matching.
	 */
	private static String CHECK_EMAIL = "\\w+([-+.]\\w+)*(@|＠)\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
    Handler mHandler;
    
    /**
     * Counts rejected submit attempts, whether a local check or the server refused them.
     */
    int errornum = 0;
    /**
     * Seconds counted by secondTicker, loaded in onCreate from the total left by earlier visits.
     */
    int writedatatime;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppd_v2_activity_real_name_authentication);
		
		nameText = (EditText) findViewById(R.id.real_name);
		IDCardText = (EditText) findViewById(R.id.real_IDCard);
		emailText = (EditText) findViewById(R.id.real_email);
		
		culturesSpinner =(Spinner) findViewById(R.id.cultures_spinner);
		DictionaryAdapter adapter = new DictionaryAdapter(this, 2);
		culturesSpinner.setAdapter(adapter);	
		culturesSpinner.setOnItemSelectedListener(this);

		initTitileBar();
		TAG="个人身份邮箱";

        mHandler=new Handler();
        // Posting and then removing at once leaves no tick pending, so counting starts only when
        // onResume posts secondTicker.
        mHandler.postDelayed(secondTicker, 1000);
        
        mHandler.removeCallbacks(secondTicker);
        
        // Totals stored by earlier visits become the starting values, and a missing key yields 0.
        writedatatime = PreferencesUtils.getInt(DaldeTecApplication.getInstance(), "writedatatime",0); 
        errornum= PreferencesUtils.getInt(DaldeTecApplication.getInstance(), "errornum",0); 
		
	}
	 // Counts the seconds spent filling in the form
	 Runnable secondTicker = new Runnable() {
	    	
			@Override
			public void run() {
				// Each run adds one and reposts itself on the main-thread Handler, so the count
				// grows about once a second until onPause removes it.
				writedatatime = writedatatime+1;
				mHandler.postDelayed(this, 1000);
			}
		};
		
    

		protected void onStart() {
			super.onStart();
			
		}
		
		protected void onPause() {
			super.onPause();
			// Removing the pending tick stops counting while the screen is not in the foreground,
			// and onResume restarts it, so time away is not counted.
			mHandler.removeCallbacks(secondTicker);
			
		}
		
		protected void onResume() {
			super.onResume();
			mHandler.postDelayed(secondTicker, 1000);
			
		}

	@Override
	protected String getTag() {
		return "拍拍贷";
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {		
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	// 提交
	public void onBtnClick(View view){
		submit();
	}
	

	private void submit (){
    	Map<String, String> map = new HashMap<String, String>();
		String name = nameText.getText().toString();
		String idCard = IDCardText.getText().toString();
		String email = emailText.getText().toString().trim();
		// Reads the Dictionary behind the selected position; a value of -1 is rejected below as no
		// selection.
		int cultures = ((Dictionary) culturesSpinner.getAdapter().getItem(culturesSpinner.getSelectedItemPosition())).getValue();
		
		// Checks run in order and stop at the first failure, so one attempt adds at most one to
		// errornum. Name and ID number are not trimmed, so surrounding spaces fail the patterns.
		if(TextUtils.isEmpty(name)){ 
			errornum = errornum+1;
			appManager.showTaost("姓名不能为空");
			return;
		}
		
		if(!name.matches(CHECK_NAME)){
			errornum = errornum+1;
			appManager.showTaost("请输入中文用户名");
			return;
		}
		
		if(TextUtils.isEmpty(idCard)){
			errornum = errornum+1;
			appManager.showTaost("身份证不能为空");
			return;
		}

		if(!idCard.matches(CHECK_CARD)){
			errornum = errornum+1;
			appManager.showTaost("身份证格式不符合");
			return;
		}
		 
		// The replacement runs before the empty and pattern checks, so an address typed with the
		// fullwidth at sign is sent with an ASCII @.
		if(email.contains("＠")){
			email = email.replace("＠", "@");
		}
		
		if(TextUtils.isEmpty(email)){ 
			errornum = errornum+1;
			appManager.showTaost("email不能为空");
			return;
		}
		
		if(!email.matches(CHECK_EMAIL)){
			errornum = errornum+1;
			appManager.showTaost("email格式不符合");
			return;
		}
		
		if(cultures == -1){ 
			errornum = errornum+1;
			appManager.showTaost("请选择文化程度");
			return;
		}
		
		
		map.put("Realname", name);
		// Only the ID number passes through esbHttpUtils.rsaEncrypt. The other fields are sent as
		// typed, and education is sent as its numeric value.
		map.put("Idnumber", esbHttpUtils.rsaEncrypt(idCard));
		map.put("Email", email);
		map.put("Educationid", String.valueOf(cultures));
		
		esbHttpUtils.httpPost(this,ESBApis.getApi().SAVE_USER_IDNUMBER,map,new SystemProcessListenter() {					
			@Override
			public void divisionSystemProcess(int status, String result) {
				try {
					JSONObject object = new JSONObject(result);
					// Status 0 counts as success here. Any other status adds a server refusal to
					// errornum and shows ResultMessage.
					if (status == 0) {
							// Stops counting, clears the stored counters, reports the totals
							// through submitWriteTime() and zeroes them, so finish() keeps the 0s.
							mHandler.removeCallbacks(secondTicker);
					        if(writedatatime !=0){
					        	PreferencesUtils.putInt(DaldeTecApplication.getInstance(), "writedatatime", 0);
					        } 
					        if(errornum !=0){
					        	PreferencesUtils.putInt(DaldeTecApplication.getInstance(), "errornum", 0);
					        } 
							submitWriteTime();
							writedatatime = 0;
							errornum = 0;
							appManager.showTaost(object.getString("Content"));
							startActivity(new Intent(RealNameAuthenticationActivity.this,RaisedActivity.class));
							finish();
					}else {
						errornum = errornum+1;
						appManager.showTaost(object.getString("ResultMessage"));
					}
				} catch (JSONException e){
					// A body that is not JSON only prints the trace: no toast is shown and
					// errornum is unchanged.
					e.printStackTrace();	
				}
			}
		});
	}
	
	/**
	 * Must run before the counters are zeroed, because it reads writedatatime and errornum when it
	 * builds the request. The reply is parsed only to catch malformed JSON, and network errors are
	 * ignored.
	 */
	final void submitWriteTime(){
		Map<String, String> param =new HashMap<String, String>();
		param.put("writedatatime", writedatatime+"");
		param.put("errornum", errornum+"");	
		
		httpUtil.httpPost(this,Apis.getApi().SAVE_NUMBER_WRITE_TIME,param,new SystemProcessListenter() {
			@Override
			public void divisionSystemProcess(int status, String result) {
				try {
					new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();	
                
				}
			}
		},new SystemErrorListenter() {
			@Override
			public void error(VolleyError error) {
			}
		},false);
	
	}
	@Override
	public void finish() {
        // Zero values are skipped, so a stored nonzero total stays until it is overwritten. That
        // is why the success callback writes 0 to the preferences before it zeroes the fields.
        if(writedatatime !=0){
        	PreferencesUtils.putInt(DaldeTecApplication.getInstance(), "writedatatime", writedatatime);
        } 
        if(errornum !=0){
        	PreferencesUtils.putInt(DaldeTecApplication.getInstance(), "errornum", errornum);
        } 

		super.finish();
	}
}
