/*
 * Shows system notices. One signed GET returns a bare JSON array, and each element is mapped to a
 * SystemMessage and rendered by SystemMessageAdapter. Unlike the message list, there is no made-up
 * first row and no read-state bookkeeping. Status and link are stored as plain strings for the
 * adapter to use.
 */
package com.ixvivel.cloudinstalment.ui.message;

import android.os.Bundle;
import android.view.View;

import com.cyvedor.view.WaderListView;
import com.ixvivel.lib.http.request.RequestParams;
import com.ixvivel.cloudinstalment.BaseActivity;
import com.ixvivel.cloudinstalment.R;
import com.ixvivel.cloudinstalment.adapter.SystemMessageAdapter;
import com.ixvivel.cloudinstalment.model.message.SystemMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageActivity extends BaseActivity {
	private WaderListView listView;
	private List<SystemMessage> messages = new ArrayList<SystemMessage>();
	private SystemMessageAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_msglist_layout);
		initViews();
		// Sent only while pendingRequests[0] is false; the reply reaches showContent tagged 0.
		if (!pendingRequests[0]) {
			showLoading();
			RequestParams params = buildSignedParams();
			apiClient.get("http://m.appsite.example/mobile/issue/systemlists", params, responseCallback, 0);
		}

	}
	
	@Override
	protected final void updateTitle() {
		titleView.setText("\u7cfb\u7edf\u6d88\u606f");
	}
	
	@Override
	protected final void initData() {
		
	}

	@Override
	protected final void initViews() {
		// No item click listener is set on this list.
		listView = (WaderListView) findViewById(R.id.activity_msglist_listview);
	
		adapter = new SystemMessageAdapter(this, messages);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected final void showContent(int request,  String result) {
		super.showContent(request, result);
		try {
			if (request == 0) {
				// The reply must be a top-level array; an object or malformed text throws
				// JSONException and falls into the hint branch.
				JSONArray jsonArray = new JSONArray(result);
				int length = jsonArray.length();
				if (length != 0) {
					for (int i = 0; i < length; i ++) {
						SystemMessage message = new SystemMessage();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// optString returns an empty string for a missing field, so a sparse
						// element still yields a row instead of failing.
						message.setId(jsonObject.optString("id"));
						message.setTime(jsonObject.optString("addtime"));
						message.setContent(jsonObject.optString("msg"));
						message.setStatus(jsonObject.optString("status"));
						message.setLink(jsonObject.optString("link"));
						messages.add(message);
					}
					adapter.notifyDataSetChanged();
				} else {
					// An empty array hides the content layout and shows the empty-state hint.
					showHintView();
					hintText.setVisibility(View.VISIBLE);
					hintText.setText("\u6682\u65e0\u7cfb\u7edf\u6d88\u606f");
					contentLayout.setVisibility(View.GONE);
				}
				
			}
		} catch (JSONException e) {
			showHintView();
			hintText.setVisibility(View.VISIBLE);
			hintText.setText("\u6682\u65e0\u7cfb\u7edf\u6d88\u606f");
			contentLayout.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}
}
