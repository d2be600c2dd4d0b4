/*
 * Loads the user's messages with one signed GET, turns the JSON reply into MyMessage rows and
 * shows them through MessageAdapter. The reply's "sysnotice" object becomes the first row,
 * followed by one row per element of "list". Read state for list rows comes from preferences that
 * MessageItemClickListener writes when a link is opened. The listener reads the package-visible
 * messages, adapter and prefs fields directly. initViews therefore builds the adapter before the
 * request is sent.
 */
package com.ixvivel.cloudinstalment.ui.message;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cyvedor.view.WaderListView;
import com.ixvivel.lib.image.ImageCache;
import com.ixvivel.lib.image.ImageCacheManager;
import com.ixvivel.lib.http.request.RequestParams;
import com.ixvivel.cloudinstalment.BaseActivity;
import com.ixvivel.cloudinstalment.R;
import com.ixvivel.cloudinstalment.adapter.MessageAdapter;
import com.ixvivel.cloudinstalment.model.message.MyMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageActivity extends BaseActivity {
	private WaderListView listView;
	MessageAdapter adapter;
	List<MyMessage> messages = new ArrayList<MyMessage>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_msglist_layout);
		initViews();
		// The request is sent only when pendingRequests[0] is false, and its reply comes back to
		// showContent tagged with the final argument 0.
		if (!pendingRequests[0]) {
			showLoading();
			RequestParams params = buildSignedParams();
			apiClient.get("http://m.appsite.example/mobile/issue/articlelist", params, responseCallback, 0);
		}
	}
	
	@Override
	protected final void updateTitle() {
		titleView.setText("\u6211\u7684\u6d88\u606f");
	}
	
	@Override
	protected final void initData() {

	}
	
	@Override
	protected final void initViews() {
		listView = (WaderListView) findViewById(R.id.activity_msglist_listview);
	
		// The small-image cache is set to PNG compression and initialised before it is handed to
		// the adapter.
		ImageCacheManager loader = ImageCacheManager.getInstance(getApplicationContext());
		ImageCache general = loader.getCache("img_small");
		general.setCompressFormat(Bitmap.CompressFormat.PNG);
		general.init();
		adapter = new MessageAdapter(this, messages, general);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new MessageItemClickListener(this));
	}
	
	@Override
	protected final void showContent(int request,  String result) {
		super.showContent(request, result);
		try {
			// Only request 0, the list fetch from onCreate, is handled here; other codes change
			// nothing.
			if (request == 0) {
				JSONObject jObject = new JSONObject(result);
				JSONObject syncObj = jObject.getJSONObject("sysnotice");
				// The system notice becomes a made-up first row. Its unread flag is (status + 1) %
				// 2, so status 0 gives 1 and status 1 gives 0. A missing status reads as 0 through
				// optInt and so counts as unread.
				MyMessage systemMsg = new MyMessage();
				systemMsg.setTitle("\u7cfb\u7edf\u6d88\u606f");
				systemMsg.setContent(syncObj.optString("message"));
				String time = syncObj.optString("addtime");
				// a status of 0 marks the system notice as unread
				systemMsg.setUnread((syncObj.optInt("status") + 1) % 2);
				// The time is only set when addtime is non-empty, so a missing field leaves it
				// unset rather than storing an empty string.
				if (!TextUtils.isEmpty(time)) {
					systemMsg.setTime(time);
				}
				// Added before the list entries so it sits at index 0, which the click listener
				// relies on.
				messages.add(systemMsg);
				
				JSONArray jsonArray = jObject.getJSONArray("list");
				int length = jsonArray.length();
				if (length != 0) {
					for (int i = 0; i < length; i ++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						
						MyMessage msg_item = new MyMessage();
						String id = jsonObject.optString("id");
						// A list message is unread unless some value is stored under
						// "msg_read_status_" plus its id; the click listener stores "1" there.
						boolean unread = TextUtils.isEmpty(prefs.getString("msg_read_status_" +id, null));
						if (unread) {
							msg_item.setUnread(1);
						}else {
							msg_item.setUnread(0);
						}
						msg_item.setId(id);
						msg_item.setTitle(jsonObject.optString("title"));
						msg_item.setContent(jsonObject.optString("intro"));
						msg_item.setLogo(jsonObject.optString("logo"));
						msg_item.setTime(jsonObject.optString("addtime"));
						msg_item.setLink(jsonObject.optString("link"));
						messages.add(msg_item);
					}
					// The adapter is notified once after the whole loop rather than per row.
					adapter.notifyDataSetChanged();
				} else {
					// When "list" is empty the content layout is hidden and the hint is shown, so
					// the system-notice row added above is not visible in this case.
					showHintView();
					hintText.setVisibility(View.VISIBLE);
					hintText.setText("\u6682\u65e0\u6d88\u606f");
					contentLayout.setVisibility(View.GONE);
				}
				
			}
		} catch (JSONException e) {
			// A malformed reply, or a missing "sysnotice" or "list" key, makes getJSONObject or
			// getJSONArray throw and ends in the same empty-state hint.
			showHintView();
			hintText.setVisibility(View.VISIBLE);
			hintText.setText("\u6682\u65e0\u6d88\u606f");
			contentLayout.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}
}
