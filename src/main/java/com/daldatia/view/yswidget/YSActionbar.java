/*
 * Builds the classroom top bar from an inflated layout and turns its button clicks into room
 * operations: toggling the local user's publish state, switching cameras, starting or ending
 * class, changing the room layout, and opening the file, roster, tool and class-control popups.
 * The constructor binds the views first, then fills the initial data and visibility, then attaches
 * the listeners, which need the bound views. Callers drive updateActionbarState to recompute which
 * controls are shown, from the local user's role, the static RoomSession.isClassBegin flag and the
 * flags they pass in. The popup singletons this bar registers with call onPopWindowDiss on
 * dismissal, so the matching checkbox is unchecked and stays in step with its popup.
 */
package com.daldatia.view.yswidget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldatia.R;
import com.daldatia.dialog.DialogTool;
import com.daldatia.dialog.YSDialog;
import com.daldatia.dialog.YSNoticeDialog;
import com.daldatia.listener.OnPopWindowListener;
import com.daldatia.listener.OnYSWidgetClickListener;
import com.daldatia.manage.RoomInfo;
import com.daldatia.manage.RoomSession;
import com.daldatia.manage.SendingSignalling;
import com.daldatia.popupwindow.FilePopupWindow;
import com.daldatia.popupwindow.PhotoUploadPpWindow;
import com.daldatia.popupwindow.RosterPopupWindow;
import com.daldatia.utils.ResourcesUtils;
import com.daldatia.utils.Tools;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.quavero.room.YSVideoStatsReport;
import com.belbezo.bean.Msg_ToID_Type;
import com.belbezo.manage.RoomControler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most controls are CheckBoxes, so their checked state records whether the related popup or mode
 * is on; mBtClass is a plain button whose label is set from the class state.
 */
public class YSActionbar extends LinearLayout implements View.OnClickListener, OnPopWindowListener {

    private TextView mTvRoom,mTvNet;

    private CheckBox mCbAll, mCbMic,mCbUpload,mCbSwitch,mCbExit,mCbRoster,mCbFile,mCbTool,mCbLayout;
    private Button mBtClass;
    private YSTimerView mTimerView;
    private Context mContext;
    private OnYSWidgetClickListener mListener;

    /**
     * This is a local record of the camera last chosen through switchCameras. It is not read back
     * from the room, so it starts as front and only flips when switchCameras runs.
     */
    private boolean isFrontCamera = true;

    public YSActionbar(Context context) {
        this(context,null);
    }

