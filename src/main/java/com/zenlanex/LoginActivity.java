/*
 * Drives the room-login screen. It reads a room number and nickname, hands them to LoginReady to
 * look up the room type, and reacts to the numeric codes returned through callBack by showing a
 * dialog or starting the eye-care reminder timer. The shared params map carries serial, nickname,
 * port and host from login() into the password dialogs, which add password (and sometimes
 * userrole) before calling RoomClient.joinRoom. Deep links arriving in onCreate or onNewIntent
 * either prefill the room number or join directly. Room notifications become toasts, and onStop
 * and onDestroy clear the map and reset the singletons the screen registered with.
 */
package com.zenlanex;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldatia.base.BaseActivity;
import com.daldatia.common.BuildVars;
import com.daldatia.common.RoomVariable;
import com.daldatia.dialog.YSCommonDialog;
import com.daldatia.dialog.YSDialog;
import com.daldatia.dialog.YSDialogOfLogin;
import com.daldatia.dialog.YSInputPwdDialog;
import com.daldatia.interfaces.JoinRoomCallBack;
import com.daldatia.interfaces.RoomNotify;
import com.daldatia.manage.RoomClient;
import com.daldatia.manage.RoomInfo;
import com.daldatia.manage.RoomSession;
import com.daldatia.ui.PermissionCheckActivity;
import com.daldatia.utils.LogCrashesUtil;
import com.daldatia.utils.PermissionUtil;
import com.daldatia.utils.Tools;
import com.daldatia.view.yswidget.YSSmileLoading;
import com.smarx.notchlib.NotchScreenManager;
import com.belbezo.manage.NotificationCenter;
import com.belbezo.manage.RoomControler;
import com.belbezo.utils.KeyboardUtils;
import com.belbezo.utils.MyTimeTask;
import com.belbezo.utils.SPUtils;
import com.belbezo.viewUi.X5WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as both join callback and room notifier, so LoginReady and RoomClient report
 * back through callBack, onKickOut, onClassBegin and onClassDismiss.
 */
