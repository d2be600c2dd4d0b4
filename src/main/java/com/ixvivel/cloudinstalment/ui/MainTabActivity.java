/*
 * The main screen. It hosts four tab activities in a TabHost, switched by a radio group whose
 * button ids map to tab indexes 0 to 3. On creation it registers the new-version and new-message
 * receivers, opens a message dialog if an unread message is stored, sets "act_lived", and tracks a
 * login event with the encoded user id when logged in. A back press first lets the second or third
 * tab's WebView step back, and otherwise asks whether to quit. Quitting clears "act_lived" and
 * broadcasts "intent_action_finishall".
 */
package com.ixvivel.cloudinstalment.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.cyvedor.util.PreferenceStore;
import com.cyvedor.util.PromptDialog;
import com.cyvedor.util.codec.Encoder;
import com.talrezo.analytics.EventTracker;
import com.ixvivel.cloudinstalment.CloudApplication;
import com.ixvivel.cloudinstalment.R;
import com.ixvivel.cloudinstalment.ui.account.LoginActivity;
import com.ixvivel.cloudinstalment.ui.more.MessageDialogActivity;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class MainTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * This field is static, so it is shared across instances and reassigned by each onCreate.
	 */
	public static RadioGroup tabRadioGroup;//主标签RadioGroup
	private TabHost tabHost;//主标签TabHost
	public final String tabIndexTag = "tab_index";//首页标签
	public final String tabSecondTag = "tab_second";
	public final String tabThirdTag = "tab_third";
	public final String tabPersonCenterTag = "tab_personcenter";//个人中心标签
	private BroadcastReceiver newMessageReceiver = new MainTabBadgeReceiver(this);//收到新消息时的广播接收器
	private BroadcastReceiver newVersionReceiver = new MainTabUpdateReceiver(this);//有新版本时的广播接收器
	LinearLayout newPersonCenterLayout;//个人中心标签上的提示
	CloudApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab_layout);
		app = (CloudApplication) getApplication();
		tabHost = getTabHost();
		Intent indexTabIntent = new Intent(this, TabIndexActivity.class);//首页
		Intent secondTabIntent = new Intent(this, TabSecondActivity.class);
		Intent thirdTabIntent = new Intent(this, TabThirdActivity.class);
		Intent fourthTabIntent = new Intent(this, TabPersonCenterActivity.class);//个人中心
		// Insertion order fixes the indexes used by onCheckedChanged and dispatchKeyEvent: index
		// 0, second 1, third 2, person centre 3.
		addTab(tabIndexTag, indexTabIntent);
		addTab(tabSecondTag, secondTabIntent);
		addTab(tabThirdTag, thirdTabIntent);
		addTab(tabPersonCenterTag, fourthTabIntent);
		newPersonCenterLayout = (LinearLayout) findViewById(R.id.activity_main_tab_layout_new_personcenter);
		registerReceiver(newVersionReceiver, new IntentFilter("intent_new_version_update"));
		registerReceiver(newMessageReceiver, new IntentFilter("intent_action_newmsg"));
		tabRadioGroup = (RadioGroup) findViewById(R.id.activity_main_tab_rg_tabs);
		tabRadioGroup.setOnCheckedChangeListener(this);
		// The listener is already set, so this check fires onCheckedChanged, which selects tab 0
		// at start.
		tabRadioGroup.check(R.id.activity_main_tab_rb_index);
		String unreadMessage = PreferenceStore.getInstance(MainTabActivity.this).getString(
				"unread_msg", "");
		// With the empty-string default, no dialog opens when nothing is stored.
		if (!TextUtils.isEmpty(unreadMessage)) {
			Intent newIntent = new Intent(MainTabActivity.this, MessageDialogActivity.class);
			newIntent.putExtra("extra", unreadMessage);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(newIntent);
		}
		PreferenceStore.getInstance(this).putBoolean("act_lived", true);
		if (app.loggedIn) {
			// A failure while encoding the id or tracking the event is only printed, so creation
			// carries on.
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", Encoder.encode(app.user.id));
				EventTracker.track("login_user", map);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void addTab(String tabTag, Intent intent) {
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTag).setContent(intent)
				.setIndicator(tabTag);
		tabHost.addTab(tabSpec);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.activity_main_tab_rb_index:
			tabHost.setCurrentTab(0);
			break;
		case R.id.activity_main_tab_rb_second:
			// When logged out, the shown tab does not change and the login screen opens instead.
			if (app.loggedIn) {
				tabHost.setCurrentTab(1);
			} else {// 未登录先登录
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.activity_main_tab_rb_third:
			tabHost.setCurrentTab(2);
			break;
		case R.id.activity_main_tab_rb_personcenter:// 个人中心
			tabHost.setCurrentTab(3);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// goBackInWebView is called only when its tab is current. A true result means the
			// WebView stepped back, and no dialog is shown. For example, on tab 1 with page
			// history the press goes back one page, while on tab 0 the quit dialog appears.
			if (tabHost.getCurrentTab() != 1 || !TabSecondActivity.instance.goBackInWebView()) {// 第二个标签的WebView不能后退
				if (tabHost.getCurrentTab() != 2 || !TabThirdActivity.instance.goBackInWebView()) {// 第三个标签的WebView不能后退
					PromptDialog.showDialogWithButton(this, "确定要退出应用吗?", "确定", "取消", new MainTabClickListener(this));
				}
			}
			// Every back-down event is consumed here, whether or not the dialog opened.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	// 退出应用，并通知其他界面关闭
	static void exitApp(MainTabActivity activity) {
		PreferenceStore.getInstance(activity).putBoolean("act_lived", false);
		activity.sendBroadcast(new Intent("intent_action_finishall"));
		activity.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each unregister call has its own try, so a failure on the first does not skip the
		// second.
		try {
			unregisterReceiver(newVersionReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(newMessageReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
