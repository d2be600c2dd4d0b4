/*
 * Personal-center tab screen. onResume redraws the screen from app.loggedIn and the stored
 * "userType", and for a logged-in user it also fetches the order count and fills the message and
 * activity badges from preferences. Actions that need a login go through checkLogin, which opens
 * LoginActivity for a result using a REQUEST_* code; when that result is RESULT_OK,
 * onActivityResult replays the same click. Opening messages or activities clears the matching
 * preference and broadcasts "intent_action_newmsg". Server replies arrive in handleResponse, where
 * callback id 0 is the order count and id 1 is the activity mark-read post.
 */
package com.ixvivel.cloudinstalment.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvedor.util.AnimationUtil;
import com.cyvedor.util.PreferenceStore;
import com.cyvedor.util.PromptDialog;
import com.ixvivel.lib.image.ImageLoader;
import com.ixvivel.lib.image.ImageRequest;
import com.ixvivel.lib.http.request.RequestParams;
import com.ixvivel.download.transfer.ApiResponse;
import com.ixvivel.cloudinstalment.BaseActivity;
import com.ixvivel.cloudinstalment.R;
import com.ixvivel.cloudinstalment.model.Result;
import com.ixvivel.cloudinstalment.parser.ResultParser;
import com.ixvivel.cloudinstalment.ui.account.LoginActivity;
import com.ixvivel.cloudinstalment.ui.account.UpdatePsdActivity;
import com.ixvivel.cloudinstalment.ui.message.MyMessageActivity;
import com.ixvivel.cloudinstalment.ui.more.SettingsActivity;

/**
 * 个人中心
 */
public class TabPersonCenterActivity extends BaseActivity {
    TextView loginText, infoText, logoutText;
    TextView orderText;
    private ImageView messageNewDot, activityNewDot;
    private TextView messageText, activityText;
    LinearLayout updatePsdLayout;
    /**
     * Created lazily on the first resume of a "weixin" user and reused after that. It stays null
     * for other users.
     */
    private ImageRequest imageLoader;
    ImageView headImage;

    // 用户进行的操作
    public final int REQUEST_ORDER = 1, REQUEST_MESSAGE = 2, REQUEST_PARTTIME_JOB = 3, REQUEST_ACTIVITY = 4, REQUEST_INFO = 5;

