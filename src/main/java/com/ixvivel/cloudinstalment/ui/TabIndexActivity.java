/*
 * Drives a home tab screen: a swipeable banner strip with a page indicator, three cards for
 * borrowing, repayment and an activity centre, an extra zone of server-configured tiles inflated
 * from a stub, and a pop-up message dialog. Data is fetched by requestIndexData and the push-list
 * requests, and showContent parses each response by its request id. It caches banner and tile JSON
 * in preferences, together with an index_key version number. At startup, and whenever the index
 * request fails, showErrorCode rebuilds the same views from that cache, and bannerLoaded stops the
 * extra zone from being rebuilt from cache a second time. UiHandler delivers the delayed banner
 * scroll and dialog display, and the broadcast receivers registered in onCreate are released in
 * onDestroy.
 */
package com.ixvivel.cloudinstalment.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvedor.util.AnimationUtil;
import com.cyvedor.util.DateUtil;
import com.cyvedor.util.PreferenceStore;
import com.cyvedor.util.ScreenUtil;
import com.cyvedor.util.ToastUtil;
import com.cyvedor.view.WaderScrollLayout;
import com.cyvedor.view.WaderScrollerPositionIndicator;
import com.cyvedor.zxing.CaptureActivity;
import com.talrezo.analytics.EventTracker;
import com.ixvivel.cloudinstalment.BaseActivity;
import com.ixvivel.cloudinstalment.R;
import com.ixvivel.cloudinstalment.data.model.HomeBanner;
import com.ixvivel.cloudinstalment.data.model.MessageItem;
import com.ixvivel.cloudinstalment.data.model.HomePushMessage;
import com.ixvivel.cloudinstalment.ui.account.LoginActivity;
import com.ixvivel.common.util.ScreenInfo;
import com.ixvivel.lib.image.ImageLoader;
import com.ixvivel.lib.image.ImageRequest;
import com.ixvivel.lib.http.request.RequestParams;
import com.daldetec.loan.PPDLoanAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request ids passed to apiClient double as indexes into pendingRequests. Id 0 marks the
 * announcement as read, 1 fetches index data, 2 fetches the push list, and 3 and 4 are message
 * operations. showContent and showError dispatch on these same numbers, so a new request needs a
 * free id in both places.
 */
public class TabIndexActivity extends BaseActivity
{
    /**
     * Time of the last click that handleClick accepted. Any click less than 500 ms later is
     * dropped.
     */
    private long lastClickTime;
    
    /** banner滚动视图 */
    WaderScrollLayout bannerScroll;
    /** banner位置指示 */
    WaderScrollerPositionIndicator positionIndicator;
    /** 当前页面的位置 */
    int currentScreen;
    /** 是否自动向前播放 */
    boolean autoForward;
    /**
     * Number of child views in bannerScroll after the last updateBanners call. It can be lower
     * than bannerList.size() because duplicate or empty image URLs add no page.
     */
    int pageCount;
    /** banner界面数据列表 */
    List<HomeBanner> bannerList;
    
    /** 图片加载器 */
    ImageRequest imageLoader;
    
    /** 动态数据布局 */
    private LinearLayout extraLayout;
    /** 动态数据布局的ViewStub */
    private ViewStub extraStub;
    /** 申请借款卡片，动态数据项的宽高参考它 */
    private LinearLayout borrowLayout;
    /**
     * Set once the extra zone has been filled, from the network or from cache. While false, the
     * cache paths in showContent and showErrorCode may still fill it.
     */
    private boolean bannerLoaded;

    /** 借款说明 */
    private TextView borrowInfo;
    /** 还款说明 */
    private TextView paybackInfo;
    /** 活动说明 */
    private TextView activityInfo;
    /**
     * Badge on the activity card. It is shown when the server's redflag.index text is non-empty
     * and hidden when the card is clicked.
     */
    private ImageView activityNewIcon;
    
    /** 消息对话框中的更多图标 */
    private ImageView moreIcon;
    /** 消息列表数据 */
    List<HomePushMessage> messageList;
    /** 消息列表项 */
    private TextView[] msgTextViews;
    /**
     * Dot-line separators paired by index with msgTextViews. Both arrays hold five slots and are
     * created only when the message dialog is first built.
     */
    private TextView[] dotTextViews;
    /**
     * Left-hand icons for unread and read message rows. Their bounds are set once at dialog
     * creation, which setCompoundDrawables needs in order to draw them.
     */
    private Drawable newFlagDrawable;
    private Drawable oldFlagDrawable;
    
    /** banner图片地址MAP */
    private Map<String, String> bannerUrlMap;
    /** banner图片MAP */
    private Map<String, ImageView> bannerViewMap;
    
    /** 更多操作弹出框 */
    Dialog moreDialog;
    /** 消息弹出框 */
    Dialog messageDialog;
    
    /** 界面是否可见 */
    boolean visible;
    
    /** 跳转webview的url */
    String activityUrl;
    
    /**
     * Both of the first two receivers listen for "intent_get_new_message", so one such broadcast
     * reaches each of them. The first one also receives the relogin action.
     */
    private BroadcastReceiver newMessageReceiver = new TabIndexReceiver(this);
    private BroadcastReceiver refreshReceiver = new TabIndexRefreshReceiver(this);
    /** 接收显示消息对话框的广播 */
    private BroadcastReceiver delayReceiver = new TabIndexDelayReceiver(this);
    