public class LoginActivity extends BaseActivity implements View.OnFocusChangeListener,
        JoinRoomCallBack, RoomNotify, TextWatcher, View.OnClickListener {

    /**
     * Join request map: filled by login() and then extended by the password dialogs before
     * joinRoom. onStop clears it, so a dialog confirmed after the screen has stopped sends a map
     * without serial or nickname.
     */
    private HashMap<String, Object> params = new HashMap<>();
    /**
     * Eye-care reminder timer. It is created on the first code-0 callback and stopped in
     * onDestroy.
     */
    MyTimeTask myTimeTask = null;

    private TextView mVersion;
    private EditText mAccout;
    private EditText mName;
    private Button mLogin;
    private YSSmileLoading mLoadingView;
    private TextView mRemindEye;
    private X5WebView mX5WebView;
    private RelativeLayout mRootView;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.P)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity finishes at once, without building any views, when a room session is
        // already active or when the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT.
        if (!RoomSession.isInRoom && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0) {
            //凹形屏适配
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Window flags are set before setContentView because window features such as
            // FEATURE_NO_TITLE must be requested before content is added.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            NotchScreenManager.getInstance().setDisplayInNotch(this);
            //设置控件
            setContentView(R.layout.activity_login_ys);
            mRootView = findViewById(R.id.rel_login);
            mAccout = findViewById(R.id.accout);
            mName = findViewById(R.id.name);
            mLogin = findViewById(R.id.login);
            mVersion = findViewById(R.id.tv_version);
            mLoadingView = findViewById(R.id.loading);
            mRemindEye = findViewById(R.id.tv_eye_set);
            mRemindEye.setOnClickListener(this);
            mLogin.setOnClickListener(this);
            mVersion.setOnClickListener(this);
            mAccout.setOnFocusChangeListener(this);
            mName.setOnFocusChangeListener(this);
            mName.addTextChangedListener(this);

            // Saved values are loaded before handleIntent, so a deep link's roomid overwrites the
            // stored room number rather than the reverse.
            initLoginInfo();
            // schema String
            handleIntent(getIntent());
            // Both singletons keep this activity as their context and callback. LoginReady
            // delivers room-type results here, and RoomClient delivers join results and room
            // notifications.
            LoginReady.getInstance().regiestInterface(this, this);
            RoomClient.getInstance().regiestInterface(this, this);
            //请求权限
            PermissionUtil.requestPermission(this);
            LogCrashesUtil.getInstance().checkForCrashes(this, BuildVars.HOCKEY_APP_HASH);
            AutoUpdateUtil.getInstance().checkForUpdates(this);
            // The eye-care prompt (dialog type 4) shows when isCurrentInTimeScope(22, 0, 6, 0)
            // holds and the EyeData/SaveRemind flag is false. An unset flag defaults to false, so
            // it counts as not saved.
            if (isCurrentInTimeScope(22, 0, 6, 0) && !(boolean) SPUtils.get(this, "EyeData", "SaveRemind", false)) {
                showErrorDialog("", 4);
            }
            mVersion.setText(String.format("V%s", LoginTool.versionName(LoginActivity.this)));
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the map, LoginReady's retry count, serial and params, and re-enabling the
        // button leaves the screen idle when the user comes back to it.
        params.clear();
        LoginReady.getInstance().resetVariables();
        updateLoginState(true);
        // Only a launch intent whose flags are all zero ends the activity here. The same flag test
        // in onDestroy decides whether RoomClient is reset.
        if (getIntent().getFlags() == 0) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the permission screen with its result code puts the button into the busy
        // state (spinner shown, clicks blocked). This does not start a join by itself.
        if (requestCode == PermissionCheckActivity.YS_REQUSET_CODE && resultCode == PermissionCheckActivity.YS_RESULT_CODE) {
            updateLoginState(false);
        }
    }

    /**
     * 初始化登录信息
     */
    private void initLoginInfo() {
        // The empty-string defaults leave both fields untouched on first run. setSelection places
        // the cursor after the restored room number.
        String accont = (String) SPUtils.get(this, "RoomNuberAndNick", "RoomNumber", "");
        String name = (String) SPUtils.get(this, "RoomNuberAndNick", "Nick", "");
        if (!TextUtils.isEmpty(accont)) {
            mAccout.setText(accont);
            mAccout.setSelection(mAccout.getText().length());
        }
        if (!TextUtils.isEmpty(name)) {
            mName.setText(name);
        }
    }

    /**
     * 进入教室权限控制
     */
    private void login() {

        // Both inputs are trimmed. The room number is checked first, so when both fields are empty
        // only the account toast appears. Each early return re-enables the button that onClick
        // disabled.
        String name = mName.getText().toString().trim();
        String accout = mAccout.getText().toString().trim();
        if (TextUtils.isEmpty(accout)) {
            updateLoginState(true);
            Toast.makeText(this, getString(R.string.ys_account_not_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(name)) {
            updateLoginState(true);
            Toast.makeText(this, getString(R.string.ys_name_not_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        // The inputs are saved before the request, so they are kept even if the room lookup fails.
        LoginTool.saveLoginInfo(this, accout, name);
        // The map is cleared first so a password or userrole from an earlier attempt is not
        // resent. The port is fixed at 443 and the host is the configured web server.
        params.clear();
        params.put("serial", accout);
        params.put("nickname", name);
        params.put("port", 443);
        params.put("host", BuildVars.getWebServer());
        // The lookup is asynchronous and its result arrives in callBack. The exception is room
        // type 4, which LoginReady joins directly with userrole 2.
        LoginReady.getInstance().getRoomType(accout, params);
    }

    @Override
    public void onFocusChange(View view, boolean hasfocus) {
        // Swaps the field's background to the selected drawable while it has focus and back to the
        // default drawable when focus leaves.
        switch (view.getId()) {
            case R.id.accout:
                int selectedId;
                if (hasfocus) {
                    selectedId = R.drawable.ys_et_select_bg;
                } else {
                    selectedId = R.drawable.ys_et_default_bg;
                }
                view.setBackgroundResource(selectedId);
            case R.id.name:
                if (hasfocus) {
                    selectedId = R.drawable.ys_et_select_bg;
                } else {
                    selectedId = R.drawable.ys_et_default_bg;
                }
                view.setBackgroundResource(selectedId);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A deep link delivered to the running activity is handled the same way as one that
        // launched it.
        handleIntent(intent);
    }

    @Override
    public void callBack(int errorCode) {
        // Every result first re-enables the button and hides the keyboard, then maps the code.
        // Code 0 starts the eye-care timer. Codes 103 and 104 open dialog types 2 and 5, which
        // return password and userrole. Code 4110 opens type 3, which returns only a password. The
        // other listed codes show a message dialog, and unlisted codes show nothing.
        updateLoginState(true);
        KeyboardUtils.hideInputMethod(this);
        switch (errorCode) {
            case -1:
                showErrorDialog(getString(R.string.ys_error__1), 0);
                break;
            case 0:
                StartTime();
                break;
            case 4001:
                showErrorDialog(getString(R.string.ys_error_4001), 0);
                break;
            case 4007:
                showErrorDialog(getString(R.string.ys_error_4007), 0);
                break;
            case 4008:
                showErrorDialog(getString(R.string.ys_error_4008), 0);
                break;
            case 4012:
                showErrorDialog(getString(R.string.ys_error_4012), 0);
                break;
            case 3001:
                showErrorDialog(getString(R.string.ys_error_3001), 0);
                break;
            case 3002:
                showErrorDialog(getString(R.string.ys_error_3002), 0);
                break;
            case 3003:
                showErrorDialog(getString(R.string.ys_error_3003), 0);
                break;
            case 4111:
                showErrorDialog(getString(R.string.ys_error_4111), 0);
                break;
            case 4112:
                showErrorDialog(getString(R.string.ys_error_4112), 0);
                break;
            case 4110:
                showErrorDialog(getString(R.string.ys_error_4110), 3);
                break;
            case 4109:
                showErrorDialog(getString(R.string.ys_error_4109), 0);
                break;
            case 101:
                showErrorDialog(getString(R.string.ys_roomtype_3), 0);
                break;
            case 102:
                showErrorDialog(getString(R.string.ys_roomtype_4007), 0);
                break;
            case 103:
                showErrorDialog("", 2);
                break;
            case 104:
                showErrorDialog("", 5);
                break;
        }
    }

    /**
     * 启动护眼提醒定时器，按设置每30分钟或1小时提醒一次
     */
    private void StartTime() {
        // The timer is built only once per activity, so repeated code-0 callbacks do not stack
        // timers.
        if (myTimeTask == null) {
            //0 是0.5小时，1 是1小时
            int time;
            // A Remind value of 0 (also the default) gives 1000*60*30 = 1,800,000 ms. Any other
            // value gives 3,600,000 ms.
            if ((int) SPUtils.get(this, "EyeData", "Remind", 0) == 0) {
                time = 1000 * 60 * 30;
            } else {
                time = 1000 * 60 * 30 * 2;
            }
            // Each tick checks RoomControler.isRemindEye() before posting onRemind, so the setting
            // is read at run time rather than when the timer starts.
            myTimeTask = new MyTimeTask(time, new TimerTask() {
                @Override
                public void run() {
                    if (RoomControler.isRemindEye()) {
                        NotificationCenter.getInstance().postNotificationName(RoomSession.onRemind);
                    }
                }
            });
            myTimeTask.start();
        }
    }

    /**
     * true restores the button's clickability, sets full opacity and hides the spinner. false
     * shows the spinner, blocks clicks and dims the button to 40% alpha while a request is in
     * flight.
     */
    private void updateLoginState(boolean enable) {
        if (enable) {
            mLogin.setClickable(true);
            mLogin.setAlpha(1f);
            mLoadingView.hide();
        } else {
            mLoadingView.show();
            mLogin.setClickable(false);
            mLogin.setAlpha(0.4f);
        }
    }

    /**
     * 显示错误框
     */
    private void showErrorDialog(String errMsg, int mType) {
        // mType picks the dialog: 0 is a message dialog, 1 and 3 are password entries adding only
        // password, 2 and 5 are entries adding password and userrole, and 4 is the eye-care
        // prompt. Any other value leaves dialog null and nothing is shown.
        YSDialog dialog = null;

        switch (mType) {
            case 0:
                dialog = new YSDialogOfLogin(this).setMessage(errMsg);
                break;
            case 1:
            case 3:
                dialog = new YSInputPwdDialog(this);
                if (mType == 3) {
                    ((YSInputPwdDialog) dialog).setViewState(3);
                }
                // The confirm response is parsed as JSON, and its password is added to the map
                // that login() filled. The join therefore depends on params still holding serial,
                // nickname, port and host.
                dialog.setListener(new YSDialog.OnYSDialogListener() {
                    @Override
                    public void onSureClick(String response) {
                        mLoadingView.show();
                        try {
                            JSONObject json = new JSONObject(response);
                            params.put("password", json.optString("password"));
                            RoomClient.getInstance().joinRoom(LoginActivity.this, params);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case 2:
            case 5:
                dialog = new YSInputPwdDialog(this);
                if (mType == 5) {
                    ((YSInputPwdDialog) dialog).setViewState(5);
                }
                dialog.setListener(new YSDialog.OnYSDialogListener() {
                    @Override
                    public void onSureClick(String response) {
                        mLoadingView.show();
                        try {
                            JSONObject json = new JSONObject(response);
                            params.put("password", json.optString("password"));
                            // optString returns an empty string for a missing key, so userrole is
                            // always put, possibly as an empty value.
                            params.put("userrole", json.optString("userrole"));
                            RoomClient.getInstance().joinRoom(LoginActivity.this, params);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case 4:
                dialog = new YSCommonDialog(this,
                        getString(R.string.no_remind), getString(R.string.login_remind),
                        getString(R.string.got_it), getString(R.string.eys_setting));
                // The dialog cannot be dismissed by an outside touch. Its sure-click handler opens
                // EyeprotectionActivity.
                dialog.canceledOnTouchOutside(false);
                dialog.setListener(new YSDialog.OnYSDialogListener() {
                    @Override
                    public void onSureClick(String response) {
                        startActivity(new Intent(LoginActivity.this, EyeprotectionActivity.class));
                    }
                });

                break;
        }

        // dialog stays null when mType matches no case, so the null check covers unknown types.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 退房处理
     */
    @Override
    public void onKickOut(int reason) {
        // Only two kick-out reasons produce a toast. For Kickout_Repeat the text depends on
        // whether RoomInfo's room type is 6. Any other reason is ignored.
        if (reason == RoomVariable.Kickout_ChairmanKickout)
            Toast.makeText(this, getString(R.string.kick_out_tip), Toast.LENGTH_LONG)
                    .show();
        if (reason == RoomVariable.Kickout_Repeat) {
            if (RoomInfo.getInstance().getRoomType() == 6) {
                Toast.makeText(this, getString(R.string.meeting_chairman_kick_out), Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(this, getString(R.string.chairman_kick_out), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    @Override
    public void onClassBegin(int roomType) {
        String message = null;

        // Types 3, 4 and 6 map to class, live and meeting texts. Any other type leaves message
        // null, and no toast appears.
        if (roomType == 3) {
            message = getString(R.string.class_started);
        } else if (roomType == 4) {
            message = getString(R.string.live_started);
        } else if (roomType == 6) {
            message = getString(R.string.meeting_started);
        }

        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClassDismiss(int roomType) {

        String message = null;

        // Uses the same type mapping as onClassBegin, with the closing texts.
        if (roomType == 3) {
            message = getString(R.string.class_closeed);
        } else if (roomType == 4) {
            message = getString(R.string.live_closeed);
        } else if (roomType == 6) {
            message = getString(R.string.meeting_closeed);
        }

        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Non-zero launch flags also reset RoomClient. The timer is stopped and the crash, update
        // and login singletons are dropped, so the next screen gets fresh instances.
        if (getIntent().getFlags() != 0) {
            RoomClient.getInstance().resetInstance();
        }
        if (myTimeTask != null) {
            myTimeTask.stop();
            myTimeTask = null;
        }
        LogCrashesUtil.getInstance().resetInstance();
        AutoUpdateUtil.getInstance().resetInstance();
        LoginReady.getInstance().resetInstance();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the test web view is attached, any key press removes it and is consumed instead of
        // reaching the activity.
        if (mX5WebView != null) {
            mRootView.removeView(mX5WebView);
            mX5WebView = null;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * schema 跳转/接口处理
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            //仅当 Deep Link 不为 null 时获取参了
            if (uri != null) {
                String url = uri.toString();
                // Only the app's own deep-link scheme is handled. Text after the first '?' is
                // split on '&' and then '=', both sides are URL-decoded, and items without a value
                // are dropped. For example, roomid=12&x yields only roomid→12, and a=b=c keeps
                // only a→b. With no '?', indexOf gives -1, so the whole URL is parsed.
                if (url.startsWith("enterlive://")) {
                    Map<String, Object> parameters = new HashMap<>();
                    String[] strArr = url.substring(url.indexOf("?") + 1).split("&");
                    for (String s : strArr) {
                        String[] arr = s.split("=");
                        if (arr.length > 1) {
                            parameters.put(Uri.decode(arr[0]), Uri.decode(arr[1]));
                        }
                    }
                    // A link names the room, not the server: it joins the app's own web server, as a login
                    // does, and its playback path is a path on that server.
                    parameters.put("host", BuildVars.getWebServer());
                    if (parameters.containsKey("path")) {
                        parameters.put("path", "http://" + BuildVars.getWebServer() + "/" + parameters.get("path"));
                    }
                    // With roomid, the link only fills the room-number field and the user still
                    // taps login. Without it, the decoded parameters go straight to joinRoom with
                    // the spinner shown.
                    if (parameters.containsKey("roomid")) {
                        String roomId = (String) parameters.get("roomid");
                        if (mAccout != null)
                            mAccout.setText(roomId);
                    } else {
                        mLoadingView.show();
                        RoomClient.getInstance().joinRoom(LoginActivity.this, parameters);
                    }
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The limit is 20 characters, or 10 when the nickname contains Chinese. Longer text is cut
        // to the limit and the cursor is moved to the end. setText re-enters this watcher, but the
        // cut text is exactly at the limit, so it is not cut again.
        String nickname = mName.getText().toString();
        int limitLength = 20;
        if (LoginTool.isContainChinese(nickname)) {
            limitLength = 10;
        }
        if (nickname.length() > limitLength) {
            Toast.makeText(this, getString(R.string.ys_input_limit), Toast.LENGTH_SHORT).show();
            mName.setText(s.toString().substring(0, limitLength));
            Tools.editTextSelectionEnd(mName);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The button is disabled before login(). login() re-enables it when validation fails,
            // and callBack re-enables it when a result arrives.
            case R.id.login:
                updateLoginState(false);
                login();
                break;
            case R.id.tv_eye_set:
                startActivity(new Intent(this, EyeprotectionActivity.class));
                break;
            case R.id.tv_version:
                break;
        }
    }

    /**
     * Lays a full-size web view over the login layout. Removing it before addView prevents the
     * exception addView throws for a view that already has a parent. onKeyDown detaches it again.
     */
    public void X5Test() {
        if (mX5WebView == null) {
            mX5WebView = new X5WebView(this, null);
            mX5WebView.setBackgroundColor(Color.WHITE);
        }
        mX5WebView.loadUrl("http://debugx5.qq.com");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mX5WebView.setLayoutParams(layoutParams);
        mRootView.removeView(mX5WebView);
        mRootView.addView(mX5WebView, layoutParams);
    }
}