    /**
     * Listens for "intent_action_newmsg" from onCreate to onDestroy. It gets this activity so it
     * can reach the screen.
     */
    private final BroadcastReceiver newMsgReceiver = new PersonCenterRefreshReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_tab_personcenter_layout);
        bindViews();
        // Registered only after bindViews, so the views already exist when the first broadcast for
        // this action arrives.
        registerReceiver(newMsgReceiver, new IntentFilter("intent_action_newmsg"));
    }

    @Override
    protected final void initData() {

    }

    @Override
    protected final void initTitleBar() {
        // INVISIBLE hides the left title icon but keeps its space, so the title stays where the
        // layout puts it.
        titleLeftIcon.setVisibility(View.INVISIBLE);
        titleLabel.setText("个人中心");
    }

    @Override
    protected final void bindViews() {
        headImage = (ImageView) findViewById(R.id.activity_tab_personcenter_head);
        loginText = (TextView) findViewById(R.id.activity_tab_personcenter_tv_userlogin);
        infoText = (TextView) findViewById(R.id.activity_tab_personcenter_tv_info);
        logoutText = (TextView) findViewById(R.id.activity_tab_personcenter_tv_logout);
        updatePsdLayout = (LinearLayout) findViewById(R.id.activity_tab_personcenter_layout_update_psd);
        orderText = (TextView) findViewById(R.id.activity_tab_personcenter_tv_order);
        messageNewDot = (ImageView) findViewById(R.id.activity_tab_personcenter_iv_message_new);
        activityNewDot = (ImageView) findViewById(R.id.activity_tab_personcenter_iv_activity_new);
        messageText = (TextView) findViewById(R.id.activity_tab_personcenter_tv_message);
        activityText = (TextView) findViewById(R.id.activity_tab_personcenter_tv_activity);

        // Every row registers this activity as its click listener. Rows used only for clicks are
        // found by id and not kept in fields.
        updatePsdLayout.setOnClickListener(this);
        infoText.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        findViewById(R.id.activity_tab_personcenter_layout_userinfo).setOnClickListener(this);
        findViewById(R.id.activity_tab_personcenter_layout_order).setOnClickListener(this);
        findViewById(R.id.activity_tab_personcenter_layout_message).setOnClickListener(this);
        findViewById(R.id.activity_tab_personcenter_layout_activity).setOnClickListener(this);
        findViewById(R.id.activity_tab_personcenter_layout_parttimejob).setOnClickListener(this);
        findViewById(R.id.activity_tab_personcenter_layout_setting).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The logged-out branch resets every view the logged-in branch fills, so logging out
        // leaves no avatar, name, order count or password row from the earlier user.
        if (app.loggedIn) {
            // 获取此用户的订单数
            if (!pendingRequests[0]) {
                // The flag is set before posting, so further resumes send no second order-count
                // request while it stays true.
                pendingRequests[0] = true;
                RequestParams params = buildSignedParams();
                // With callback id 0, handleResponse writes the returned data into orderText.
                apiClient.post("http://m.shop.example/mobile/issue/getstatus", params, responseCallback, 0);
            }
            // Example: name "abc" and creditLevel 3 give "abc\n信用等级3". mTextIndex is then 3, so
            // the bold span covers only "abc".
            String loginInfo = app.user.name + "\n信用等级" + app.user.creditLevel;
            //高亮用户名
            int mTextIndex = app.user.name.length();
            SpannableString spanString = new SpannableString(loginInfo);
            StyleSpan span = new StyleSpan(android.graphics.Typeface.BOLD);
            // INCLUSIVE_EXCLUSIVE means text inserted at the start of the span turns bold, and
            // text inserted at its end does not.
            spanString.setSpan(span, 0, mTextIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            loginText.setText(spanString);
            infoText.setVisibility(View.VISIBLE);
            logoutText.setVisibility(View.VISIBLE);
            if ("weixin".equals(prefs.getString("userType", null))) { // 如果是微信登录用户，获取头像
                if (imageLoader == null)
                    imageLoader = ImageLoader.getInstance(this).createRequest("img_small");
                // The avatar URL is stored under "wxHeadImg" and read through the shared
                // PreferenceStore, not through prefs.
                String headImageUrl = PreferenceStore.getInstance(getApplicationContext()).getString("wxHeadImg", null);
                imageLoader.display(headImage, headImageUrl, R.drawable.ic_head_default);
            } else {
                headImage.setImageResource(R.drawable.ic_head_default);
            }
            // The default here is "official", unlike the null default above. A missing userType
            // therefore counts as an official account and shows the password row.
            if ("official".equals(prefs.getString("userType", "official"))) { // 系统登录用户修改密码
                updatePsdLayout.setVisibility(View.VISIBLE);
            } else {
                updatePsdLayout.setVisibility(View.GONE);
            }
            // Badges refresh only on this logged-in path. When logged out, the badge views keep
            // the state they last had.
            showBadges();
        } else {
            headImage.setImageResource(R.drawable.ic_head_default);
            loginText.setText("未登录，请点击登录");
            infoText.setVisibility(View.GONE);
            logoutText.setVisibility(View.GONE);
            updatePsdLayout.setVisibility(View.GONE);
            // Clears any order count shown for an earlier login.
            orderText.setText("");
        }
    }

    @Override
    protected final void handleClick(int viewId) {
        // super.handleClick runs first for every id, then the switch below acts on the same id.
        super.handleClick(viewId);
        switch (viewId) {
            case R.id.activity_tab_personcenter_layout_userinfo: // 用户信息
                // Logged-in users get no action here. Logged-out users open login without a
                // request code, so onActivityResult replays nothing.
                if (!app.loggedIn) {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    startActivity(loginIntent);
                    AnimationUtil.slideInFromLeft(this);
                }
                break;
            case R.id.activity_tab_personcenter_tv_info: // 信息修改
                // If the user is not logged in, checkLogin opens login with REQUEST_INFO, and this
                // case runs again after a successful login.
                if (checkLogin(REQUEST_INFO)) {
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("url", "http://m.shop.example/weixin/home/member_center");
                    startActivity(intent);
                    AnimationUtil.slideInFromLeft(this);
                }
                break;
            case R.id.activity_tab_personcenter_layout_order: // 我的订单
                if (checkLogin(REQUEST_ORDER)) {
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("url", "http://m.shop.example/weixin/home/yjj_list");
                    startActivity(intent);
                    AnimationUtil.slideInFromLeft(this);
                }
                break;
            case R.id.activity_tab_personcenter_layout_message: // 消息中心
                if (checkLogin(REQUEST_MESSAGE)) {
                    // The dot is hidden, the stored text is nulled and the broadcast is sent
                    // before leaving. Receivers of this action then see the updated preference.
                    messageNewDot.setVisibility(View.GONE);
                    messageText.setText(" ");
                    prefs.putString("personal_article", null);
                    sendBroadcast(new Intent("intent_action_newmsg"));
                    Intent intent = new Intent(this, MyMessageActivity.class);
                    startActivity(intent);
                    AnimationUtil.slideInFromLeft(this);
                }
                break;
            case R.id.activity_tab_personcenter_layout_activity: // 活动
                // This row needs no login check. pendingRequests[1] stops a second mark-read post
                // while it is true.
                if (!pendingRequests[1]) {
                    pendingRequests[1] = true;
                    RequestParams params = buildSignedParams();
                    params.put("key", "activity");
                    // With callback id 1, handleResponse only parses the reply and changes nothing
                    // on screen.
                    apiClient.post("http://m.shop.example/mobile/issue/setread", params, responseCallback, 1);
                }
                // The badge and its preference are cleared whether or not the post above was sent.
                activityNewDot.setVisibility(View.GONE);
                activityText.setText(" ");
                prefs.putString("personal_activity", null);
                sendBroadcast(new Intent("intent_action_newmsg"));
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", "http://m.shop.example/member/home/activities");
                startActivity(intent);
                AnimationUtil.slideInFromLeft(this);
                break;
            case R.id.activity_tab_personcenter_layout_parttimejob: { // 兼职中心
                Intent jobIntent = new Intent(this, WebActivity.class);
                jobIntent.putExtra("url", "http://m.shop.example/weixin/home/jianzhi_center");
                startActivity(jobIntent);
                AnimationUtil.slideInFromLeft(this);
                break;
            }
            // This row is reachable only while visible, and onResume shows it only to logged-in
            // users whose userType is "official" or missing.
            case R.id.activity_tab_personcenter_layout_update_psd: // 修改密码
                Intent passwordIntent = new Intent(this, UpdatePsdActivity.class);
                startActivity(passwordIntent);
                AnimationUtil.slideInFromLeft(this);
                break;
            case R.id.activity_tab_personcenter_layout_setting: // 设置
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                AnimationUtil.slideInFromLeft(this);
                break;
            case R.id.activity_tab_personcenter_tv_logout: // 退出登录
                // PersonCenterLogoutListener handles the button chosen in this dialog.
                PromptDialog.showDialogWithButton(this, "确定退出登录吗？", "确定", "取消", new PersonCenterLogoutListener(this));
                break;
            default:
                break;
        }
    }

    /**
     * 检查用户是否登录
     *
     * @param action 要执行的动作
     * @return 已登录返回true, 未登录返回false并跳转到登录页面
     */
    private boolean checkLogin(int action) {
        // action becomes the request code that onActivityResult matches. The "action" extra is the
        // constant 1 for every caller.
        boolean isLoggedIn = app.loggedIn;
        if (!isLoggedIn) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("action", 1);
            startActivityForResult(intent, action);
            AnimationUtil.slideInFromLeft(this);
        }
        return isLoggedIn;
    }

    final void showBadges() {
        // Both badges are read from prefs together, so each call redraws both of them.
        String article = prefs.getString("personal_article", null), activity = prefs.getString("personal_activity", null);
        // Null or empty hides the dot and sets a single space as text. A non-empty value is shown
        // as the badge text.
        if (TextUtils.isEmpty(article)) {
            messageNewDot.setVisibility(View.GONE);
            messageText.setText(" ");
        } else {
            messageNewDot.setVisibility(View.VISIBLE);
            messageText.setText(article);
        }
        if (TextUtils.isEmpty(activity)) {
            activityNewDot.setVisibility(View.GONE);
            activityText.setText(" ");
        } else {
            activityNewDot.setVisibility(View.VISIBLE);
            activityText.setText(activity);
        }
    }

    @Override
    protected final void handleResponse(int callbackId, ApiResponse response) {
        // A missing body, a parse error or any other exception is caught and ignored, which leaves
        // orderText unchanged.
        try {
            String body = response.body;
            // 解析返回数据
            ResultParser resultParser = ResultParser.getInstance();
            Result result = resultParser.parse(body);
            // Only code 200 reaches the UI, and for callback id 0 the data string is shown as is
            // as the order count.
            if (result.getCode() == 200) {
                if (callbackId == 0) {
                    orderText.setText(result.getData());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Failed requests leave every view unchanged.
     */
    @Override
    protected final void showErrorCode(int callbackId, int errorCode) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 如果用户在登录界面点击登录了
        if (resultCode == Activity.RESULT_OK) {
            // Each code replays its own click. checkLogin then passes because app.loggedIn is now
            // true; if it is still false, login opens again.
            if (requestCode == REQUEST_ORDER) {
                handleClick(R.id.activity_tab_personcenter_layout_order);
            } else if (requestCode == REQUEST_MESSAGE) {
                handleClick(R.id.activity_tab_personcenter_layout_message);
            } else if (requestCode == REQUEST_ACTIVITY) {
                handleClick(R.id.activity_tab_personcenter_layout_activity);
            } else if (requestCode == REQUEST_PARTTIME_JOB) {
                handleClick(R.id.activity_tab_personcenter_layout_parttimejob);
            } else if (requestCode == REQUEST_INFO) {
                handleClick(R.id.activity_tab_personcenter_tv_info);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example if onCreate stopped before registering. The catch only
            // prints the stack trace.
            unregisterReceiver(newMsgReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