    /**
     * Result codes for startActivityForResult. onActivityResult uses them to resume the action
     * that had to wait for a login.
     */
    public final int requestBorrow = 1;
    public final int requestPayback = 2;  
    public final int requestActivity = 3;
    
    /** banner自动滚动和弹出消息对话框的Handler */
    UiHandler uiHandler = new UiHandler(this);
    
    /** 咨询方式点击监听 */
    protected View.OnClickListener askTypeClickListener = new AskTypeClickListener(this);
    /** 消息列表 点击项点击监听 */
    private View.OnClickListener msgItemClickListener = new PushClickListener(this);
    

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The views must exist before initViews looks them up and before the cached texts below
        // are applied to them.
        setContentLayout(R.layout.activity_tab_index_layout);
        
        initViews();
        IntentFilter newMessageFilter = new IntentFilter("intent_get_new_message");
        newMessageFilter.addAction("intent_action_relogin");
        registerReceiver(newMessageReceiver, newMessageFilter);
        registerReceiver(refreshReceiver, new IntentFilter("intent_get_new_message"));
        registerReceiver(delayReceiver, new IntentFilter("intent_show_msg_action"));
        
        // The cached card texts are applied first so the cards are not blank while the index
        // request is outstanding. A null value simply clears the text.
        borrowInfo.setText(prefs.getString("index_borrow", null));
        paybackInfo.setText(prefs.getString("index_payback", null));
        activityInfo.setText(prefs.getString("index_activity", null));
        // The network request goes out first, and then the failure path is run on purpose with
        // request id 1. That path fills the banners and the extra zone from cached JSON, so the
        // page has content without waiting for the server.
        requestIndexData();
        showErrorCode(1, 0);//先加载本地缓存的banner和动态数据
    }

    @Override
    protected final void initData()
    {
        // 初始化banner图片加载器  和 消息列表
        imageLoader = ImageLoader.getInstance(getApplicationContext()).getRequest("img_big");
        // bannerList is created here and is never reassigned later. showErrorCode and showContent
        // only clear and refill it.
        messageList = new ArrayList<HomePushMessage>();
        bannerList = new ArrayList<HomeBanner>();
    }

    @Override
    protected final void initTitle()
    {
        titleLeftIcon.setImageResource(R.drawable.ic_title_qrcode);
        titleText.setText("示例金融");
    }

    @Override
    protected final void initViews()
    {
        // banner和指示器
        bannerScroll = (WaderScrollLayout)findViewById(R.id.activity_tab_index_wader_scroll);
        positionIndicator = (WaderScrollerPositionIndicator)findViewById(R.id.activity_tab_index_lht_indicator);
        
        // 借款说明，还款说明，活动说明
        borrowInfo = (TextView)findViewById(R.id.activity_tab_index_tv_borrow_info);
        paybackInfo = (TextView)findViewById(R.id.activity_tab_index_tv_payback_info);
        activityInfo = (TextView)findViewById(R.id.activity_tab_index_tv_activity_info);
        activityNewIcon = (ImageView)findViewById(R.id.activity_tab_index_iv_activity_new);
        
        // 动态数据布局
        extraStub = (ViewStub)findViewById(R.id.activity_tab_index_layout_extra);
        
        // banner和指示器
        positionIndicator.setImageRes(R.drawable.ic_lht_postion_indicator_unseclect,
                R.drawable.ic_lht_postion_indicator_seclect);
        // Worked example of the 480:225 ratio: a width of 1080 gives (1080 / 480) * 225 = 506.25,
        // so the height is 506. If the width is 0 or less, the height from the layout is kept.
        int screenWidth = ScreenInfo.getInstance(this).width;
        if(screenWidth > 0)
        {
            // banner按480:225的比例计算高度
            bannerScroll.getLayoutParams().height = (int)((screenWidth  / 480.0f) * 225.0f);
        }
        // 申请借款卡片点击监听
        borrowLayout = (LinearLayout) findViewById(R.id.activity_tab_index_layout_borrow);
        // The activity itself is the click listener for the three cards. Its base class routes
        // clicks to handleClick by view id.
        borrowLayout.setOnClickListener(this);
        
        // 还款卡片点击监听
        findViewById(R.id.activity_tab_index_layout_payback).setOnClickListener(this);
        
        // 活动卡片点击监听
        findViewById(R.id.activity_tab_index_layout_activity).setOnClickListener(this);
       
        // 去掉标题的下划线
        findViewById(R.id.title_layout_bottom_line).setVisibility(View.GONE);
       
    }
    
    @Override
    protected final void handleClick(int viewId)
    {
        // Debounce: a second tap within 500 ms is ignored before any switch branch or tracking
        // runs. The click that onActivityResult replays passes through the same gate.
        if(System.currentTimeMillis() - lastClickTime < 500)
            return;
        else
            lastClickTime = System.currentTimeMillis();
        
        Intent intent;
        // The tracking map is filled by each branch and sent once at the end. The borrow branch
        // and the default branch send an empty map.
        HashMap<String, Object> map = new HashMap<String, Object>();
        switch (viewId)
        {
            case R.id.title_iv_left:
                map.put("leftClick", 1);
                // 跳转扫描
                startActivity(new Intent(TabIndexActivity.this, CaptureActivity.class));
                AnimationUtil.slideInFromLeft(TabIndexActivity.this);
                break;
            
            case R.id.title_iv_right:
                map.put("rightClick", 1);
                showServiceDialog();
                // Opening the message dialog clears the stored new-message flag, whether the
                // dialog ends up opened or closed by this toggle.
                PreferenceStore.getInstance(this).putBoolean("flag_new_msg", false);
                
                RequestParams params = buildSignedParams();
                int indexKey = PreferenceStore.getInstance(this).getInt("index_key", -1);
                params.put("ikey", indexKey + "");
                break;
            
            case R.id.activity_tab_index_layout_borrow:
                // The borrow card hands off entirely to the loan agent. It has no login check and
                // no result code here.
                PPDLoanAgent.getInstance().initLaunch(this);
                AnimationUtil.slideInFromLeft(TabIndexActivity.this);
                break;
            
            case R.id.activity_tab_index_layout_payback:
                map.put("paybackClick", 1);

                // If the user is not logged in, the login screen is opened with requestPayback. A
                // RESULT_OK reply then replays this same click through onActivityResult, and the
                // logged-in branch opens the repayment page.
                if(app.loggedIn)
                {
                    intent = new Intent(TabIndexActivity.this, WebActivity.class);
                    intent.putExtra("url", "http://m.installment.example/weixin/home/yjj_list");
                    startActivity(intent);
                    
                }
                else
                {
                    // 未登录先登录，登录成功后在onActivityResult中继续
                    intent = new Intent(TabIndexActivity.this, LoginActivity.class);
                    intent.putExtra("action", 1);
                    startActivityForResult(intent, requestPayback);
                }
                AnimationUtil.slideInFromLeft(TabIndexActivity.this);
                break;
            
            case R.id.activity_tab_index_layout_activity:
                map.put("huodong", 1);
               
                // Slot 0 keeps a second "mark read" call from going out while one is still
                // pending. The badge is hidden and the page opened whether or not a request is
                // sent.
                if (!pendingRequests[0]) // 避免重复请求
                {
                    pendingRequests[0] = true;
                    
                    /** 通知后台 已读公告 */
                    RequestParams readParams = buildSignedParams();
                    readParams.put("key", "index");
                    apiClient.request("http://m.installment.example/mobile/issue/setread", readParams, responseCallback, 0);
                }
                
                activityNewIcon.setVisibility(View.GONE);
               
                intent = new Intent(TabIndexActivity.this, WebActivity.class);
                intent.putExtra("url", "http://jianzhi.installment.example/");
                intent.putExtra("title", "活动中心");
                startActivity(intent);
                break;

            default:
                break;
        }
        // Every click that passes the debounce is tracked, including ids the switch does not
        // handle.
        EventTracker.track("index", map);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // visible is read by UiHandler, which shows the message dialog only while the screen is
        // resumed.
        visible = true;
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        visible = false;
    }
    
    /**
     * Overridden with an empty body, so this screen adds no extra work when the base class asks it
     * to exit.
     */
    @Override
    protected final void exitActivity()
    {}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only RESULT_OK replies are acted on. A cancelled login leaves the screen as it was.
        if(resultCode == RESULT_OK)
        {
            if(requestCode == requestBorrow)
            {
                handleClick(R.id.activity_tab_index_layout_borrow);
            }
            else if(requestCode == requestPayback)
            {
                handleClick(R.id.activity_tab_index_layout_payback);
            }
            else if(requestCode == requestActivity)
            {
                // Opens whatever activityUrl holds when the result arrives. If activityUrl was
                // never set, the extra is null.
                Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                intent.putExtra("url", activityUrl);
                startActivity(intent);
                AnimationUtil.slideInFromLeft(getParent());
            }
        }
    }
    
    /** 显示更多操作对话框：全部已读、清空 */
    final void showMoreDialog()
    {
        // Both dialogs are built lazily inside a lock on the activity, so the null check and
        // creation happen as one step.
        synchronized (this)
        {
            if(moreDialog == null)
            {
                moreDialog = new Dialog(this, R.style.CustomDialogStyle2);
                View moreDialogView = inflater.inflate(R.layout.dialog_message_more_layout, null);
                moreDialogView.findViewById(R.id.dialog_message_more_tv_read).setOnClickListener(new TabIndexMarkReadListener(this));
                moreDialogView.findViewById(R.id.dialog_message_more_tv_clear).setOnClickListener(new TabIndexClearListener(this));
                moreDialogView.findViewById(R.id.dialog_message_more_layout).setOnClickListener(new TabIndexDismissListener(this));
                moreDialog.setContentView(moreDialogView);
                Window window = moreDialog.getWindow();
                // The menu is anchored at the top right at its own content size, and it is only
                // shown if it is not already up, so repeated calls do not stack windows.
                window.setGravity(Gravity.TOP | Gravity.RIGHT);
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            
            if(!moreDialog.isShowing())
            {
                moreDialog.show();
            }
        }
    }
    
    /** 显示客服对话框 */
    final void showServiceDialog()
    {
        synchronized (this)
        {
            //（1）生成消息对话框
            if(messageDialog == null)
            {
                // Built only once. The arrays, flag drawables and moreIcon set up in this block
                // are needed by refreshMessageItems and by the code below.
                messageDialog = new Dialog(this, R.style.CustomDialogStyle);
                
                // 创建源view
                View messageDialogView = inflater.inflate(R.layout.dialog_message_layout, null);
                
                // 初始化消息组件
                msgTextViews = new TextView[5];
                dotTextViews = new TextView[5];
                msgTextViews[0] = (TextView)messageDialogView.findViewById(R.id.dialog_message_tv_msg1);
                msgTextViews[1] = (TextView)messageDialogView.findViewById(R.id.dialog_message_tv_msg2);
                msgTextViews[2] = (TextView)messageDialogView.findViewById(R.id.dialog_message_tv_msg3);
                msgTextViews[3] = (TextView)messageDialogView.findViewById(R.id.dialog_message_tv_msg4);
                msgTextViews[4] = (TextView)messageDialogView.findViewById(R.id.dialog_message_tv_msg5);
                dotTextViews[0] = (TextView)messageDialogView.findViewById(R.id.dialog_message_tv_dotline1);
                dotTextViews[1] = (TextView)messageDialogView.findViewById(R.id.dialog_message_tv_dotline2);
                dotTextViews[2] = (TextView)messageDialogView.findViewById(R.id.dialog_message_tv_dotline3);
                dotTextViews[3] = (TextView)messageDialogView.findViewById(R.id.dialog_message_tv_dotline4);
                dotTextViews[4] = (TextView)messageDialogView.findViewById(R.id.dialog_message_tv_dotline5);
                
                newFlagDrawable = getResources().getDrawable(R.drawable.ic_msg_flag_new);
                oldFlagDrawable = getResources().getDrawable(R.drawable.ic_msg_flag_old);
                newFlagDrawable.setBounds(0, 0, newFlagDrawable.getMinimumWidth(), newFlagDrawable.getMinimumHeight());
                oldFlagDrawable.setBounds(0, 0, oldFlagDrawable.getMinimumWidth(), oldFlagDrawable.getMinimumHeight());
                
                // dialog取消
                messageDialogView.findViewById(R.id.dialog_message_layout).setOnClickListener(new TabIndexMessageDismissListener(this));
                
                // 内容区域点击
                messageDialogView.findViewById(R.id.dialog_message_content_layout).setOnClickListener(new TabIndexEmptyClickListener(this));
                
                // 更多
                moreIcon = (ImageView)messageDialogView.findViewById(R.id.dialog_message_title_iv_more);
                moreIcon.setOnClickListener(new TabIndexMoreClickListener(this));
                
                // 咨询方式 点击监听
                messageDialogView.findViewById(R.id.dialog_message_asktype_weixin).setOnClickListener(askTypeClickListener);
                messageDialogView.findViewById(R.id.dialog_message_asktype_telphone).setOnClickListener(askTypeClickListener);
                messageDialogView.findViewById(R.id.dialog_message_asktype_tieba).setOnClickListener(askTypeClickListener);
   
                // 设置对话框属性，弹出和退出动画
                messageDialog.setContentView(messageDialogView);
                Window window = messageDialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setWindowAnimations(R.style.dialogAnim);
            }
            
            //（2）显示或关闭消息对话框
            if(messageDialog.isShowing())
            {
                messageDialog.cancel();
            }
            else
            {
                refreshMessageItems();
                // The "more" menu offers mark-all-read and clear, so it is offered only when there
                // is at least one message.
                if(messageList.size() > 0)
                {
                    // 只有存在消息的话才显示 更多图标
                    moreIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    moreIcon.setVisibility(View.GONE);
                }
                messageDialog.show();
            }

        }
    }
    
    /** 刷新消息列表项 */
    final void refreshMessageItems()
    {
        // Precondition: msgTextViews and dotTextViews exist only after showServiceDialog has built
        // the dialog. Only the first five messages are shown. With two messages, slots 0–1 are
        // filled and slots 2–4 are hidden.
        for(int i = 0; i < 5; i++)
        {
            if(messageList.size() > i)
            {
                msgTextViews[i].setVisibility(View.VISIBLE);
                dotTextViews[i].setVisibility(View.VISIBLE);
                HomePushMessage message = messageList.get(i);
                msgTextViews[i].setText(message.getTitle());
                // An unread flag of exactly 1 gets the "new" icon. Every other value, including
                // the 0 written by mark-all-read, gets the "old" icon.
                if(message.getUnreadFlag() == 1)
                {
                    msgTextViews[i].setCompoundDrawables(newFlagDrawable, null, null, null);
                }
                else
                {
                    msgTextViews[i].setCompoundDrawables(oldFlagDrawable, null, null, null);
                }
                
                // 10 dp is converted to pixels with rounding. At a density of 3.0 this is 3.0 * 10
                // + 0.5 = 30.5, which truncates to 30 px.
                msgTextViews[i].setCompoundDrawablePadding((int)(getApplicationContext().getResources().getDisplayMetrics().density*10+ 0.5f));
                // The row index is stored as the tag, which lets one shared listener serve all
                // five rows.
                msgTextViews[i].setTag(i);
                msgTextViews[i].setOnClickListener(msgItemClickListener);
            }
            else
            {
                msgTextViews[i].setVisibility(View.GONE);
                dotTextViews[i].setVisibility(View.GONE);
            }
        }
    }
    
    /** 请求banner和图片动态配置 */
    final void requestIndexData()
    {
        // Slot 1 blocks a second index request while one is marked pending.
        if (!pendingRequests[1]) // 避免重复请求
        {
            pendingRequests[1] = true;
            RequestParams params = buildSignedParams();
            int indexKey = PreferenceStore.getInstance(this).getInt("index_key", -1);
            // The cached index_key (-1 if none) is sent along with the request. showContent
            // compares the key in the reply with the same cached value.
            params.put("ikey", indexKey + "");
            apiClient.request("http://m.installment.example/mobile/index/", params, responseCallback, 1);
        }
    }
    
    /** 已登录时请求消息列表 */
    final void requestPushList()
    {
        // The push list is requested only for a logged-in user and only if slot 2 is not pending.
        if (!pendingRequests[2] && app.loggedIn)
        {
            pendingRequests[2] = true;
            apiClient.request("http://m.installment.example/mobile/index/pushlists", buildSignedParams(), responseCallback, 2);
        }
    }
    
    /** 对消息进行操作，status为操作类型，request为请求标识 */
    final void requestPushOperate(String status, int request)
    {
        // The request id is both the pendingRequests slot and the callback id. showContent treats
        // 3 as mark-all-read and 4 as clear. Nothing is sent when the list is empty, and a
        // logged-out user gets a toast without the slot being marked.
        if (!pendingRequests[request] && messageList.size() != 0)
        {
            if (!app.loggedIn)
            {
                ToastUtil.showShort(this, "请先登录");
            }
            else
            {
                pendingRequests[request] = true;
                RequestParams params = buildSignedParams();
                params.put("status", status);
                apiClient.request("http://m.installment.example/mobile/index/pushoperator", params, responseCallback, request);
            }
        }
    }

    @Override
    protected final void showContent(int request, String result)
    {
        super.showContent(request, result);
        
        switch (request)
        {
            //首页数据
            case 1:
                try
                {
                    // The whole case 1 runs in one try block. If a later step throws (for example,
                    // invalid tile JSON), the texts and preferences written before it stay written
                    // and the remaining steps are skipped.
                    JSONObject json = new JSONObject(result);
                    if(TextUtils.isEmpty(json.optString("mythispay")))
                    {
                        DateUtil.formatTime(System.currentTimeMillis(), "MM月dd日");
                    }
                            
                    String index_tag1 = json.optString("index_tag1");
                    borrowInfo.setText(index_tag1);

                    
                    String index_tag2 = json.optString("index_tag2");
                    paybackInfo.setText(index_tag2);
                    prefs.putString("index_borrow", index_tag1); // 保存用于脱机使用
                    prefs.putString("index_payback", index_tag2);
                    String scroller1 = json.optString("scroller1");
                    prefs.putString("secondUrl", scroller1);
                    String scroller2 = json.optString("scroller2");
                    prefs.putString("thirdUrl", scroller2);
                    
                    // The redflag object holds badge texts. Its index text drives the activity
                    // card, and the article and activity texts are stored for other screens, which
                    // are told to re-read them by the broadcast below.
                    JSONObject redflag = json.optJSONObject("redflag");
                    if(redflag != null)
                    {
                        String index = redflag.optString("index");
                        if (!TextUtils.isEmpty(index))
                        {
                            activityNewIcon.setVisibility(View.VISIBLE);
                            activityInfo.setText(index);
                        }
                        else
                        {
                            activityNewIcon.setVisibility(View.GONE);
                            activityInfo.setText(" ");
                        }
                        
                        String personal_article =redflag.optString("article");
                        String personal_activity =redflag.optString("activity");

                        prefs.putString("personal_article", personal_article);
                        prefs.putString("index_activity", index);//保存到本地
                        prefs.putString("personal_activity", personal_activity);
                        
                        sendBroadcast(new Intent("intent_action_newmsg"));
                    }
                    
                    // 轮播图动态数据
                    String index_imgswipe = json.optString("index_imgswipe");
                    // A non-empty swipe list replaces the cache. The list is then always parsed
                    // back from the cache (default "[]"), so a reply without the field shows the
                    // last cached banners instead of none.
                    if (!TextUtils.isEmpty(index_imgswipe))
                    {
                        PreferenceStore.getInstance(this).putString("index_imgswipe", index_imgswipe);
                    }
                    
                    JSONArray imgArray = new JSONArray(PreferenceStore.getInstance(this).getString("index_imgswipe", "[]"));// 没有轮播图字段时沿用本地保存的数据
                    bannerList.clear();
                    for(int i =0 ; i < imgArray.length(); i++)
                    {
                        JSONObject jsonObject = imgArray.getJSONObject(i);
                        HomeBanner banner = new HomeBanner();
                        banner.setImageUrl(jsonObject.optString("imgurl"));//imgurl
                        banner.setUrl(jsonObject.optString("link"));//link
                        // need_login is read with optInt, so a missing field becomes 0.
                        banner.setLoginRequired(jsonObject.optInt("need_login"));//need_login
                        bannerList.add(banner);
                    }
                    
                    //绑定banner数据
                    updateBanners();
                    
                    //拓展区数据
                    int indexKey = json.optInt("index_key");
                    if(indexKey > PreferenceStore.getInstance(this).getInt("index_key", -1))//网络数据拓展区有更新
                    {
                        PreferenceStore.getInstance(this).putInt("index_key", indexKey);
                        
                        String index_banner = json.optString("index_banner");
                        PreferenceStore.getInstance(this).putString("index_banner", index_banner);
                        
                        //拓展区动态数据
                        JSONArray jsonArray = new JSONArray(index_banner);
                        List<MessageItem> messageItemList = new ArrayList<MessageItem>(); 
                        for(int i=0; i<jsonArray.length();i++)
                        {
                            JSONObject jsonObject = jsonArray.optJSONObject(i); 
                            MessageItem messageItem = new MessageItem();
                            messageItem.setId(jsonObject.optString("index_id"));
                            // The logo object holds one URL per size, and getImageSizeTag picks
                            // which key to read, for example "720".
                            messageItem.setLogoUrl(jsonObject.optJSONObject("logo").optString(getImageSizeTag()));
                            messageItem.setUrl(jsonObject.optString("url"));
                            messageItem.setNeedLogin(jsonObject.optInt("need_login"));
                            int index_new = jsonObject.optInt("index_new"); 
                            // The new flag for each tile is saved under "index_has_new" plus the
                            // tile id. The cache paths read it back with a default of 0 when the
                            // tile id is not found.
                            PreferenceStore.getInstance(getApplicationContext()).putInt("index_has_new" + messageItem.getId(), index_new);
                            messageItem.setNewFlag(index_new);
                            
                            messageItemList.add(messageItem);
                        }
                        
                        //扩展区动态加载
                        fillExtraLayout(messageItemList);  
                        bannerLoaded = true;
                    }
                    else//拓展区没有更新，使用本地保存的数据
                    {
                        // Same key or older: the cached tile JSON is used, but only if nothing has
                        // filled the zone yet. This avoids rebuilding tiles that are already
                        // shown.
                        if(!bannerLoaded)//动态区还没有加载
                        {
                            String index_banner = PreferenceStore.getInstance(this).getString("index_banner", "");
                            //拓展区动态数据
                            JSONArray jsonArray = new JSONArray(index_banner);
                            List<MessageItem> messageItemList = new ArrayList<MessageItem>(); 
                            for(int i=0; i<jsonArray.length();i++)
                            {
                                JSONObject jsonObject = jsonArray.optJSONObject(i); 
                                MessageItem messageItem = new MessageItem();
                                messageItem.setId(jsonObject.optString("index_id"));
                                messageItem.setLogoUrl(jsonObject.optJSONObject("logo").optString(getImageSizeTag()));
                                messageItem.setUrl(jsonObject.optString("url"));
                                messageItem.setNeedLogin(jsonObject.optInt("need_login"));
                                int index_new = PreferenceStore.getInstance(getApplicationContext()).getInt("index_has_new" + messageItem.getId(), 0);
                                messageItem.setNewFlag(index_new);

                                messageItemList.add(messageItem);
                            }
                            
                            //扩展区动态加载
                            fillExtraLayout(messageItemList);  
                            bannerLoaded = true;
                        }
                    }

                    
                    String secondUrl = json.optString("scroller1");
                    if (!TextUtils.isEmpty(secondUrl))
                    {
                        prefs.putString("secondUrl", secondUrl);
                    }
                    
                    String thirdUrl = json.optString("scroller2");
                    if (!TextUtils.isEmpty(thirdUrl))
                    {
                        prefs.putString("thirdUrl", thirdUrl);
                    }
                    // The time of the last successful index parse is recorded, but only if every
                    // step above completed without throwing.
                    prefs.putLong("indexDataLastRequestTime", System.currentTimeMillis());
                    
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            
                //请求消息
            case 2:
                try
                {
                    JSONArray list = new JSONArray(result);
                    // The list is cleared before the loop and rebuilt from the reply, so every
                    // message the server omits drops out. If the reply does not parse as an array,
                    // the list is left unchanged.
                    messageList.clear();
                    int limit = list.length();
                    for (int i = 0; i < limit; i++)
                    {                 
                        JSONObject json = list.getJSONObject(i);
                        HomePushMessage data = new HomePushMessage();
                        data.setId(json.optString("id"));
                        data.setTitle(json.optString("title"));
                        // The server's status value becomes the unread flag, and
                        // refreshMessageItems treats a value of 1 as new.
                        data.setUnreadFlag(json.optInt("status"));
                        data.setAddTime(json.optString("addtime"));
                        data.setUid(json.optString("uid"));
                        messageList.add(data);
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
                
                //标记全部已读
            case 3:
                // Mark-all-read is applied locally by setting every flag to 0. The dialog rows are
                // then redrawn, which requires the dialog to have been built.
                for(int i =0 ; i< messageList.size(); i++)
                {
                    messageList.get(i).setUnreadFlag(0);
                }
                refreshMessageItems();
                break;

                //清空消息
            case 4:
                messageList.clear();
                refreshMessageItems();
                break;
                
            default:
                break;
        }
    }
    
    @Override
    protected final void showError(int request, String errorMsg)
    {
        // Ids 0, 1 and 2 go to showErrorCode with code 0. Id 1 falls back to cache, id 2 is
        // ignored, and id 0 reaches the base class's handler. Ids 3 and up use the base class's
        // error display.
        if(request <= 2)
        {
            showErrorCode(request, 0);
        }
        else
        {
            super.showError(request, errorMsg);
        }
    }
    
    @Override
    protected final void showErrorCode(int request, int errorCode)
    {
        if(request == 1)
        {
            try
            {
                    String localBanner;
                    JSONArray jsonArray;
                    
                    //（1）没有banner数据时使用本地保存的轮播图数据
                    if (bannerList == null || bannerList.size() == 0)
                    {
                        // 加载轮滚图
                        String index_imgswipe = PreferenceStore.getInstance(TabIndexActivity.this).getString("index_imgswipe", null);
                        if (!TextUtils.isEmpty(index_imgswipe))
                        {
                            JSONArray imgArray = new JSONArray(index_imgswipe);
                            bannerList.clear();
                            for (int i = 0; i < imgArray.length(); i++)
                            {
                                JSONObject jsonObject = imgArray.getJSONObject(i);
                                HomeBanner banner = new HomeBanner();
                                banner.setImageUrl(jsonObject.optString("imgurl"));// imgurl
                                banner.setUrl(jsonObject.optString("link"));// link
                                banner.setLoginRequired(jsonObject.optInt("need_login"));// need_login
                                bannerList.add(banner);
                            }
                        }
                    }
                    
                    // 绑定banner数据，没有数据时显示默认图片
                    updateBanners();

                    //（2）动态区还没有加载时使用本地保存的数据
                    if(!bannerLoaded)
                    {
                        localBanner =  PreferenceStore.getInstance(TabIndexActivity.this).getString("index_banner", "");
                        if(!TextUtils.isEmpty(localBanner))
                        {
                           jsonArray = new JSONArray(localBanner);
                        }
                        else
                        {
                            // With no cached tile JSON, this returns early and bannerLoaded stays
                            // false. A later successful index reply can then fill the zone from
                            // cache or from the network.
                            return;
                        }
                        
                        //拓展区动态数据
                        List<MessageItem> messageItemList = new ArrayList<MessageItem>();
                        for(int i=0; i<jsonArray.length();i++)
                        {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            MessageItem messageItem = new MessageItem();
                            messageItem.setId(jsonObject.optString("index_id"));
                            messageItem.setLogoUrl(jsonObject.optJSONObject("logo").optString(getImageSizeTag()));
                            messageItem.setUrl(jsonObject.optString("url"));
                            messageItem.setNeedLogin(jsonObject.optInt("need_login"));
                            int index_new = PreferenceStore.getInstance(getApplicationContext()).getInt("index_has_new" + messageItem.getId(), 0);
                            messageItem.setNewFlag(index_new);

                            messageItemList.add(messageItem);
                        }
                        
                        //扩展区动态加载
                        fillExtraLayout(messageItemList);   
                        bannerLoaded = true;
                    }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(request == 2)
        {
            // 消息请求失败时不做处理
        }
        else
        // 显示网络错误
        {
            super.showErrorCode(request, errorCode);
        }
    }

    /** 初始化Banner数据和ImageView的初始化 */
    private void updateBanners()
    {
        // The strip is rebuilt from scratch on each call, and the URL and view maps are replaced,
        // so views from earlier calls are dropped.
        bannerScroll.removeAllViews();
        
        int size = bannerList.size();
        if(size > 0)
        {
            bannerUrlMap = new HashMap<String, String>();
            bannerViewMap = new HashMap<String, ImageView>();

            for(int i = 0 ; i < size; i++)
            {
                HomeBanner banner = bannerList.get(i);
               
                String imgUrl = banner.getImageUrl();
                // Banners with an empty image URL get no page. A repeated URL reuses the first
                // ImageView, so a list of three banners where two share a URL yields 2 pages.
                if (!TextUtils.isEmpty(imgUrl))
                {
                    bannerUrlMap.put(imgUrl, imgUrl);
                    
                    // 同一地址的图片只添加一次
                    ImageView oldImageView = bannerViewMap.get(imgUrl);
                    
                    if (oldImageView == null)
                    {
                        oldImageView = new ImageView(this);
                        oldImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        // The default drawable is set as the background, so it stays visible
                        // behind the image until the loader sets the real one.
                        oldImageView.setBackgroundResource(R.drawable.ic_img_default_big);// 设置背景图
                        oldImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        
                        imageLoader.display(oldImageView, banner.getImageUrl());  
                        bannerScroll.addView(oldImageView);
                        bannerViewMap.put(imgUrl, oldImageView);// 创建记录在Map中
                    }

                }
            }
        }
        else
        {
            // 没有banner数据时显示默认图片
            ImageView oldImageView = new ImageView(this);
            oldImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            oldImageView.setImageResource(R.drawable.ic_img_default_big);
            bannerScroll.addView(oldImageView);
        } 
       
        // 更新指示器
        pageCount = bannerScroll.getChildCount();
        // The indicator gets the real page count: 1 when the default image is shown, otherwise the
        // number of distinct non-empty URLs.
        positionIndicator.setNum(pageCount);
        
        // 设置滚动、触摸和点击监听
        bannerScroll.setOnScrollToScreen(new TabIndexScrollListener(this));
        bannerScroll.setOnTouchDown(new TabIndexTouchDownListener(this));
        bannerScroll.setOnTouchUp(new TabIndexTouchUpListener(this));
        bannerScroll.setOnClick(new TabIndexItemClickListener(this));
        
        // 延时自动滚动banner
        uiHandler.sendEmptyMessageDelayed(2, 3*1000);
        
        // 显示第一页
        bannerScroll.setCurScreen(0);
        positionIndicator.setNowPosition(0);
    }
    
    /**
     * 获取图片尺寸标识
     * @return - 按屏幕分辨率选择的图片尺寸
     */
    private String getImageSizeTag()
    {
        // 获取设备的宽高
        int width = ScreenInfo.getInstance(this).width;
        int height = ScreenInfo.getInstance(this).height;
        new StringBuilder().append("width = ").append(width).append("   height = ").append(height);
        // The resolution bucket from ScreenUtil is mapped to a logo size key. Buckets below 3 give
        // "320", 3–6 give "480", 7–8 give "720", and 9 or more give "1080". For example, bucket 8
        // gives "720".
        int resolution = ScreenUtil.matchResolution(width, height);
        
        if(resolution < 3)
        {
            return "320";
        }
        else if(resolution < 7)
        {
            return "480";
        }
        else if(resolution >= 9)
        {
            return "1080";
        }
        else
        {
            return "720";
        }
    }
    
    /** 填充拓展区内容 */
    void fillExtraLayout(List<MessageItem>messageItemList)
    {
        // The stub can be inflated only once, so the inflated layout is kept in extraLayout and
        // reused on later calls.
        if(extraLayout == null)
        {
            extraLayout = (LinearLayout)extraStub.inflate();
        }
        
        // 先移除原始布局
        extraLayout.removeAllViews();
        
        View childRootView = null;
        for (int i = 0; i < messageItemList.size(); i++)
        {
            // 1.加载每项的布局
            childRootView = inflater.inflate(R.layout.view_tab_index_layout_item, null);
            
            // 2.获取视图，尺寸与申请借款卡片一致
            ImageView imageView = (ImageView)childRootView.findViewById(R.id.activity_tab_index_more_imageview);
            TextView tv = (TextView)childRootView.findViewById(R.id.activity_tab_index_more_newnum);
            // Each tile's height copies the borrow card's measured height once it has been laid
            // out. Before that, the height is 0 and the layout's own height is kept. The width
            // always copies the borrow card's layout-param width.
            if (borrowLayout.getHeight() > 0) // 卡片还没有布局时（离线缓存先加载）保留布局中的高度
                imageView.getLayoutParams().height = borrowLayout.getHeight();
            imageView.getLayoutParams().width = borrowLayout.getLayoutParams().width;
            
            // 3.填充数据
            MessageItem item = messageItemList.get(i);
            imageLoader.displayWithDefault(imageView, item.getLogoUrl(), R.drawable.ic_loading_banner);

            
            // 显示新角标
            if (item.getNewFlag() == 1) // new
            {
                tv.setVisibility(View.VISIBLE);
            }
            else
            // 不是新活动角标
            {
                tv.setVisibility(View.GONE);
            }
            
            // 设置监听器
            childRootView.findViewById(R.id.activity_tab_index_layout_more).setOnClickListener(
                    new TabIndexListClickListener(this, item,messageItemList));
            
            // 添加
            if(extraLayout.getChildCount() == 0)
            {
                extraLayout.addView(childRootView);
            }
            else
            {               
                extraLayout.addView(childRootView, extraLayout.getChildCount() -1);//加入到最后一项之前
            }
        }
    }
    
    /** UI相关的Handler处理 */
    static final class UiHandler extends Handler
    {
        /**
         * The handler holds only a weak reference, so a queued delayed message does not keep a
         * destroyed activity alive. Messages for a collected or finishing activity are dropped.
         */
        private final WeakReference<TabIndexActivity> activityRef;
        
        public UiHandler(TabIndexActivity activity)
        {
            this.activityRef = new WeakReference<TabIndexActivity>(activity);
        }

        @Override
        public final void handleMessage(Message message)
        {
            TabIndexActivity activity = activityRef.get();
            
            if(activity == null || activity.isFinishing())
            {
                return;
            }
            
            switch (message.what)
            {
                //banner自动滚动
                case 2:
                    // The page index moves one step forward or back depending on autoForward.
                    // snapToScreen receives the new index as it is, without any range adjustment
                    // here.
                    if(activity.autoForward)
                    {
                        activity.currentScreen += 1;
                        activity.bannerScroll.snapToScreen(activity.currentScreen);
                    }
                    else
                    {
                        activity.currentScreen -= 1;
                        activity.bannerScroll.snapToScreen(activity.currentScreen);
                    }
                    break;
                
                //显示对话框事件
                case 3:
                    // A dialog request is ignored while the screen is paused, since onPause clears
                    // visible.
                    if(activity.visible)
                    {
                        activity.showServiceDialog();
                    }
                    break;

                default:
                    break;
            }

        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Each receiver is unregistered in its own try block. If one unregister call throws (for
        // example, because the receiver is not registered), the others are still released.
        try
        {
            unregisterReceiver(newMessageReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        try
        {
            unregisterReceiver(refreshReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        try
        {
            unregisterReceiver(delayReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
