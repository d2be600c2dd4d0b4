/*
 * Animates a TextView counting from base up to base plus num over roughly totalTime milliseconds.
 * A Handler re-posts one Runnable every 30 ms, showing base + offset * run each tick until run
 * reaches max, then writes the exact final value and stops.
 */
package com.daldetec.loan.task;

import android.os.Handler;
import android.widget.TextView;

import java.text.DecimalFormat;

public class NumAnimaTask {

    double offset=0;//步长
    int max=0;//最大运行次数
    int run=0;//跳动次数
    int timeSpan=30;//等待时间
    Handler handler;
    Runnable runnable;

    // 实例化属性
    DecimalFormat df=new DecimalFormat("########0");
    /**
     * @param tv 需要跳动的TextView
     * @param num 最大的数值
     * @param totalTime 总共的时间（毫秒）
     * @param base 起跳数值
     */
    public NumAnimaTask(final TextView tv,final double num,int totalTime,final double base) {
        if(tv==null) return;
        // Integer division: 3000 ms gives max = 100 ticks and offset = num / 100. A totalTime
        // under 30 gives max = 0, so the first tick already shows the final value.
        max=totalTime/timeSpan;
        offset=num/max;
        // Bound to the looper of the constructing thread, which must have one; the TextView is
        // updated on that thread.
        handler=new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                tv.setText(df.format(base+offset*run));
                if (run==max)//会到达最大值
                {
                    // Writes base + num directly, so the final value is exact rather than base +
                    // offset * max.
                    tv.setText(df.format(base+num));
                    close();
                }
                else {
                    run++;
                    handler.postDelayed(this, timeSpan);
                }
            }
        };
    }

    /**
     * @param tv 需要跳动的TextView
     * @param num 最大的数值
     * @param totalTime 总共的时间（毫秒）
     */
    public NumAnimaTask(final TextView tv, double num, int totalTime) {
        this(tv,num,totalTime,0);
    }

    /**
     *  开启
     */
    public void start() {
        // Handler and runnable stay null when tv was null, making start and close no-ops.
        if(handler==null||runnable==null) return;
        handler.postDelayed(runnable, 0);
    }
    /**
     * 关闭
     */
    public void close(){
        if(handler!=null&&runnable!=null)
        handler.removeCallbacks(runnable);
    }

}
