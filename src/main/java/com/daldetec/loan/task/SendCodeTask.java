/*
 * Runs a 60-second countdown on a Button, disabling it and showing the seconds left, then
 * re-enabling it with its send-code label. One Runnable re-posts itself each second through a
 * Handler.
 */
package com.daldetec.loan.task;

import android.os.Handler;
import android.widget.Button;

public class SendCodeTask {

    int max=60;//最大运行次数（秒）
    int run=60;//跳动次数（秒）
    Handler handler;
    Runnable runnable;

    public SendCodeTask(final Button btn) {
        handler=new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Shows 60 S down to 1 S, one per second; run is decremented after the text is
                // set.
                btn.setText(run+" S");
                run--;
                // Posted before the zero check, so at zero close removes this just-posted
                // callback.
                handler.postDelayed(this, 1000);
                if(run==0) {
                    btn.setEnabled(true);
                    btn.setText("发送验证码");
                    // Reset so getState reports idle and the countdown can be started again.
                    run=60;
                    close();
                }
                else btn.setEnabled(false);
            }
        };
    }

    public Boolean getState(){
        // True when no countdown is in progress, since run equals 60 only before the first tick
        // and after a reset.
        if(run==max) return true;
        return false;
    }

    /**
     * 开始
     */
    public void start() {
        handler.postDelayed(runnable, 0);
    }

    /**
     * 手动关闭
     */
    public  void close(){
        if(handler!=null&&runnable!=null) handler.removeCallbacks(runnable);
    }

}
