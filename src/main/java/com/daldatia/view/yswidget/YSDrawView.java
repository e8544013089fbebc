/*
 * A whiteboard drawing toolbar: a vertical strip of image buttons that picks the active tool
 * (default, pen, font, form, eraser), opens that tool's settings popup, clears strokes, or
 * collapses the tool list. Each tool choice writes the same tool type into the WhiteBoradConfig
 * singleton and the static GlobalToolsType fields, and the popup callbacks do the same for colour,
 * size and shape, so both stores stay in step. For a teacher, each button choice is also broadcast
 * to the room as a whiteboardMarkTool message. SharePadMgr can switch the tool from outside
 * through mSelectMouseListener, which is registered during construction.
 */
package com.daldatia.view.yswidget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldatia.R;
import com.daldatia.popupwindow.ToolsEraserPopupWindow;
import com.daldatia.popupwindow.ToolsFontPopupWindow;
import com.daldatia.popupwindow.ToolsFormPopupWindow;
import com.daldatia.popupwindow.ToolsPenPopupWindow;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.belbezo.Config;
import com.belbezo.bean.Msg_ToID_Type;
import com.belbezo.common.GlobalToolsType;
import com.belbezo.entity.ToolsFormType;
import com.belbezo.entity.ToolsPenType;
import com.belbezo.entity.ToolsType;
import com.belbezo.manage.SharePadMgr;
import com.belbezo.manage.WhiteBoradConfig;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class YSDrawView extends LinearLayout implements View.OnClickListener {

    private ImageView mIvSwitch;
    private ImageView mIvDefault;
    private ImageView mIvPen;
    private ImageView mIvFont;
    private ImageView mIvForm;
    private ImageView mIvEraser;
    private ImageView mIvDel;
    private LinearLayout mLlTools;
    private Context mContext;
    /**
     * Whether the tool list mLlTools is expanded; it starts true and only the switch button flips
     * it.
     */
    private boolean isShow = true;
    /**
     * The tool last chosen in this view; showTools reads it to restore WhiteBoradConfig's tool
     * after the bar is shown again, and to decide whether drawing is hidden.
     */
    private ToolsType mToolsType = ToolsType.defaule;
    private ToolsPenPopupWindow mtoolsPenPopupWindow;
    private ToolsFontPopupWindow mtoolsFontPopupWindow;
    private ToolsFormPopupWindow mtoolsFormPopupWindow;
    private ToolsEraserPopupWindow mtoolsEraserPopupWindow;
    public YSDrawView(Context context) {
        this(context, null);
    }

    public YSDrawView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: initView inflates and finds the buttons, initPop creates the popups, and
     * initListener wires the clicks and the mouse listener. The listener's pen branch reads
     * mtoolsPenPopupWindow in setToolPenColor, so the popups must exist before it is registered.
     */
    public YSDrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
        initPop();
        initListener();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.ys_draw_view, this, true);
        mIvSwitch = findViewById(R.id.cb_draw_switch);
        mLlTools = findViewById(R.id.ll_draw_tools);
        mIvDefault = findViewById(R.id.cb_draw_default);
        mIvPen = findViewById(R.id.cb_draw_pen);
        mIvFont = findViewById(R.id.cb_draw_font);
        mIvForm = findViewById(R.id.cb_draw_form);
        mIvEraser = findViewById(R.id.cb_draw_eraser);
        mIvDel = findViewById(R.id.cb_draw_del);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(LinearLayout.VERTICAL);
        //不是老师，不能清理笔迹
        if (YSRoomInterface.getInstance().getMySelf().role != RoomUser.ROLE_TYPE_TEACHER) {
            mIvDel.setVisibility(View.GONE);
        }
    }

    /***
     * 设置默认工具为画笔
     * **/
    private void setDefaultTools() {
        mIvDefault.setSelected(true);
        mToolsType = ToolsType.pen;
        WhiteBoradConfig.getsInstance().setToolsType(mToolsType);
        WhiteBoradConfig.getsInstance().setVisibilityTop(true);
        GlobalToolsType.global_type = mToolsType;
        sendToolType(false);
    }

    /***显示绘图工具***/
    public void showTools(boolean show) {
        // Hiding forces WhiteBoradConfig's tool to defaule but keeps mToolsType, so showing again
        // restores the previous choice. The hide-draw flag follows mToolsType rather than show:
        // with pen selected, hiding sets the config tool to defaule while hideDraw stays false.
        if (show) {
            setVisibility(View.VISIBLE);
            WhiteBoradConfig.getsInstance().setToolsType(mToolsType);
        } else {
            setVisibility(View.GONE);
            //隐藏弹窗
            dismissPop();
            WhiteBoradConfig.getsInstance().setToolsType(ToolsType.defaule);
        }
        if (mToolsType == ToolsType.defaule) {
            WhiteBoradConfig.getsInstance().setHideDraw(true);
        } else {
            WhiteBoradConfig.getsInstance().setHideDraw(false);
        }
    }

    //隐藏弹窗
    public void dismissPop() {
        // Each popup with a colour selector has its default colour cleared before it is dismissed.
        // The eraser popup has no selector, so it is only dismissed.
        if (mtoolsPenPopupWindow != null) {
            mtoolsPenPopupWindow.colorSelectorView.cleanDefaultColor();
            mtoolsPenPopupWindow.dismisspop();
        }
        if (mtoolsFontPopupWindow != null) {
            mtoolsFontPopupWindow.colorSelectorView.cleanDefaultColor();
            mtoolsFontPopupWindow.dismisspop();
        }
        if (mtoolsFormPopupWindow != null) {
            mtoolsFormPopupWindow.colorSelectorView.cleanDefaultColor();
            mtoolsFormPopupWindow.dismisspop();
        }
        if (mtoolsEraserPopupWindow != null) {
            mtoolsEraserPopupWindow.dismisspop();
        }
    }

    private void selectToolDefault() {
        // Every tool selection sets all five selection flags, so exactly one tool button shows as
        // selected.
        mIvDefault.setSelected(true);
        mIvPen.setSelected(false);
        mIvFont.setSelected(false);
        mIvForm.setSelected(false);
        mIvEraser.setSelected(false);
        mToolsType = ToolsType.defaule;
        WhiteBoradConfig.getsInstance().setToolsType(mToolsType);
        //动态PPT和H5课件不显示顶层
        if (WhiteBoradConfig.getsInstance().getCurrentFileDoc().isDynamicPPT() || WhiteBoradConfig.getsInstance().getCurrentFileDoc().isH5Docment()) {
            WhiteBoradConfig.getsInstance().setVisibilityTop(false);
        } else {
            WhiteBoradConfig.getsInstance().setVisibilityTop(true);
        }
        // This method does not broadcast by itself; onClick follows it with sendToolType(true),
        // while the mouse-listener path sends nothing.
        WhiteBoradConfig.getsInstance().setHideDraw(true);
        GlobalToolsType.global_type = mToolsType;
    }

    private void selectToolPen() {
        // Sets the pen state only; callers decide whether to open the popup or broadcast.
        mIvDefault.setSelected(false);
        mIvPen.setSelected(true);
        mIvFont.setSelected(false);
        mIvForm.setSelected(false);
        mIvEraser.setSelected(false);
        mToolsType = ToolsType.pen;
        WhiteBoradConfig.getsInstance().setToolsType(mToolsType);
        WhiteBoradConfig.getsInstance().setVisibilityTop(true);
        GlobalToolsType.global_type = mToolsType;
        WhiteBoradConfig.getsInstance().setHideDraw(false);
    }

    //设置默认的属性颜色就改成自己属性的颜色
    public void setToolPenColor() {
        // Acts only when the local user has a primaryColor property. If the pen selector has no
        // default (defaultIndex below 0), the property colour is adopted locally. Otherwise, while
        // the pen is active and the palette entry at mSelectIndex differs from the property, the
        // palette colour is applied locally and pushed to all users as the new primaryColor.
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        ConcurrentHashMap<String, Object> properties = YSRoomInterface.getInstance().getMySelf().properties;
        if (properties.containsKey("primaryColor")) {
            if (mtoolsPenPopupWindow.colorSelectorView.defaultIndex < 0) {
                GlobalToolsType.global_pencolor = Color.parseColor((String) properties.get("primaryColor"));
                WhiteBoradConfig.getsInstance().setmToolsPenColor(Color.parseColor((String) properties.get("primaryColor")));
            } else {
                // The match is exact String.equals, so "#FF0000" against "#ff0000" counts as a
                // change, and a property value that is not a String never matches.
                if (mToolsType == ToolsType.pen && !Config.mColor[mtoolsPenPopupWindow.colorSelectorView.mSelectIndex].equals(properties.get("primaryColor"))) {
                    GlobalToolsType.global_pencolor = Color.parseColor(Config.mColor[mtoolsPenPopupWindow.colorSelectorView.mSelectIndex]);
                    YSRoomInterface.getInstance().changeUserProperty(YSRoomInterface.getInstance().getMySelf().peerId, Msg_ToID_Type.__all.name(), "primaryColor", Config.mColor[mtoolsPenPopupWindow.colorSelectorView.mSelectIndex]);
                }
            }
        }
    }
    /** whiteboardMarkTool tool
     * 参数:selectMouse  true 表示鼠标默认选中
     * 过滤sourceInstanceId == default 等于表示鼠标
     * **/
    public void sendToolType(boolean selectMouse) {
        // Only a teacher broadcasts; for any other role nothing is sent. With selectMouse true the
        // payload is {"sourceInstanceId":"default","selectMouse":true}, sent to __all under the id
        // and name whiteboardMarkTool.
        if(YSRoomInterface.getInstance().getMySelf().role== RoomUser.ROLE_TYPE_TEACHER){
            JSONObject object= new JSONObject();
            try {
                object.put("sourceInstanceId","default");//默认鼠标
                object.put("selectMouse",selectMouse);//true 表示鼠标默认选中
                YSRoomInterface.getInstance().pubMsg("whiteboardMarkTool", "whiteboardMarkTool", Msg_ToID_Type.__all.name(), object.toString(), true, null, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Each listener below writes its value both to WhiteBoradConfig and to the matching
     * GlobalToolsType field, so the two keep the same pen, font, form and eraser settings.
     */
    private void initPop() {
        mtoolsPenPopupWindow = new ToolsPenPopupWindow(mContext, true, true,1);
        mtoolsPenPopupWindow.SetOnToolsListener(new ToolsPenPopupWindow.onToolsPenListener() {

            @Override
            public void SelectedColor(int color) {
                WhiteBoradConfig.getsInstance().setmToolsPenColor(color);
                GlobalToolsType.global_pencolor = color;
            }

            @Override
            public void SelectedPen(ToolsPenType toolpenType) {
                WhiteBoradConfig.getsInstance().setmToolsPenType(toolpenType);
                GlobalToolsType.global_pentype = toolpenType;
            }

            @Override
            public void SeekBarProgress(int pro) {
                WhiteBoradConfig.getsInstance().setmToolsPenProgress(pro);
                GlobalToolsType.global_pensize = pro;
            }
        });
        mtoolsFontPopupWindow = new ToolsFontPopupWindow(mContext, true);
        mtoolsFontPopupWindow.SetOnToolsListener(new ToolsFontPopupWindow.onToolsPenListener() {
            @Override
            public void SelectedColor(int color) {
                WhiteBoradConfig.getsInstance().setmToolsFontColor(color);
                GlobalToolsType.global_fontcolor = color;
            }

            @Override
            public void SeekBarProgress(int progress) {
                WhiteBoradConfig.getsInstance().setmToolsFontSize(progress);
                GlobalToolsType.global_fontsize = progress;
            }

        });
        mtoolsFormPopupWindow = new ToolsFormPopupWindow(mContext);
        mtoolsFormPopupWindow.SetOnToolsListener(new ToolsFormPopupWindow.onToolsFormListener() {
            @Override
            public void SelectedColor(int color) {
                WhiteBoradConfig.getsInstance().setmToolsFormColor(color);
                GlobalToolsType.global_formcolor = color;
            }

            @Override
            public void SelectedForm(ToolsFormType formType) {
                WhiteBoradConfig.getsInstance().setmToolsFormType(formType);
                GlobalToolsType.global_formtype = formType;
            }

            @Override
            public void SeekBarProgress(int pro) {
                WhiteBoradConfig.getsInstance().setmToolsFormWidth(pro);
                GlobalToolsType.global_formsize = pro;
            }
        });
        mtoolsEraserPopupWindow = new ToolsEraserPopupWindow(mContext, true);
        mtoolsEraserPopupWindow.SetonToolsListener(new ToolsEraserPopupWindow.onToolsListener() {
            @Override
            public void SeekBarSize(int progress) {
                WhiteBoradConfig.getsInstance().setmToolsEraserWidth(progress);
                GlobalToolsType.global_erasersize = progress;
            }
        });
    }

    private void initListener() {
        mIvSwitch.setOnClickListener(this);
        mIvDefault.setOnClickListener(this);
        mIvPen.setOnClickListener(this);
        mIvFont.setOnClickListener(this);
        mIvForm.setOnClickListener(this);
        mIvEraser.setOnClickListener(this);
        mIvDel.setOnClickListener(this);
        // mSelectMouseListener is set by its field initializer, which Java runs before the
        // constructor body, so it is non-null when it is registered here.
        SharePadMgr.getInstance().setSelectMouseListener(mSelectMouseListener);
    }

    /***点击*/
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The default branch announces selectMouse true, and the pen, font, form and eraser
        // branches announce false.
        if (viewId == R.id.cb_draw_default) {
            selectToolDefault();
            sendToolType(true);
        } else if (viewId == R.id.cb_draw_pen) {
            if (mtoolsPenPopupWindow != null) {
                selectToolPen();
                mtoolsPenPopupWindow.showPopPen(mIvPen);
                sendToolType(false);
            }
        } else if (viewId == R.id.cb_draw_font) {
            if (mtoolsFontPopupWindow != null) {
                mIvDefault.setSelected(false);
                mIvPen.setSelected(false);
                mIvFont.setSelected(true);
                mIvForm.setSelected(false);
                mIvEraser.setSelected(false);
                mToolsType = ToolsType.font;
                WhiteBoradConfig.getsInstance().setToolsType(mToolsType);
                GlobalToolsType.global_type = mToolsType;
                WhiteBoradConfig.getsInstance().setVisibilityTop(true);
                WhiteBoradConfig.getsInstance().setHideDraw(false);
                mtoolsFontPopupWindow.showPopPen(mIvFont);
            }
            // Unlike the pen branch, this send runs even when the popup is null.
            sendToolType(false);
        } else if (viewId == R.id.cb_draw_form) {
            if (mtoolsFormPopupWindow != null) {
                mIvDefault.setSelected(false);
                mIvPen.setSelected(false);
                mIvFont.setSelected(false);
                mIvForm.setSelected(true);
                mIvEraser.setSelected(false);
                mToolsType = ToolsType.form;
                WhiteBoradConfig.getsInstance().setToolsType(mToolsType);
                WhiteBoradConfig.getsInstance().setVisibilityTop(true);
                GlobalToolsType.global_type = mToolsType;
                WhiteBoradConfig.getsInstance().setHideDraw(false);
                mtoolsFormPopupWindow.showPopPen(mIvForm);
            }
            sendToolType(false);
        } else if (viewId == R.id.cb_draw_eraser) {
            if (mtoolsEraserPopupWindow != null) {
                mIvDefault.setSelected(false);
                mIvPen.setSelected(false);
                mIvFont.setSelected(false);
                mIvForm.setSelected(false);
                mIvEraser.setSelected(true);
                mToolsType = ToolsType.eraser;
                WhiteBoradConfig.getsInstance().setToolsType(mToolsType);
                // The eraser is the only drawing tool that hides the top layer; pen, font and form
                // show it.
                WhiteBoradConfig.getsInstance().setVisibilityTop(false);
                GlobalToolsType.global_type = mToolsType;
                WhiteBoradConfig.getsInstance().setHideDraw(false);
                mtoolsEraserPopupWindow.showPopPen(mIvEraser);
            }
            sendToolType(false);
        } else if (viewId == R.id.cb_draw_del) {
            // Only a teacher can reach this, because initView hides the button for every other
            // role.
            WhiteBoradConfig.getsInstance().clearEvent();
        } else if (viewId == R.id.cb_draw_switch) {
            // The switch icon's selected state and isShow flip together on each tap, so the icon
            // keeps whatever relation to the list it had in the layout.
            mIvSwitch.setSelected(!mIvSwitch.isSelected());
            if (!isShow) {
                isShow = true;
                mLlTools.setVisibility(VISIBLE);
            } else {
                isShow = false;
                mLlTools.setVisibility(GONE);
            }
        }
    }

    /***
     * 添加点击鼠标监听
     */
    SharePadMgr.SelectMouseListener mSelectMouseListener = new SharePadMgr.SelectMouseListener() {
        @Override
        public void selectMouse(boolean isMouse) {
            if (isMouse) {
                selectToolDefault();
            } else {
                selectToolPen();
                setToolPenColor();
            }
        }
    };
}
