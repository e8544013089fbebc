/*
 * Drops a small menu with camera and album choices below a CheckBox, and unchecks that box
 * whenever the menu closes. initPopupWindow both builds and shows the menu; each tap forwards
 * request code 102 to the UploadPhotoListener, if one is set, and then dismisses. A lazily created
 * shared instance keeps the listener between calls.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.interfaces.UploadPhotoListener;
import com.belbezo.utils.ScreenUtils;

public class PhotoUploadPpWindow {

    private PopupWindow photoUploadPpWindow;
    private TextView mAlbum;
    private TextView mPhoto;
    /**
     * Shared instance; resetInstance sets it to null so the next getInstance call builds a new
     * one.
     */
    private static PhotoUploadPpWindow instance;
    private UploadPhotoListener mUploadPhotoListener;

    public static synchronized PhotoUploadPpWindow getInstance() {
        if (instance == null) {
            instance = new PhotoUploadPpWindow();
        }
        return instance;
    }

    public void resetInstance() {
        instance = null;
    }

    public void setPhotoUploadListener(UploadPhotoListener listener){
        this.mUploadPhotoListener = listener;
    }

    /**
     * Builds and shows in one step. Each call replaces the popup field, so dismiss() afterwards
     * reaches only the most recent popup. The context must be an Activity for the window manager
     * cast.
     */
    public void initPopupWindow(Context context, CheckBox mUploadPhoto) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ppw_photo_upload_ys, null);
        mPhoto = view.findViewById(R.id.tv_photo);
        mAlbum = view.findViewById(R.id.tv_album);
        photoUploadPpWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        photoUploadPpWindow.setContentView(view);
        photoUploadPpWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        photoUploadPpWindow.setOutsideTouchable(true);
        photoUploadPpWindow.setTouchable(true);
        // Size comes from the default display metrics: a tenth of the width and a quarter of the
        // height, so a 2400 by 1080 pixel display gives a 240 by 270 pixel popup.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        photoUploadPpWindow.setWidth(screenWidth / 10);
        photoUploadPpWindow.setHeight(screenHeight / 4);
        // The x offset moves the popup left by half the box's measured width plus half the notch
        // size from ScreenUtils; a 100-pixel box and an 80-pixel notch give -90. The y offset
        // lifts it 12 pixels.
        photoUploadPpWindow.showAsDropDown(mUploadPhoto, -mUploadPhoto.getMeasuredWidth() / 2 - ScreenUtils.getInstance().getNotchSize()/2, -12, Gravity.CENTER);
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUploadPhotoListener != null) {
                    // The same code 102 goes to the listener for both choices.
                    mUploadPhotoListener.cameraClickListener(102);
                }
                photoUploadPpWindow.dismiss();
            }
        });
        mAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUploadPhotoListener != null) {
                    mUploadPhotoListener.photoClickListener(102);
                }
                photoUploadPpWindow.dismiss();
            }
        });
        photoUploadPpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Keeps the box tied to the popup, whether it closed through a choice, an outside
                // tap or dismiss().
                mUploadPhoto.setChecked(false);
            }
        });
    }

    /**
     * popwindow 消失
     */
    public void dismiss() {
        if (photoUploadPpWindow != null) {
            // The field is kept after dismissing, unlike the other popups in this package.
            photoUploadPpWindow.dismiss();
        }
    }

}
