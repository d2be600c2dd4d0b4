/*
 * Third-party authorization list screen for completing more information, adding analytics events
 * on top of the inherited list behaviour. It records a page-start event when created. It decorates
 * the list with a non-selectable header and a footer whose button acts as back. On each item click
 * it records the event mapped from the item's auth type code, then delegates to the parent
 * handling.
 */
package com.daldetec.loan.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.daldetec.loan.DaldeTecApplication;
import com.daldetec.loan.R;
import com.daldetec.loan.model.ThirdPartAuth;
import com.daldetec.loan.utils.ThirdPartAuthHelper;
import com.daldetec.loan.v3.ui.ThirdPartAuthListActivity;
import com.daldetec.loan.v3.utils.EventAgent;

import java.util.HashMap;

public abstract class CompleteMoreInfoBaseActivity extends ThirdPartAuthListActivity {
	/**
	 * Maps auth type codes to event ids; a code with no entry yields null, which eventTrack skips.
	 */
	static HashMap<String, String> mTalkingDataEventMap = new HashMap<String, String>(5);
	static {
		mTalkingDataEventMap.put(ThirdPartAuthHelper.ThirdPartAuthType.Alipay.code, "click_alipayAuth_moreInfo");
		mTalkingDataEventMap.put(ThirdPartAuthHelper.ThirdPartAuthType.JD.code, "click_jingdongAuth_moreInfo");
		mTalkingDataEventMap.put(ThirdPartAuthHelper.ThirdPartAuthType.Mobile.code, "click_mobileAuth_moreInfo");
		mTalkingDataEventMap.put(ThirdPartAuthHelper.ThirdPartAuthType.Weibo.code, "click_weiboAuth_moreInfo");
		mTalkingDataEventMap.put(ThirdPartAuthHelper.ThirdPartAuthType.ZhiMa.code, "click_zhimaAuth_moreInfo");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set after super.onCreate and before initTitileBar, which needs the
		// inflated title views.
		super.onCreate(savedInstanceState);
		eventTrack("page_start_moreInfo");
		setContentView(R.layout.ppd_activity_complete_more_info2);
		initTitileBar();
	}
	
	@Override
	protected void beforeBindAdapter(ListView listView) {
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		// Passing false as the last argument keeps the header, and below the footer, from being
		// selectable list items.
		listView.addHeaderView(View.inflate(this, R.layout.ppd_header_list_complete_more_info, null), null, false);
		View footerView = View.inflate(this, R.layout.ppd_footer_list_complete_more_info, null);
		footerView.findViewById(R.id.btn_complete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The footer's complete button behaves the same as the system back key.
				onBackPressed();
			}
		});
		listView.addFooterView(footerView, null, false);
	}

	@Override
	protected String getTag() {
		return DaldeTecApplication.getInstance().getString(R.string.ppd_complete_more_info_activity);
	}

	@Override
	public void onAuthItemClick(int position, ThirdPartAuth thirdPartAuth) {
		eventTrack(mTalkingDataEventMap.get(thirdPartAuth.id));
		super.onAuthItemClick(position, thirdPartAuth);
	}
	
	private void eventTrack(String eventId) {
		if (!TextUtils.isEmpty(eventId)) {
			EventAgent.onEvent(this, eventId);
		}
	}
}
