/*
 * Static helpers used around the UI: toasts, list and network checks, reading /proc/cpuinfo,
 * screen orientation, resolution and status-bar height, dp/px conversion, a click-rate guard, a
 * styled queue-position message and a blinking animation. The methods stand alone except the
 * isFastDoubleClick pair, which share the static lastClickTime, so every caller in the process
 * draws on one click history.
 */
package com.valmezo.shouyiwang.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Timestamp;
import java.util.List;

/**
 * 公共工具类
 *
 */
public class SYWUtils {
    /**
     * Time of the last click accepted by isFastDoubleClick. It is 0 until the first click, so the
     * first call is never reported as fast.
     */
    private static long lastClickTime;
    //视频兽医免费软件中与咨询有关的内容
    public final static String TEXT_MESSAGE_FIRST = "欢迎使用视频兽医免费软件，本软件主要为您提供在线视频咨询、疾病防控、科学饲养管理、流行病例分享等服务，使您足不出户即可进行牲畜养殖的医学交流。";
    public final static String KEY_DOCTORYDETAIL_CONTENT = "DOCTORYDETAIL_CONTENT";
    public final static int TAB_INDEX_DOCTORDETAIL = -1;

    /**
     * 显示Toast提示框
     *
     * @param con
     * @param text
     */
    public static void showToastText(Context con, String text) {
        Toast.makeText(con, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * List是否为空
     *
     * @param list
     * @return
     */
    public static boolean isListEmpty(List<?> list) {
        if (null == list || list.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isConnectionNetWork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case is reported
        // as unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (null == info) {
            return false;
        }
        return info.isAvailable();
    }
    public static final String URL_TRAINING = "http://training.example/vchannel/gotoIndex.html?publicno=6625";

    /**
     * @return
     * @discription 获取CPU信息
     */

    public static String getCPUInfoText() {
        // Reads at most 1024 bytes in a single read, so a longer cpuinfo is cut off. The buffer
        // starts zeroed, so the text ends at the first NUL: if 300 ASCII bytes arrive, the string
        // is cut at index 300. Any IOException leaves the result empty.
        String strInfo = "";
        RandomAccessFile reader = null;
        try {
            byte[] bs = new byte[1024];
            reader = new RandomAccessFile("/proc/cpuinfo", "r");
            reader.read(bs);
            String ret = new String(bs);
            int index = ret.indexOf(0);
            if (index != -1) {
                strInfo = ret.substring(0, index);
            } else {
                strInfo = ret;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return strInfo;
    }

    public static long getCurTimestamp() {
        // Gives the same value as System.currentTimeMillis; the Timestamp wrapper does not change
        // it.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        return now.getTime();
    }

    //=======================================切换横竖屏===========================================
    public static void setScreenOrientationLandscape(Activity a) throws Exception {
        a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public static void setScreenOrientationPortrait(Activity a) throws Exception {
        a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    //=======================================切换横竖屏===========================================
    public static void switchScreenOrientation(Activity a) throws Exception {
        // Reads the current orientation from the application context's configuration: portrait
        // asks for landscape, and anything else asks for portrait.
        if (isScreenOriatationPortrait(a.getApplicationContext())) {
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    //================================判断当前屏幕的方向=========================================
	/*
     * 判断当前是否为竖屏
	 */
    public static boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }


    //======================================获取屏幕分辨率=================================
    @SuppressLint("NewApi")
    public static int[] getScreenResolution(Activity a) {
        Point size = new Point();
        // getSize fills in the display size in pixels; the returned array is {width, height}.
        a.getWindowManager().getDefaultDisplay().getSize(size);
        LogUtil.d("ScreenUtil--->getScreenResolution", "当前屏幕的分辨率(宽/高):" + size.x + "&&" + size.y);
        int resolution[] = {size.x, size.y};
        return resolution;
    }

    //======================================设置全屏=======================================
    public static void setFullScreen(Activity a) {
        // requestWindowFeature must run before the activity sets its content view, so this has to
        // be called early in onCreate.
        a.requestWindowFeature(Window.FEATURE_NO_TITLE);
        a.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 获取状态栏的高度
     * @param con
     * @return
     */
    public static int getStatusBarHight(Context con) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension and returns 0 when that resource is
        // not found.
        int resourceId = con.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = con.getResources().getDimensionPixelSize(resourceId);
        }
        LogUtil.d("X1PlayerMainActivity-->getStatusBarHight", "状态栏高度:" + result);
        return result;
    }




    //===================================dp,px转换========================================
    public static int dip2px(Context context, int dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds half away from zero. At density 1.5, 3 dp gives 4.5 + 0.5 = 5 px, and -3 dp gives
        // -5 px.
        return (int) (dip * scale + (dip >= 0 ? 0.5F : -0.5F));
    }

    public static int px2dip(Context context, int px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 5 px at density 1.5 gives 3.33 + 0.5, truncated to 3 dp.
        return (int) (px / scale + (px >= 0 ? 0.5F : -0.5F));
    }

    //========================================防止视频连点=====================
    /**
     * 是否快速双击（800毫秒内）
     *
     * @return
     */
    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(800);
    }

    /**
     * A click counts as fast only when it lands strictly between 0 and preiodTime ms after the
     * last accepted click, and fast clicks do not move lastClickTime. With 800: after a click
     * accepted at 0, a click at 500 is fast, and one at 900 is accepted and becomes the new
     * reference. A click in the same millisecond (timeD 0) or after the clock is set back is
     * accepted.
     */
    public static boolean isFastDoubleClick(int preiodTime) {
        boolean flag = false;
        long timeS = System.currentTimeMillis();
        long timeD = timeS - lastClickTime;
        if (0 < timeD && timeD < preiodTime) {
            flag = true;
            LogUtil.d("CommonUtils-->isFastDoubleClick", "点击过快");
        } else {
            lastClickTime = timeS;
        }
        return flag;
    }


    /**
     * 获取排队位置提示文字，位置数字放大并标红
     *
     * @return SpannableString
     */
    public static SpannableString getBeforNumSS(String num) {
        // The prefix 您现在排第 is 5 characters, so the number sits at [5, 5 + leng) and the suffix
        // runs to the end; an empty num is shown as 1. For num "12" the text is 15 characters
        // long: 0-5 and 7-15 are white at 1.5x, and 5-7 is red at 2x with a URLSpan.
        String strBeforNum;
        int leng = num.length();
        if (leng == 0) {
            num = "1";
            leng = num.length();
            strBeforNum = "您现在排第" + num + "位,请稍等...";
        } else {
            strBeforNum = "您现在排第" + num + "位,请稍等...";
        }
        int count = strBeforNum.length();
        SpannableString ssBeforNum = new SpannableString(strBeforNum);
        ssBeforNum.setSpan(new RelativeSizeSpan(1.5f), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssBeforNum.setSpan(new RelativeSizeSpan(1.5f), 5 + leng, count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssBeforNum.setSpan(new RelativeSizeSpan(2.0f), 5, leng + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssBeforNum.setSpan(new URLSpan(""), 5, leng + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssBeforNum.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssBeforNum.setSpan(new ForegroundColorSpan(Color.WHITE), 5 + leng, count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssBeforNum.setSpan(new ForegroundColorSpan(Color.RED), 5, leng + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssBeforNum;
    }

    /**
     * 闪烁效果
     *
     * @param view
     */
    public static void startFlick(View view) {
        if (null == view)
            return;
        // Fades from opaque to transparent in 300 ms, then reverses, repeating until stopFlick
        // clears it, so one full blink takes 600 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(300);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(alphaAnimation);
    }

    /**
     * 去掉闪烁效果
     *
     * @param view
     */
    public static void stopFlick(View view) {
        if (null == view)
            return;
        // Clearing the animation ends the endless flicker that startFlick began; a null view is
        // ignored, as in startFlick.
        view.clearAnimation();
    }
}
