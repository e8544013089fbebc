/*
 * Runs a step-by-step device check before entering a room: a start screen, a speaker test the user
 * answers by hand, camera and microphone screens, and a colour-coded report. Every screen is drawn
 * into the same title, text, play link and two buttons. mStep records which screen is showing.
 * onClick combines it with fresh permission checks and a persisted speaker flag to choose the next
 * screen, skipping any check that already passes. The params map from the launching intent is kept
 * and handed to RoomClient.joinRoom when the user continues from the report.
 */
package com.daldatia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daldatia.R;
import com.daldatia.manage.RoomClient;
import com.daldatia.utils.PermissionUtil;
import com.daldatia.utils.SoundPlayUtils;
import com.daldatia.utils.ViewUtils;
import com.smarx.notchlib.NotchScreenManager;
import com.belbezo.utils.SPUtils;

import java.util.HashMap;

public class PermissionCheckActivity extends Activity implements View.OnClickListener {

    public static final int YS_REQUSET_CODE = 101;
    /**
     * Set through setResult when the user continues from the report screen.
     */
    public static final int YS_RESULT_CODE = 102;

    private ImageView mIvImg;
    private TextView mTvTitle, mTvPlay, mTvText;
    private Button mBtn1, mBtn2;

    private HashMap<String, Object> mParams = new HashMap<>();
    /**
     * Current screen: 0 start, 1 speaker, 2 camera, 3 microphone, 4 report. Each stepN method sets
     * it, and onClick switches on it.
     */
    private int mStep = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, so the window is
        // configured first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        setContentView(R.layout.ys_permission_check_activity);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        mIvImg = findViewById(R.id.ys_pc_img);
        mTvTitle = findViewById(R.id.ys_pc_title);
        mTvPlay = findViewById(R.id.ys_pc_play);
        mTvText = findViewById(R.id.ys_pc_text);
        mBtn1 = findViewById(R.id.ys_pc_btn1);
        mBtn2 = findViewById(R.id.ys_pc_btn2);
    }

    private void initListener() {
        mTvPlay.setOnClickListener(this);
        mBtn1.setOnClickListener(this);
        mBtn2.setOnClickListener(this);
    }

    private void initData() {
        mParams.clear();
        // The intent must carry a HashMap under "params". This copy is what joinRoom receives at
        // the end of the check.
        mParams.putAll((HashMap<String, Object>) getIntent().getSerializableExtra("params"));

        // Sound setup runs before step0Start because that step and every later one call the same
        // SoundPlayUtils instance.
        SoundPlayUtils.getInstance().initCheckPermissionSound(this);

        Glide.with(this).asGif().load(R.drawable.ys_check_permission).into(mIvImg);
        step0Start();
    }

    private void step0Start() {
        mStep = 0;

        mTvTitle.setVisibility(View.GONE);
        mTvText.setText(getString(R.string.ys_pc_start_text));
        // Screens that show plain text clear the compound drawables and reset the height to wrap
        // content. Coming back here from the camera or microphone screens therefore leaves no
        // error icon behind.
        mTvText.setCompoundDrawables(null, null, null, null);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTvText.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        mTvText.setLayoutParams(params);
        mTvPlay.setVisibility(View.GONE);
        mBtn1.setText(getString(R.string.ys_pc_start));
        mBtn2.setVisibility(View.GONE);

        // Stops any check audio still playing, for example when retest on the report screen
        // returns here.
        SoundPlayUtils.getInstance().unPlayAllPermissionCheckAudio();
    }

    private void step1Speaker() {
        mStep = 1;

        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText(getString(R.string.ys_pc_speaker_check));
        mTvText.setText(getString(R.string.ys_pc_mic_text));
        mTvText.setCompoundDrawables(null, null, null, null);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTvText.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        mTvText.setLayoutParams(params);
        mTvPlay.setVisibility(View.VISIBLE);
        mBtn1.setText(getString(R.string.ys_pc_can_hear));
        mBtn2.setVisibility(View.VISIBLE);
        mBtn2.setText(getString(R.string.ys_pc_can_not_hear));

        // The test sound plays on arrival; the play link calls the same method again to replay it.
        SoundPlayUtils.getInstance().playSpeakerCheckAudio(this);
    }

    private void step2Camera() {
        mStep = 2;

        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText(getString(R.string.ys_pc_camera_check));
        mTvText.setText(getString(R.string.ys_pc_camera_error));
        // This screen is reached only when the camera permission check fails, so the error text
        // and icon are shown without checking again.
        ViewUtils.setDrawable(this, mTvText, 1, R.mipmap.ys_permission_camera_error);
        mTvPlay.setVisibility(View.GONE);
        mBtn1.setText(getString(R.string.ys_pc_continue));
        mBtn2.setVisibility(View.GONE);

        SoundPlayUtils.getInstance().playCameraCheckAudio(this);
    }

    private void step3Mic() {
        mStep = 3;

        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText(getString(R.string.ys_pc_mic_check));
        mTvText.setText(getString(R.string.ys_pc_mic_error));
        // Like the camera screen, this is reached only when the record-audio permission is
        // missing.
        ViewUtils.setDrawable(this, mTvText, 1, R.mipmap.ys_permission_mic_error);
        mTvPlay.setVisibility(View.GONE);
        mBtn1.setText(getString(R.string.ys_pc_continue));
        mBtn2.setVisibility(View.GONE);

        SoundPlayUtils.getInstance().playMicCheckAudio(this);
    }

    /**
     * Eight non-breaking-space entities serve as a column gap, because Html.fromHtml collapses
     * ordinary repeated spaces.
     */
    private static final String TAB = "&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;";

    private void step4Result() {
        mStep = 4;

        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText(getString(R.string.ys_pc_device_report));
        mTvPlay.setVisibility(View.GONE);
        mBtn1.setText(getString(R.string.ys_pc_continue));
        mBtn2.setVisibility(View.VISIBLE);
        mBtn2.setText(R.string.ys_pc_retest);

        // Checked again on every visit: camera and microphone from the live permission state,
        // speaker from the flag stored under "PermissionCheck", which defaults to false.
        boolean camera = PermissionUtil.checkCameraPermission(this);
        boolean speaker = (boolean) SPUtils.get(this, "PermissionCheck", "isSpeakerChecked", false);
        boolean mic = PermissionUtil.checkRecordAudioPermission(this);

        String str;
        // All three must pass for the success message and sound; any single failure selects the
        // error message and the failed sound.
        if (camera && speaker && mic) {
            str = getString(R.string.ys_pc_success);
            SoundPlayUtils.getInstance().playSuccessAudio(this);
        } else {
            str = getString(R.string.ys_pc_error);
            SoundPlayUtils.getInstance().playFailedAudio(this);
        }
        str += "<br><br>";

        // Each of the three rows is TAB, name, TAB, status, coloured blue when the check passed
        // and red when it failed, with <br> between rows. For example, speaker confirmed and
        // camera denied gives a blue "can hear" row followed by a red "forbid" row.
        if (speaker) {
            str += TAB;
            str += "<font color='#82ABEC'>" + getString(R.string.ys_pc_speaker) + "</font>";
            str += TAB;
            str += "<font color='#82ABEC'>" + getString(R.string.ys_pc_can_hear) + "</font>";
        } else {
            str += TAB;
            str += "<font color='#BE2B2B'>" + getString(R.string.ys_pc_speaker) + "</font>";
            str += TAB;
            str += "<font color='#BE2B2B'>" + getString(R.string.ys_pc_can_not_hear) + "</font>";
        }
        str += "<br>";

        if (camera) {
            str += TAB;
            str += "<font color='#82ABEC'>" + getString(R.string.ys_pc_camera) + "</font>";
            str += TAB;
            str += "<font color='#82ABEC'>" + getString(R.string.ys_pc_allow) + "</font>";
        } else {
            str += TAB;
            str += "<font color='#BE2B2B'>" + getString(R.string.ys_pc_camera) + "</font>";
            str += TAB;
            str += "<font color='#BE2B2B'>" + getString(R.string.ys_pc_forbid) + "</font>";
        }
        str += "<br>";

        if (mic) {
            str += TAB;
            str += "<font color='#82ABEC'>" + getString(R.string.ys_pc_mic) + "</font>";
            str += TAB;
            str += "<font color='#82ABEC'>" + getString(R.string.ys_pc_allow) + "</font>";
        } else {
            str += TAB;
            str += "<font color='#BE2B2B'>" + getString(R.string.ys_pc_mic) + "</font>";
            str += TAB;
            str += "<font color='#BE2B2B'>" + getString(R.string.ys_pc_forbid) + "</font>";
        }

        // The markup string is parsed here so the font colours and line breaks take effect in the
        // TextView.
        mTvText.setText(Html.fromHtml(str));

        mTvText.setCompoundDrawables(null, null, null, null);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTvText.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        mTvText.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // All three are read before the switch, so routing uses the state at click time. In case 1
        // the speaker value is the stored one from before this click, which is why that case does
        // not consult it.
        boolean camera = PermissionUtil.checkCameraPermission(this);
        boolean mic = PermissionUtil.checkRecordAudioPermission(this);
        boolean speaker = (boolean) SPUtils.get(this, "PermissionCheck", "isSpeakerChecked", false);

        int id = v.getId();
        if (id == R.id.ys_pc_play) {//播放铃声
            SoundPlayUtils.getInstance().playSpeakerCheckAudio(this);
        } else if (id == R.id.ys_pc_btn1) {
            // 开始检测
            switch (mStep) {
                // Jumps to the first check that does not pass. For example, speaker confirmed
                // earlier and camera allowed but microphone denied goes straight to step 3. If all
                // pass, the report follows.
                case 0:// 开始->扬声器
                    if (!speaker) {
                        step1Speaker();
                    } else if (!camera) {
                        step2Camera();
                    } else if (!mic) {
                        step3Mic();
                    } else {
                        step4Result();
                    }
                    break;
                case 1:// 扬声器->摄像头
                    // "Can hear" stores the speaker flag as true before moving on, so the report
                    // and any later start screen see it.
                    SPUtils.put(this, "PermissionCheck", "isSpeakerChecked", true);
                    if (!camera) {
                        step2Camera();
                    } else if (!mic) {
                        step3Mic();
                    } else {
                        step4Result();
                    }
                    break;
                case 2:// 摄像头->麦克风
                    if (!mic) {
                        step3Mic();
                    } else {
                        step4Result();
                    }
                    break;
                case 3://麦克风->结果列表
                    step4Result();
                    break;
                case 4://进入教室
                    // Continuing from the report stores the speaker flag as true whatever the
                    // report showed. It then sets the result code, finishes, and joins the room
                    // with the original params.
                    SPUtils.put(this, "PermissionCheck", "isSpeakerChecked", true);
                    setResult(YS_RESULT_CODE, new Intent());
                    finish();
                    RoomClient.getInstance().joinRoom(this, mParams);
                    break;
            }
        } else if (id == R.id.ys_pc_btn2) {//按钮2
            // Button 2 is visible only on the speaker and report screens, so only steps 1 and 4
            // are handled.
            switch (mStep) {
                case 1:// 扬声器->摄像头
                    // "Cannot hear" stores false and then routes like case 1, so the speaker
                    // failure appears on the report.
                    SPUtils.put(this, "PermissionCheck", "isSpeakerChecked", false);
                    if (!camera) {
                        step2Camera();
                    } else if (!mic) {
                        step3Mic();
                    } else {
                        step4Result();
                    }
                    break;
                case 4://重新检测
                    // Retest starts over, but permissions and the stored speaker flag stay as they
                    // are, so the start button skips checks that still pass.
                    step0Start();
                    break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The SoundPlayUtils singleton is reset on every finish, including the one that precedes
        // joining the room.
        SoundPlayUtils.getInstance().resetInstance();
    }
}
