/*
 * Keeps a single ImageView that is built on the first show and reused. Each show attaches it over
 * root, filling root black behind a fit-centred image, and Glide loads the new address into it.
 */
package com.daldatia.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows a chat image over the whole screen, on top of root; a tap closes it.
 */
public class FullScreenImageView {

    private Context mContext;
    private ViewGroup mRootView;
    private ImageView mImageView;

    public FullScreenImageView(Context context, ViewGroup root) {
        this.mContext = context;
        this.mRootView = root;
    }

    public void show(String imageUrl) {
        // The view and its tap listener are made once; later calls reuse them.
        if (mImageView == null) {
            mImageView = new ImageView(mContext);
            mImageView.setBackgroundColor(Color.BLACK);
            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRootView.removeView(mImageView);
                }
            });
        }
        // Adding a view that already has a parent throws, so a show while the image is open only
        // loads the new image.
        if (mImageView.getParent() == null) {
            mRootView.addView(mImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        Glide.with(mContext).load(imageUrl).into(mImageView);
    }
}
