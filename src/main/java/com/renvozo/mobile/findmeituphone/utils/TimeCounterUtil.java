/*
 * Turns a TextView or Button into a seconds countdown. Each tick makes the view unclickable and
 * shows the remaining seconds followed by a suffix string; onFinish makes it clickable again and
 * restores the acquire-code text. The caller sets the duration and interval and calls start().
 */
package com.renvozo.mobile.findmeituphone.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.renvozo.mobile.findmeituphone.R;

/**
 * desc  计时器工具类
 */

public class TimeCounterUtil<T extends TextView> extends CountDownTimer {
    private T mCountView;//需要显示获取验证码或是确认按钮改成读秒的控件
    private Context mContext;
    /**
     * A 60-second default; with DEFAULT_TIME_INTERVAL this gives one tick per second.
     */
    public static final long DEFAULT_COUNTDOWN_TIME = 60 * 1000;
    public static final long DEFAULT_TIME_INTERVAL = 1000;

    /**
     * 构造函数
     * @param millisInFuture 总的倒计时时间
     * @param countDownInterval 获取的是剩下的倒计时秒数的时间间隔
     * @param button 需要显示获取验证码或是确认按钮改成读秒的控件，比如button或是TextView
     * @param context 使用该utils方法的上下文
     */
    public TimeCounterUtil(long millisInFuture, long countDownInterval, T button, Context context) {
        super(millisInFuture, countDownInterval);
        mCountView = button;
        mContext = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Null checks let a timer built with a null view or context run without touching the UI.
        if (null != mCountView && null != mContext) {
            mCountView.setClickable(false);
            // Integer division truncates, so 12,400 ms left shows as 12.
            mCountView.setText((millisUntilFinished / 1000) + mContext.getString(R.string.findmeitu_auth_hold_second));
        }
    }

    @Override
    public void onFinish() {
        if (null != mCountView && null != mContext) {
            mCountView.setClickable(true);
            mCountView.setText(mContext.getString(R.string.acquire_auth_code));
        }
    }
}
