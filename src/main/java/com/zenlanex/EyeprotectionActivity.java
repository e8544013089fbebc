/*
 * Eye-protection settings screen: a tint overlay toggle, a "do not remind" toggle, a 0–255
 * brightness slider and a 30 or 60 reminder choice. initData loads the saved values from the
 * "EyeData" preferences into fields. The listeners update those fields and apply the tint and
 * brightness at once, but the fields are written back only when the OK button is pressed. initView
 * must run before initClick and initData, because both use the views it finds.
 */
package com.zenlanex;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldatia.base.BaseActivity;
import com.daldatia.view.TitleBar;
import com.suke.widget.SwitchButton;
import com.belbezo.utils.SPUtils;

import java.util.Arrays;

public class EyeprotectionActivity extends BaseActivity {

    private TitleBar titleBar;//头部
    private SwitchButton mSwitchOpenEye;//开启关闭护眼
    private SwitchButton mSwitchNoRemind;//护眼不提醒 switch
    private SeekBar mSeekbar;//seekbar
    private TextView mTvseekbarNum;//seekbar进度
    private Button mButok;//确定按钮

    private MySpinner mSpinner;

    private boolean isEyeOpenOrClose;//true 开启  false  关闭
    private boolean isSaveRemind;//true 开启护眼不提醒 false 开启护眼提醒
    /**
     * Brightness value from 0 to 255, taken from the slider and saved as SaveScreen.
     */
    private int saveScreen;
    /**
     * Spinner position: 0 is the 30 option, and any other value is treated as the 60 option.
     */
    private int remindTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eyeprotection);
        initView();
        initClick();
        initData();
    }

    private void initView() {
        setTitleBar();

        titleBar = findViewById(R.id.title_bar);
        mSwitchOpenEye = findViewById(R.id.sw_open_eye);
        mSwitchNoRemind = findViewById(R.id.sw_no_remind);
        mSeekbar = findViewById(R.id.seek_bar);
        mTvseekbarNum = findViewById(R.id.tv_seekbar_num);
        mButok = findViewById(R.id.but_ok);
        mSpinner = findViewById(R.id.sp_selected_time);
        titleBar.setTitle(getResources().getString(R.string.eys_setting));
        titleBar.setImmersive(true);
        titleBar.setBackgroundColor(getResources().getColor(R.color.actionbar_bg));
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftImageResource(R.mipmap.ys_activity_back);

        // Progress runs 0 to 255 and is both applied as brightness and saved as SaveScreen.
        mSeekbar.setMax(255);

    }


    private void initClick() {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //开启关闭护眼
        mSwitchOpenEye.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    // Covers the window with a tint whose alpha is 0x1A of 0xFF, about 10%
                    // opacity. Unchecking makes the window transparent again.
                    mWindowView.setBackgroundColor(Color.parseColor("#1AFFECB2"));
                } else {
                    mWindowView.setBackgroundColor(Color.TRANSPARENT);
                }
                isEyeOpenOrClose = isChecked;
            }
        });

        //开启护眼不提醒
        mSwitchNoRemind.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                isSaveRemind = isChecked;
            }
        });

        //屏幕亮度调节seekbar
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so a programmatic setProgress also updates the label and
                // applies the brightness.
                saveScreen = progress;
                mTvseekbarNum.setText(getString(R.string.screen_num) + ":" + progress);
                setBrightness(EyeprotectionActivity.this,progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //选择时间spinner
        mSpinner.setData(Arrays.asList(getString(R.string.eye_time_30), getString(R.string.eye_time_60)));
        mSpinner.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                remindTime = position;
            }
        });


        //保存护眼设置并关闭
        mButok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings are saved only here. The title-bar back button just calls finish, so
                // unsaved edits are not written, even though the tint and brightness were already
                // applied while editing.
                SPUtils.put(EyeprotectionActivity.this,"EyeData","EyeOpenOrClose",isEyeOpenOrClose);
                SPUtils.put(EyeprotectionActivity.this,"EyeData","SaveRemind",isSaveRemind);
                SPUtils.put(EyeprotectionActivity.this,"EyeData","SaveScreen",saveScreen);
                SPUtils.put(EyeprotectionActivity.this,"EyeData","Remind",remindTime);
                finish();
            }
        });


    }

    //获取护眼存储数据
    private void initData() {
        isEyeOpenOrClose= (boolean) SPUtils.get(this,"EyeData","EyeOpenOrClose",false);
        isSaveRemind= (boolean) SPUtils.get(this,"EyeData","SaveRemind",false);
        // If nothing has been saved yet, the current screen brightness is used as the starting
        // slider value.
        saveScreen= (int) SPUtils.get(this,"EyeData","SaveScreen",getScreenBrightness(this));
        remindTime= (int) SPUtils.get(this,"EyeData","Remind",0);

        mSwitchOpenEye.setChecked(isEyeOpenOrClose);
        mSwitchNoRemind.setChecked(isSaveRemind);
        // Any remindTime other than 0 shows the 60 text.
        mSpinner.setText(getString(remindTime == 0 ? R.string.eye_time_30 : R.string.eye_time_60));

        // SeekBar clamps the value to its 0–255 range. A value that differs from the current
        // progress fires onProgressChanged, which applies the brightness as soon as the screen
        // opens.
        mSeekbar.setProgress(saveScreen);
        mTvseekbarNum.setText(getString(R.string.screen_num) + ":" + saveScreen);
    }



}
