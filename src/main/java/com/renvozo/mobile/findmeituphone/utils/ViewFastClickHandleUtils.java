/*
 * Filters out clicks that come within two seconds of an earlier one. The static isFastDoubleClick
 * uses a single timestamp shared by every caller in the process. The instance method keeps one
 * timestamp per view, keyed by view.hashCode(); views must be registered through addCheckView
 * first. Both return true for a click to ignore and record the time only for a click that is
 * accepted.
 */
package com.renvozo.mobile.findmeituphone.utils;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class ViewFastClickHandleUtils {
    private static final String LOG_FLAG = ViewFastClickHandleUtils.class.getSimpleName() + "--->";
    private static final long THE_CLICK_FREQUENCY_INTERVAL = 2000;
    private Context mContext;
    /**
     * Static, so the no-argument check shares one window across all views and instances;
     * addCheckView also seeds new entries from it.
     */
    private static long mLastClickTime;
    /**
     * 对快速点击按钮的处理<br/>
     * 统一使用2s判断
     */
    Map<Integer, Long> mViewsLastClickTime = new HashMap<Integer, Long>();

    /**
     * The context argument is ignored, so mContext is never set.
     */
    public ViewFastClickHandleUtils(Context context) {
    }
    /**
     * 给需要检测的View添加到该map
     * 
     * @param view
     */
    public void addCheckView(View view) {
        // Registering a view whose key is already present replaces the whole map, which drops
        // every other registered view.
        if (mViewsLastClickTime == null || mViewsLastClickTime.containsKey(view.hashCode())) {
            mViewsLastClickTime = new HashMap<Integer, Long>();
        }
        mViewsLastClickTime.put(view.hashCode(), mLastClickTime);
    }
    /**
     * 清掉绑定的view
     */
    public void cleanBindViews() {
        if (mViewsLastClickTime != null) {
            mViewsLastClickTime.clear();
        }
    }
    /**
     * 判断是否为快速点击事件(默认间隔2秒)
     * 
     * @return
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - mLastClickTime;
        // Example: a click is accepted at t; one at t+1500 returns true and leaves the time
        // unchanged; one at t+2500 returns false and becomes the new reference. A difference of 0
        // counts as not fast.
        if (0 < timeD && timeD < THE_CLICK_FREQUENCY_INTERVAL) {
            return true;
        }
        mLastClickTime = time;
        return false;
    }
    /**
     * 判断view在１个时间段中点击
     * 
     * @return
     */
    public boolean isFastDoubleClick(View view) {
        // An unregistered view is never treated as a fast click and gets no entry.
        if (mViewsLastClickTime != null && mViewsLastClickTime.containsKey(view.hashCode())) {
            long time = System.currentTimeMillis();
            long timeD = time - mViewsLastClickTime.get(view.hashCode());
            if (0 < timeD && timeD < THE_CLICK_FREQUENCY_INTERVAL) {
                return true;
            }
            mViewsLastClickTime.put(view.hashCode(), time);
        }
        return false;
    }
}
