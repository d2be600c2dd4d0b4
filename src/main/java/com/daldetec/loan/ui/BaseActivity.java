/*
 * Common base for the app's screens. On create it initialises the application, fetches shared
 * singleton helpers and registers the activity with the ActivityManager stack. On destroy it
 * cancels the activity's pending Volley requests and removes it from the stack. It also wires a
 * title bar whose text comes from getTag and whose back button calls onBackBtnClick, which
 * subclasses may override.
 */
package com.daldetec.loan.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetec.loan.ESB.ESBHttpUtils;
import com.daldetec.loan.DaldeTecApplication;
import com.daldetec.loan.R;
import com.daldetec.loan.common.ActivityManager;
import com.daldetec.loan.common.LoadManager;
import com.daldetec.loan.log.DebugLog;
import com.daldetec.loan.utils.VolleyHttpLifeCircleHelper;
import com.daldetec.maf.common.AppManager;
import com.daldetec.maf.common.http.HttpUtil;

public class BaseActivity extends FragmentActivity {

	public AppManager appManager;
	
	protected ESBHttpUtils esbHttpUtils;
	
	public HttpUtil httpUtil;
	
	public LoadManager loadManager; 
	
	/**
	 * Field initialisers run during construction, before a subclass's own fields are set, so an
	 * overriding getTag must not depend on subclass fields.
	 */
	protected String TAG = getTag();
	
	private TextView titleTexView;
	
	private ImageView backBtn;
	
	protected  ActivityManager activityManager;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DaldeTecApplication.init(getApplicationContext());
		DebugLog.e("[" + this.getClass().getSimpleName() + "] onCreate...");
		init();
		// Pushed after init, so activityManager is already assigned.
		activityManager.pushOneActivity(this);
	}
	
	/**
	 * @Title: initTitileBar 只要调用setContentView方法后，就要调用initTitileBar
	 * @return void 
	 *
	 */
	protected void initTitileBar(){
		titleTexView = (TextView) findViewById(R.id.title_textview);
		// The title shows getTag, so one override in a subclass sets both the visible title and
		// TAG.
		titleTexView.setText(getTag());
		backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackBtnClick();
			} 
		});
	}
	
	protected void onBackBtnClick(){
		finish();
	}
	
	protected void setTitleText(String title) {
		if (titleTexView != null) {
			titleTexView.setText(title);
		}
	}
	
	/**
	 * Requires initTitileBar to have run first, since backBtn is only assigned there.
	 */
	protected void setBackBtnOnClickListenr(View.OnClickListener listener) {
		backBtn.setOnClickListener(listener);
	}
	
	protected void initCallBar() {
		
	}
	
	protected void hideBackBtn() {
		backBtn.setVisibility(View.GONE);
	}
	
	/**
	 * 子类重载
	 * @return
	 */
	protected String getTag(){
		return this.getClass().getSimpleName();
	}
	
	private void init(){
		appManager = AppManager.getInstance();
		esbHttpUtils = ESBHttpUtils.getInstance();
		httpUtil = HttpUtil.getInstance();
		loadManager = LoadManager.getInstance();
		activityManager = ActivityManager.getInstance();
	}
	
	@Override
	protected void onDestroy() {
		// Outstanding requests for this activity are cancelled before the base teardown, and the
		// activity is removed from the stack last.
		VolleyHttpLifeCircleHelper.cancelAllRequest(this);
		super.onDestroy();
		activityManager.popOneActivity(this);
	}
	
	public void closeAllActivity() {
		activityManager.finishAllActivity();
	}
	
}
