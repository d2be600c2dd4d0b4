package com.ixvivel.cloudinstalment.ui.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cyvedor.util.AnimationUtil;
import com.cyvedor.util.NotificationHelper;
import com.cyvedor.util.PreferenceStore;
import com.stat.agent.Analytics;
import com.ixvivel.common.util.ScreenInfo;
import com.ixvivel.cloudinstalment.R;
import com.ixvivel.cloudinstalment.ui.WebActivity;

import org.json.JSONObject;

/**
 * Dialog-styled activity for a pushed message carried as JSON in the "extra" intent field. Types 0
 * and 1 show only OK. On type 2, OK opens the link.
 */
public class MessageDialogActivity extends Activity implements View.OnClickListener {
   
    private TextView messageText;
    private Button okButton;
    private Button cancelButton;
    
    private String link;
    
    private int type;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_prompt_layout);
        
        LinearLayout root = (LinearLayout) findViewById(R.id.dialog_prompt_layout);
        ScreenInfo screenInfo = ScreenInfo.getInstance(this);
        // The dialog is four fifths of the screen width, e.g. 1080 gives 864 pixels.
        root.setLayoutParams(new FrameLayout.LayoutParams((int) (screenInfo.screenWidth * 4 / 5.0f),
                FrameLayout.LayoutParams.WRAP_CONTENT));
        
        // "unread_msg" is cleared before parsing, so even a message that fails to parse clears it.
        PreferenceStore.getInstance(this).putString("unread_msg", "");
        messageText = (TextView) this.findViewById(R.id.dialog_prompt_tv_msg);
        okButton = (Button) this.findViewById(R.id.dialog_prompt_btn_ok);
        cancelButton = (Button) this.findViewById(R.id.dialog_prompt_btn_cancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        
        String jsonStr = getIntent().getStringExtra("extra");
        try {
            // A null or malformed extra throws, and the dialog finishes without being shown.
            JSONObject object = new JSONObject(jsonStr);
            // A missing type reads as 0. That hides cancel like type 1, but OK then sends no
            // broadcast.
            type = object.optInt("type");
            String msg = object.optString("detail");
            link = object.optString("link");
            messageText.setText(msg);
            if (type == 1 || type == 0) {
                cancelButton.setVisibility(View.GONE);
            } else if (type == 2) {
                okButton.setText("\u67e5\u770b");
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            AnimationUtil.slideInFromRight(this);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_prompt_btn_ok) {
            // Type 2 returns early so the slide animation follows finish. Every other path closes
            // without it.
            if (type == 2) {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", link);
                startActivity(intent);
                finish();
                AnimationUtil.slideInFromLeft(this);
                return;
            } else if(type == 1) {
                sendBroadcast(new Intent("intent_show_msg_action"));
            }
        }
        finish();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
        JPushInterface.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        Analytics.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the dialog cancels every notification shown through NotificationHelper.
        NotificationHelper.getInstance(getApplicationContext()).cancelAll();
    }
    
}