    public YSActionbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The other two constructors delegate here. init must run before initData and initListener,
     * because both use the views that init looks up.
     */
    public YSActionbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        init();
        initData();
        initListener();
    }

    /**
     * The bar is registered as the dismissal listener of the three popup singletons, which lets
     * onPopWindowDiss clear the toggles when a popup closes by other means.
     */
    private void initListener() {
        mCbMic.setOnClickListener(this);
        mCbUpload.setOnClickListener(this);
        mCbSwitch.setOnClickListener(this);
        mCbExit.setOnClickListener(this);
        mCbRoster.setOnClickListener(this);
        mCbFile.setOnClickListener(this);
        mCbTool.setOnClickListener(this);
        mCbAll.setOnClickListener(this);
        mCbLayout.setOnClickListener(this);
        mBtClass.setOnClickListener(this);
        FilePopupWindow.getInstance().setFileWindowListener(this);
        RosterPopupWindow.getInstance().setOnRosterListener(this);
        YSToolsPopupWindow.getInstance().setToolsWindowListener(this);
    }

    private void initData() {
        // The room label is the wifi_roomid string followed by the room serial.
        mTvRoom.setText(String.format("%s%s", getResources().getString(R.string.wifi_roomid), RoomInfo.getInstance().getSerial()));
        // Each of these update methods returns early when the local user is not yet known, which
        // leaves the layout's default visibility in place.
        updateUnloadPhotoState();
        updateCameraState();
        updateMicState();
        // The tools popup gets its context here, once, before any click can call its show methods.
        YSToolsPopupWindow.getInstance().init(mContext);

    }

    private void init(){
        LayoutInflater.from(mContext).inflate(R.layout.ys_action_bar, this, true);
        mTvRoom = findViewById(R.id.ab_room);
        mTvNet = findViewById(R.id.ab_net);
        mTimerView = findViewById(R.id.ab_timer);
        mCbMic = findViewById(R.id.ab_mic);
        mCbUpload = findViewById(R.id.ab_upload);
        mCbSwitch = findViewById(R.id.ab_switch_camera);
        mCbExit = findViewById(R.id.ab_exit);
        mCbRoster = findViewById(R.id.ab_roster);
        mCbFile = findViewById(R.id.ab_file);
        mCbTool = findViewById(R.id.ab_tool);
        mCbAll = findViewById(R.id.ab_all);
        mCbLayout= findViewById(R.id.ab_layout);
        mBtClass = findViewById(R.id.bt_class);
        setBackgroundColor(mContext.getResources().getColor(R.color.actionbar_bg));
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
        // The bar fills its parent, lays its children out in a row and centres them vertically.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Reports with zero total packets are ignored, so the label keeps its previous text. Otherwise
     * the video net level selects the text: 0 to 2 gives wifi_you, 3 to 4 gives wifi_zhong, and 5
     * to 6 gives wifi_cha, each after the wifi_state prefix. For example, level 5 falls past the
     * first two checks and shows wifi_cha. A level above 6 matches none, so netStr stays empty and
     * the label is cleared.
     */
    public void setNet(YSVideoStatsReport reportInfo){
        if(reportInfo.totalPackets == 0) return;
        String netStr = "";
        if(reportInfo.video_net_level <= 2){
            netStr= getResources().getString(R.string.wifi_state) + " " + mContext.getString(R.string.wifi_you);
        }else if(reportInfo.video_net_level <= 4){
            netStr= getResources().getString(R.string.wifi_state) + " " + mContext.getString(R.string.wifi_zhong);
        }else if(reportInfo.video_net_level <= 6){
            netStr= getResources().getString(R.string.wifi_state) + " " + mContext.getString(R.string.wifi_cha);
        }
        mTvNet.setText(netStr);
    }

    /**
     * Only switches between GONE and VISIBLE. A label that is INVISIBLE is left as it is.
     */
    public void setNetState(boolean visible){
        if(visible){
            if(mTvNet.getVisibility() == GONE){
                mTvNet.setVisibility(VISIBLE);
            }
        }else{
            if(mTvNet.getVisibility() == VISIBLE){
                mTvNet.setVisibility(GONE);
            }
        }
    }

    public void starTimer(){
        mTimerView.starTimer();
    }

    public void stopTimer(){
        mTimerView.stopTimer();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Checkbox clicks arrive after the checkbox has
        // already toggled, so isChecked() below gives the new state.
        int id = v.getId();
        if (id == R.id.ab_mic) {
            switchSelfAudio();

        } else if (id == R.id.ab_upload) {
            PhotoUploadPpWindow.getInstance().initPopupWindow(mContext, mCbUpload);
        } else if (id == R.id.ab_switch_camera) {
            switchCameras();

        } else if (id == R.id.ab_exit) {
            DialogTool.signOutDialog(mContext);

        } else if (id == R.id.bt_class) {//上下课
            classIsOverOrStart();

        } else if (id == R.id.ab_layout) {
            switchLayout();

        } else if (id == R.id.ab_all) {
            // The class-control and tools popups are both shown anchored to their own checkbox and
            // are passed the local user's peer id.
            YSToolsPopupWindow.getInstance().showClassControllerView(mCbAll, false, YSRoomInterface.getInstance().getMySelf().peerId);

        } else if (id == R.id.ab_tool) {
            YSToolsPopupWindow.getInstance().showToolsBoxControllerView(mCbTool, false,YSRoomInterface.getInstance().getMySelf().peerId);

        } else if (id == R.id.ab_file) {
            // Checked means the user just switched the file list on, so the popup opens; unchecked
            // closes it.
            if(mCbFile.isChecked()){
                FilePopupWindow.getInstance().showFilePop(mContext);
            }else{
                FilePopupWindow.getInstance().dismiss();
            }
        } else if (id == R.id.ab_roster) {
            if(mCbRoster.isChecked()){
                RosterPopupWindow.getInstance().showRosterPop(mContext);
            }else{
                RosterPopupWindow.getInstance().dismiss();
            }

        }
    }

    //课程是否结束或开始
    private void classIsOverOrStart() {
        // When class has not begun, a start signal is sent at once. Ending a class asks for
        // confirmation first.
        if (!RoomSession.isClassBegin) {
            SendingSignalling.getInstance().startClass();
        }else {
            YSNoticeDialog mNoticeDialog = new YSNoticeDialog(mContext);
            mNoticeDialog.setTitle(mContext.getString(R.string.ys_notice));
            mNoticeDialog.setMessage(ResourcesUtils.getStrings(mContext, R.string.ys_notice_classofover));
            mNoticeDialog.canceledOnTouchOutside(false);
            mNoticeDialog.setListener(new YSDialog.OnYSDialogListener() {
                @Override
                public void onSureClick(String content) {
                    // On confirmation, the ClassBegin message is deleted for all users and
                    // sendClassDissToPhp is called, in that order.
                    YSRoomInterface.getInstance().delMsg("ClassBegin", "ClassBegin", Msg_ToID_Type.__all.name(), new HashMap<String, Object>());
                    SendingSignalling.getInstance().sendClassDissToPhp();
                }
            });

            if(!mNoticeDialog.isShowing()) {
                mNoticeDialog.show();
            }
        }
    }

    /**
     * Publishes or deletes the room-wide SetRoomLayout message, depending on the room type and the
     * new checkbox state. Room type 6 works the opposite way to the others. For type 6, checked
     * deletes the message and unchecked publishes aroundLayout. For example, in type 3, checked
     * calls onWidgetClick(1) and publishes {"roomLayout":"videoLayout"}, while unchecked deletes
     * the message. The listener is told (code 1) only when the box is checked.
     */
    public void switchLayout() {
        JSONObject jsonObject = new JSONObject();
        try {
        	if(RoomInfo.getInstance().getRoomType() == 6) {
        		if(mCbLayout.isChecked()) {
            		if(mListener != null) mListener.onWidgetClick(1);
                    YSRoomInterface.getInstance().delMsg("SetRoomLayout", "SetRoomLayout", Msg_ToID_Type.__all.name(), "");                    
            	}else {
                    jsonObject.put("roomLayout", "aroundLayout");
                    YSRoomInterface.getInstance().pubMsg("SetRoomLayout", "SetRoomLayout", Msg_ToID_Type.__all.name(), jsonObject.toString(), true, null, null);                                
            	}
        	}else {
            	if(mCbLayout.isChecked()) {
            		if(mListener != null) mListener.onWidgetClick(1);
                    jsonObject.put("roomLayout", "videoLayout");
                    YSRoomInterface.getInstance().pubMsg("SetRoomLayout", "SetRoomLayout", Msg_ToID_Type.__all.name(), jsonObject.toString(), true, null, null);                                
            	}else {
                    YSRoomInterface.getInstance().delMsg("SetRoomLayout", "SetRoomLayout", Msg_ToID_Type.__all.name(), "");                    
            	}
        	}            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换音频
     */
    private void switchSelfAudio() {
        // Flips the local user's publishstate between paired values and broadcasts the change to
        // all users: 1 and 4 swap, and 2 and 3 swap. A state of 0, any other value, or no known
        // user leaves it unchanged.
        RoomUser user = YSRoomInterface.getInstance().getMySelf();
        if(user != null) {
            switch(user.getPublishState()) {
                case 0://没有上课
                    break;
                case 1://A/V
                    YSRoomInterface.getInstance().changeUserProperty(user.peerId, Msg_ToID_Type.__all.name(), "publishstate", 4);
                    break;
                case 2://A/-
                    YSRoomInterface.getInstance().changeUserProperty(user.peerId, Msg_ToID_Type.__all.name(), "publishstate", 3);
                    break;
                case 3://-/V
                    YSRoomInterface.getInstance().changeUserProperty(user.peerId, Msg_ToID_Type.__all.name(), "publishstate", 2);
                    break;
                case 4://-/-
                    YSRoomInterface.getInstance().changeUserProperty(user.peerId, Msg_ToID_Type.__all.name(), "publishstate", 1);
                    break;
            }
        }

    }

    private void switchCameras() {
        // Switching is only attempted when the local user has video; otherwise the tips_camera
        // toast is shown and isFrontCamera stays as it was.
        if(YSRoomInterface.getInstance().getMySelf().hasVideo) {
            if (isFrontCamera) {//前置摄像头
                isFrontCamera = false;
                // The flag is flipped first and then passed to selectCameraPosition, so true
                // selects the front camera and false the back one.
                YSRoomInterface.getInstance().selectCameraPosition(false);
            } else {//后置摄像头
                isFrontCamera = true;
                YSRoomInterface.getInstance().selectCameraPosition(true);
            }
        }else{
            Toast.makeText(mContext, mContext.getString(R.string.tips_camera), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 更新状态
     */
    public void updateActionbarState(boolean showFile, boolean showTool, boolean showAll, boolean showLayout, boolean classbegin){
        // Recomputes the visibility of every control in one pass. The five flags are passed
        // straight to their own update methods, while the camera, mic, upload and roster controls
        // work out their state from the room alone.
        updateCameraState();
        updateMicState();
        updateUnloadPhotoState();
        updateRosterState();
        updateFileState(showFile);
        updateToolState(showTool);
        updateAllState(showAll);
        updateLayoutState(showLayout);
        updateBtClassState(classbegin);
    }

    /**
     * 上下课按钮
     * @param classbegin //是否上课
     */
    private void updateBtClassState(boolean classbegin) {
        // Only a teacher sees the class button. Its label shows ys_class_end while class is
        // running and ys_class_begin otherwise.
        RoomUser user = YSRoomInterface.getInstance().getMySelf();
        if(user == null) return;
        if(user.role == RoomUser.ROLE_TYPE_TEACHER) {
            if(classbegin){
                mBtClass.setText(ResourcesUtils.getStrings(mContext, R.string.ys_class_end));
            }else{
                mBtClass.setText(ResourcesUtils.getStrings(mContext, R.string.ys_class_begin));
            }
            setViewState(true, mBtClass);
        }else {
            setViewState(false, mBtClass);
        }
    }

    /**
     * Only popups whose toggle is checked, and so open, are refreshed.
     */
    public void refreshList() {
        if(mCbFile.isChecked()){
            FilePopupWindow.getInstance().refreshList();
        }
        if(mCbRoster.isChecked()){
            RosterPopupWindow.getInstance().refreshList();
        }
    }

    /**
     * 切换布局按钮
     */
    private void updateLayoutState(boolean isfullscreenshare) {
        // A teacher sees the layout toggle only when the caller's flag is true. Every other role
        // has it hidden.
        RoomUser user = YSRoomInterface.getInstance().getMySelf();
        if(user == null) return;
        if(user.role == RoomUser.ROLE_TYPE_TEACHER) {
            setViewState(isfullscreenshare, mCbLayout);

        }else {
            setViewState(false, mCbLayout);
        }
    }

    /**
     * 集体管理按钮
     */
    private void updateAllState(boolean isallControl) {
        RoomUser user = YSRoomInterface.getInstance().getMySelf();
        if(user == null) return;
        if(user.role == RoomUser.ROLE_TYPE_TEACHER) {
            setViewState(isallControl,  mCbAll);

        }else {
            setViewState(false, mCbAll);
        }
    }

    /**
     * 工具按钮
     */
    private void updateToolState(boolean isWebSlidePlaying) {
        // The teacher's tool toggle follows the flag, except in room type 6, where its visibility
        // is left untouched. The toggle is hidden for students, and for any other role it is not
        // changed.
        RoomUser user = YSRoomInterface.getInstance().getMySelf();
        if(user == null) return;
        if(user.role == RoomUser.ROLE_TYPE_TEACHER) {
            if(RoomInfo.getInstance().getRoomType() != 6){
                setViewState(isWebSlidePlaying, mCbTool);
            }
        }else if(user.role == RoomUser.ROLE_TYPE_STUDENT) {
            setViewState(false,  mCbTool);
        }
    }

    /**
     * setChecked does not fire the click listener, so this syncs the toggle without calling
     * switchLayout or publishing anything.
     */
    public void updateSwitchLayoutState(boolean showSwichBoard) {
        if(mCbLayout != null){
            mCbLayout.setChecked(showSwichBoard);
        }
    }

    public void setListener(OnYSWidgetClickListener listener) {
        this.mListener = listener;
    }

    /**
     * The roster toggle is shown for a teacher and hidden for every other role.
     */
    private void updateRosterState() {
        RoomUser user = YSRoomInterface.getInstance().getMySelf();
        if(user == null) return;
        if(user.role == RoomUser.ROLE_TYPE_TEACHER) {
            setViewState(true, mCbRoster);
        }else {
            setViewState(false, mCbRoster);
        }
    }

    /**
     * Moves a view only between GONE and VISIBLE. A view that is INVISIBLE is never changed here.
     */
    private void setViewState(boolean visible, View view) {
        if(visible) {
            if(view.getVisibility() == GONE) view.setVisibility(VISIBLE);
        }else {
            if(view.getVisibility() == VISIBLE) view.setVisibility(GONE);
        }
    }

    /**
     * Teachers follow isShow and students always have the file toggle hidden. Other roles, such as
     * assistant, keep whatever visibility they had.
     */
    public void updateFileState(boolean isShow) {
        RoomUser user = YSRoomInterface.getInstance().getMySelf();
        if(user == null) return;
        if(user.role == RoomUser.ROLE_TYPE_TEACHER) {
            setViewState(isShow, mCbFile);

        }else if(user.role == RoomUser.ROLE_TYPE_STUDENT) {
            setViewState(false, mCbFile);
        }
    }

    public void updateCameraState() {
        RoomUser user = YSRoomInterface.getInstance().getMySelf();
        if(user == null) return;
        // The camera switch is hidden only when class has begun and the user is not publishing,
        // that is, when publishState is 0 or less. Before class it is always shown.
        if(RoomSession.isClassBegin && user.publishState<=0){//课程开始且未发布时，隐藏切换摄像头
            setViewState(false, mCbSwitch);
        }else{
            setViewState(true, mCbSwitch);
        }
    }

    public void updateMicState() {
        RoomUser user = YSRoomInterface.getInstance().getMySelf();
        if(user == null) return;
        // A student sees the mic toggle either before class, when
        // RoomControler.isReleasedBeforeClass() allows it, or during class while publishing. It is
        // checked for states 1 and 3. Assistants never see it, and for a teacher it is left
        // unchanged.
        if(user.role == RoomUser.ROLE_TYPE_STUDENT) {//自己是学生
            if((!RoomSession.isClassBegin && RoomControler.isReleasedBeforeClass()) ||
                    RoomSession.isClassBegin && user.publishState>0){
                setViewState(true, mCbMic);
                int publishState = user.getPublishState();
                if (publishState == 1 || publishState == 3) {//A/V、-/V
                    mCbMic.setChecked(true);
                } else {
                    mCbMic.setChecked(false);
                }
            }else{
                setViewState(false, mCbMic);
            }
        } else if(user.role == RoomUser.ROLE_TYPE_ASSISTANT){//自己是助教
            setViewState(false, mCbMic);

        }
    }

    public void updateUnloadPhotoState() {
        RoomUser user = YSRoomInterface.getInstance().getMySelf();
        if(user == null) return;
        if(user.role == RoomUser.ROLE_TYPE_STUDENT) {//自己是学生
            // A student gets the upload button only during class, and only while their candraw
            // property is true according to Tools.isTrue.
            if(RoomSession.isClassBegin && Tools.isTrue(user.properties.get("candraw"))) {
                setViewState(true, mCbUpload);
            }else {
                setViewState(false, mCbUpload);
            }
        }else if(user.role == RoomUser.ROLE_TYPE_ASSISTANT){//助教
            setViewState(false, mCbUpload);

        }
    }

    /**
     * Releases the timer view. The mTimerView null check allows release to be called safely.
     */
    public void release() {
        if(mTimerView != null) {
            mTimerView.release();
        }
    }

    @Override
    public void onPopWindowDiss(int type) {
        switch (type){
            case 1://文件列表
                if(mCbFile!= null){
                    mCbFile.setChecked(false);
                }
                break;
            case 2://成员列表
                if(mCbRoster!= null){
                    mCbRoster.setChecked(false);
                }
                break;
            case 3://工具箱
                if(mCbTool!= null){
                    mCbTool.setChecked(false);
                }
                break;
            case 4://集体管理
                if(mCbAll!= null){
                    mCbAll.setChecked(false);
                }
                break;
        }
    }
}
