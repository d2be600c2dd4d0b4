/*
 * Shows the user's third-party authorization channels in a list and starts the chosen channel's
 * authorization. onContentChanged binds the layout's ListView, optional empty view and adapter.
 * The list is fetched from the server on onStart, on an empty-view click, and when request code
 * 288 returns RESULT_OK. The reply is parsed with fastjson: success fills the adapter, and any
 * failure shows a toast. Both paths dismiss the loading indicator. Subclasses must supply a layout
 * whose ListView has the id android.R.id.list, and may hook in through beforeBindAdapter and the
 * protected callbacks.
 */
package com.daldetec.loan.v3.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.daldetec.loan.ESB.ESBApis;
import com.daldetec.loan.ESB.ESBHttpUtils;
import com.daldetec.loan.R;
import com.daldetec.loan.adapter.ThirdPartAuthListAdapter;
import com.daldetec.loan.listenter.SystemErrorListenter;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.model.ThirdPartAuth;
import com.daldetec.loan.model.ThirdPartBindListResponse;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.loan.utils.ThirdPartAuthHelper;
import com.daldetec.maf.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 某些情况下需要需要跳转到第三方认证，该类提供了一个认证的列表
 * 通过这个列表的显示，我们可以跳转到相应的三方认证
 * 
 */
public abstract class ThirdPartAuthListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	ListView mAuthListView;
	View mEmptyView;
	ThirdPartAuthListAdapter mAuthAdapter;
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();
        mAuthListView=(ListView) this.findViewById(android.R.id.list);
        // Fails fast here, because every later method dereferences mAuthListView without a null
        // check.
        if(mAuthListView==null)throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
        mEmptyView=this.findViewById(android.R.id.empty);
        if(mEmptyView!=null)
        {
        	mAuthListView.setEmptyView(mEmptyView);
            mEmptyView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onEmptyViewClick();
				}});
        }
        // Subclasses get the ListView before it has a click listener or adapter, so any setup that
        // must precede setAdapter belongs in this hook.
        beforeBindAdapter(mAuthListView);
        mAuthListView.setOnItemClickListener(this);
        // The adapter is kept in mAuthAdapter because updateAuthList and onItemClick read and
        // index it later.
        mAuthListView.setAdapter(mAuthAdapter=createAdapter());
        // The empty view starts hidden, so it does not flash before the first reply; showEmptyView
        // makes it visible again on every success or error callback.
        if(mEmptyView!=null)mEmptyView.setVisibility(View.GONE);
	}
	
	ThirdPartAuthListAdapter createAdapter(){
		return new ThirdPartAuthListAdapter(this);
	}
	
	protected void beforeBindAdapter(ListView listView){}
	
	/**
	 * 当EmptyView被点击的是时后，重新刷新三方的绑定列表
	 */
	protected void onEmptyViewClick()
	{
		requestAuthData();
	}
	
	public ListView getListView(){
		return mAuthListView;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, not just the first one, so returning from another screen reloads
		// the bindings.
		requestAuthData();
	}
	
	/**
	 * 查询三方认证列表数据
	 */
	void requestAuthData()
	{
		// The loading indicator shown here is dismissed by onAuthListResponseSuccess or
		// onResponseError; every callback path below reaches one of them.
		loadManager.show(ThirdPartAuthListActivity.this);
		// The query sends no parameters, so the map is created with capacity 0.
		HashMap<String,String> params=new HashMap<String, String>(0);
		ESBHttpUtils.getInstance().httpPost(this, ESBApis.getApi().QUERY_BIND_THIRD_CHANNELS_LIST, params
				,new SystemProcessListenter(){
					public void divisionSystemProcess(int code, String result) {
						// Runs before parsing, so the empty view is enabled even if parsing
						// throws.
						showEmptyView();
				    	try {
				    		ThirdPartBindListResponse response=JSON.parseObject(result,ThirdPartBindListResponse.class);
				    		// A code of 0 means success. Any other code shows the server's
				    		// resultMessage. If parsing fails or the response is null, the
				    		// exception is caught and the parse-failed message is shown instead.
				    		if(code==0)
				    			onAuthListResponseSuccess(response);
				    		else
				    			onAuthListResponseError(response.resultMessage);
						} catch (Exception e) {
							onResponseError(getString(R.string.ppd_network_parse_failed));
						}
					}
				}, new SystemErrorListenter(){
					@Override
					public void error(VolleyError error) {
						showEmptyView();
						onResponseError(getString(R.string.ppd_network_error));
					}});
	}
	
	final void showEmptyView(){
		if(mEmptyView!=null)
			mEmptyView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 认证列表成功返回
	 * @param response
	 */
	void onAuthListResponseSuccess(ThirdPartBindListResponse response){
		loadManager.dismiss();
		// The parsed data list is handed to the adapter through updateAuthList.
		updateAuthList(response.data);
	}
	
	/**
	 * 返回错误的请求提示信息
	 * @param resultMessage
	 */
	void onAuthListResponseError(String resultMessage){
		onResponseError(resultMessage);
	}
	
	void onResponseError(String errorMsg){
		loadManager.dismiss();
		ToastUtils.getStance(this).showShortToast(errorMsg);
	}
	
	void updateAuthList(ArrayList<ThirdPartAuth> items){
		mAuthAdapter.update(items);
	}
	
	/**
	 * 认证条目点击
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The row id, cast to int, is used as the adapter index rather than position, so this
		// relies on the adapter's item ids matching item indexes; rows reporting id -1 are
		// ignored.
		if(id!=-1L)
		{
			onAuthItemClick((int)id,mAuthAdapter.getItem((int)id));
		}
	}
	
	public void onAuthItemClick(int position,ThirdPartAuth authItem){
		// An already bound item only shows a toast, except the QQ type, whose code is compared
		// case-insensitively and which is always sent to authorization again.
		if(authItem.isBind() && !ThirdPartAuthHelper.ThirdPartAuthType.QQ.code.equalsIgnoreCase(authItem.id)){
			ToastUtils.getStance(ThirdPartAuthListActivity.this).showShortToast("功能已经绑定，无需再次认证");
		}else{
			try {
				ThirdPartAuthHelper.doAuth(this,ThirdPartAuthHelper.ThirdPartAuthType.getTypeByCode(authItem.id));
			} catch (Exception e) {
				// Any exception from resolving or starting the auth type ends here; for title "A"
				// and id "b" the text is "A  b 功能正在升级中".
				ToastUtils.getStance(this).showShortToast(String.format("%s 功能正在升级中", authItem.title+"  "+authItem.id));
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 288 with RESULT_OK triggers a reload; other results pass straight to
		// the superclass.
		if(requestCode==288 && resultCode==RESULT_OK){
			requestAuthData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
