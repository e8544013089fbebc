/*
 * Lays a full-size overlay view over the content area each time the activity starts, tints it when
 * the saved eye-care flag is on, applies a saved window brightness, and removes the overlay when
 * the activity stops. initEye builds the overlay and the shared layout params, and showEyeRemind
 * reuses them to place a dismissable reminder view in the same content container. Helpers read the
 * system brightness, convert a 0–255 value to a window brightness, style the status bar by API
 * level, test whether the clock falls inside a daily time window, and map a level to a filter
 * color.
 */
package com.daldatia.base;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.daldatia.utils.VersionUtil;
import com.belbezo.R;
import com.belbezo.utils.SPUtils;

public class BaseActivity extends AppCompatActivity {
    public View mWindowView;
    WindowManager.LayoutParams params;
    ViewGroup content;
    private View mRemindView;
    /**
     * Keeps showEyeRemind from adding a second reminder. The reminder's button clears it, and
     * onDestroy sets it true, so no reminder is shown after destruction.
     */
    private boolean isShow = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new overlay is added on every start because onStop removes the previous one. This call
        // must come before the tint below, since mWindowView is created here.
        initEye();
        boolean openOrClose = (boolean) SPUtils.get(this, "EyeData", "EyeOpenOrClose", false);
        // If no brightness was saved, the default is the current system value, so the window then
        // follows the system setting.
        int screen = (int) SPUtils.get(this, "EyeData", "SaveScreen", getScreenBrightness(this));
        if (openOrClose) {
            mWindowView.setBackgroundColor(Color.parseColor("#1AFFECB2"));
        }
        setBrightness(this, screen);
    }


    @Override
    protected void onStop() {
        super.onStop();
        content.removeView(mWindowView);
    }

    protected void initEye() {
        content = findViewById(android.R.id.content);
        mWindowView = new FrameLayout(this);
        mWindowView.setBackgroundColor(0x00000000);
        params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        content.addView(mWindowView, params);
    }

    public void showEyeRemind() {
        if (!isShow) {
            isShow = true;
            mRemindView = getLayoutInflater().inflate(R.layout.ys_eye_remind, null, false);
            Button btn = mRemindView.findViewById(R.id.ys_pc_btn1);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    content.removeView(mRemindView);
                    isShow = false;
                }
            });
            if (content != null) {
                content.addView(mRemindView, params);
            }
        }
    }

    // 获取屏幕当前亮度
    public int getScreenBrightness(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // Returned when the system setting cannot be read.
        int defVal = 40;
        try {
            return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
            return defVal;
        }
    }

    // 修改当前屏幕亮度
    public void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // Maps the 0–255 setting range onto the window's 0.0–1.0 range, e.g. 128 gives about
        // 0.502.
        attrs.screenBrightness = (Float.valueOf(brightness)) * (1f / 255f);
        activity.getWindow().setAttributes(attrs);
    }

    public void setTitleBar() {
        // API 19–20 only get a translucent status bar. API 21 and up lay out under a fully
        // transparent one.
        if (VersionUtil.hasKitKat() && !VersionUtil.hasLollipop()) {//4.4到5.0
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (VersionUtil.hasLollipop()) {//5.0及以上
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }


    /**
     * Checks the current local time against a daily window. For 22:00–08:00 the start is not
     * before the end, so the start moves back a day: at 03:00 now lies between yesterday 22:00 and
     * today 08:00, giving true; at 23:00 that test fails, but now is not before today's 22:00, so
     * the result is still true. Equal start and end, e.g. 08:00–08:00, also takes the cross-day
     * branch and returns true at any time.
     */
    public static boolean isCurrentInTimeScope(int beginHour, int beginMin,
                                               int endHour, int endMin) {


        boolean result = false;


        final long aDayInMillis = 1000 * 60 * 60 * 24;


        final long currentTimeMillis = System.currentTimeMillis();


        Time now = new Time();
        now.set(currentTimeMillis);


        Time startTime = new Time();


        startTime.set(currentTimeMillis);
        startTime.hour = beginHour;
        startTime.minute = beginMin;


        Time endTime = new Time();
        endTime.set(currentTimeMillis);
        endTime.hour = endHour;
        endTime.minute = endMin;


        if (!startTime.before(endTime)) {
            // 跨天的特殊情况（比如22:00-8:00）


            startTime.set(startTime.toMillis(true) - aDayInMillis);


            result = !now.before(startTime) && !now.after(endTime); // 比开始时间晚 and 比结束时间早


            Time startTimeInThisDay = new Time();


            startTimeInThisDay.set(startTime.toMillis(true) + aDayInMillis);


            if (!now.before(startTimeInThisDay)) {


                result = true;


            }


        } else {
            // 普通的情况（比如 8:00-14:00）


            result = !now.before(startTime) && !now.after(endTime); // 比开始时间晚 and 比结束时间早


        }


        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShow = true;
    }

    // 获取滤镜颜色，参数为亮度值
    public int getFilterColor(int v) {
        // Clamps v to 10–80 and scales by p = v/80. For example, v = 40 gives p = 0.5 and argb(90,
        // 105, 95, 30), while v = 80 gives argb(180, 10, 10, 0), so the tint grows more opaque and
        // darker as v rises.
        if (v < 10) {
            v = 10;
        } else if (v > 80) {
            v = 80;
        }
        float p = v / (float) 80;
        return Color.argb((int) (180 * p), (int) (200 - 190 * p), (int) (180 - 170 * p), (int) (60 - 60 * p));
    }
}
