/*
 * Zooms a PDFView around its top-centre and pans it by setting its translation, clamping scroll
 * input so the scaled page stays within computed limits. One shared instance holds the view, its
 * parent, the unscaled size, the zoom and the accumulated offsets. setNormalWidthAndH must run
 * first. Setscale and largeOrSmallView then post a task that applies the zoom, resets offsets and
 * recomputes limits. setTranslationXY feeds scroll deltas to the per-axis clamp methods.
 */
package com.belbezo.viewUi;

import android.view.View;

import com.belbezo.pdfview.PDFView;

public class PDFTranslation {

    private View viewgroup;// pdf所在的父控件

    private PDFView mPDFView ;
    private float viewWidthReal = 0;// 通过scalce计算出来的实际宽度
    private float viewHeightReal = 0;// 通过scalce计算出来的实际高度

    private int viewWidthNormal = 0;// 实际宽度
    private int viewHeightNormal = 0;// 实际高度

    private float maxTranslationLeft = 0;// pdf可左移的最大距离,
    // 即maxTranslationLeft=(viewWidthReal-viewWidthNormal)/2-(父控件宽度-pdf右边界)，当viewWidthReal大于父控件的宽度时才有意义
    private float maxTranslationRight = 0;// pdf可右移的最大距离,
    // 即maxTranslationRight=(viewWidthReal-viewWidthNormal)/2-pdf左边界，当viewWidthReal大于父控件的宽度时才有意义
    private float maxTranslationTop = 0;// pdf可上移的最大距离,
    // 即maxTranslationTop=viewHeightReal-viewHeightNormal，当viewHeightReal大于父控件的高度时才有意义
    private float maxTranslationBottom = 0;// pdf可下移的最大距离,
    // 即maxTranslationBottom=0，固定为0，这样不会出现空白。

    // 缓存滚动的距离【向右滑动距离为正。向左滑动距离为负】向上滑动为负。向下滑动为正。
    private float distanceYTemp = 0;
    private float distanceXTemp = 0;
    // PDF的缩放比例
    private float pdfZoom = 1;

    private static PDFTranslation mInstance;

    /**
     * Creates the shared instance on first call, re-checking under a class lock so concurrent
     * first calls build only one.
     */
    public static PDFTranslation getInstance() {
        if (mInstance == null) {
            synchronized (PDFTranslation.class) {
                if (mInstance == null) {
                    mInstance = new PDFTranslation();
                }
            }
        }
        return mInstance;
    }

    /**
     * 设置pdf的实际宽度和实际高度，以及pdf控件和其父控件
     *
     * @param width pdf的实际宽度
     * @param height pdf的实际高度
     */
    public void setNormalWidthAndH(int width, int height, PDFView mPDFView, View main_layout) {
        // Stored unscaled; the real sizes and limits are derived from these each time the posted
        // scale task runs.
        viewWidthNormal = width;
        viewHeightNormal = height;
        this.mPDFView=mPDFView;
        this.viewgroup=main_layout;
    }


    /**
     * Needs setNormalWidthAndH first, since viewgroup is dereferenced here; before any scale task
     * has run the real sizes are 0, so neither axis moves.
     */
    public void setTranslationXY(float scrollX, float scrollY) {
        // pdf实际宽度大于父控件宽度时才允许左右移动
        if (viewWidthReal > viewgroup.getWidth()) {
            translationXOnScrollEvent(scrollX);
        }
        // pdf实际高度大于父控件高度时才允许上下移动
        if (viewHeightReal > viewgroup.getHeight()) {
            translationYOnScrollEvent(scrollY);
        }
    }

    /**
     * 缩放pdf
     *
     * @param zoom 缩放比例
     */

    public void Setscale(float zoom) {
        pdfZoom = zoom;
        Setscale();
    }

    /**
     * 缩放pdf，并重置所有参数
     */

    public void Setscale() {
        // The work runs later on the parent's message queue, so the parent and view sizes and
        // edges read below are those at that moment.
        viewgroup.post(new Runnable() {
            @Override
            public void run() {
                mPDFView.setPivotX(viewWidthNormal / 2);
                mPDFView.setPivotY(0); // 以控件顶部缩放

                mPDFView.setScaleX(pdfZoom);
                mPDFView.setScaleY(pdfZoom);
                // 重置之前移动的距离
                mPDFView.setTranslationX(0);
                mPDFView.setTranslationY(0);
                // Example: width 800 at zoom 1.5 gives 1200.
                viewWidthReal = viewWidthNormal * pdfZoom;
                viewHeightReal = viewHeightNormal * pdfZoom;
                // 初始化缓存滚动距离
                distanceXTemp =0;
                distanceYTemp =0;

                if (viewWidthReal > viewgroup.getWidth()) {
                    // Example: real 1200, normal 800, parent 1000 wide, view left 100 and right
                    // 900 give maxTranslationLeft 200-100=100 and maxTranslationRight 200-100=100;
                    // starting at +100 puts the scaled left edge (100-200=-100) at 0.
                    maxTranslationLeft = (viewWidthReal - viewWidthNormal) / 2
                            - (viewgroup.getWidth() - mPDFView.getRight());
                    maxTranslationRight = (viewWidthReal - viewWidthNormal) / 2
                            - mPDFView.getLeft();
                    distanceXTemp = maxTranslationRight;
                    mPDFView.setTranslationX(maxTranslationRight);
                }

                // When the page is not taller than the parent, old limits stay, but
                // setTranslationXY then skips the Y axis anyway.
                if (viewHeightReal > viewgroup.getHeight()) {
                    // The pivot is at the top, so scaling only adds height below, and lifting by
                    // this amount exposes the bottom edge.
                    maxTranslationTop = viewHeightReal - viewHeightNormal; // pdf实际高度大于父控件高度时才允许上下移动
                    maxTranslationBottom = 0;
                }

            }
        });

    }



    /**
     * 放大缩小PDF
     *
     * @param largeOrSmall true为放大，false为缩小
     */
    public void largeOrSmallView( boolean largeOrSmall) {
        // Steps by 0.5 and clamps to [1, 3]; enlarging at 3 gives 3.5, which is cut back to 3.
        if (largeOrSmall) {
            pdfZoom += (float) 0.5;
        } else {
            pdfZoom -= (float) 0.5;
        }
        if (pdfZoom < 1) {
            pdfZoom = 1;
        }

        if (pdfZoom >= 3) {
            pdfZoom = 3;
        }
        Setscale();
    }

    /**
     * 通过scrollX计算x轴移动距离
     */
    private void translationXOnScrollEvent(float scrollX) {

        // 左移
        if ((scrollX < 0 && distanceXTemp + scrollX > -maxTranslationLeft)
                || // 右移
                (scrollX > 0 && distanceXTemp + scrollX < maxTranslationRight)) {
            // The offset moves freely only while it stays strictly inside (-maxTranslationLeft,
            // maxTranslationRight); a move landing exactly on a bound matches no branch and is
            // ignored. Example: bound 100, offset 90, scroll 20 gives 110, so it is clamped to
            // 100.
            distanceXTemp += scrollX;
            mPDFView.setTranslationX(distanceXTemp);
        } else {
            if (scrollX < 0
                    && (distanceXTemp + scrollX < -maxTranslationLeft)) {
                distanceXTemp = -maxTranslationLeft;
                mPDFView.setTranslationX(-maxTranslationLeft);
            } else if (scrollX > 0
                    && (distanceXTemp + scrollX) > maxTranslationRight) {
                distanceXTemp = maxTranslationRight;
                mPDFView.setTranslationX(maxTranslationRight);
            }
        }
    }

    /**
     * 通过scrollY计算y轴移动距离
     */
    private void translationYOnScrollEvent(float scrollY) {

        // 上移，scrollY为负
        if ((scrollY < 0 && Math.abs(distanceYTemp + scrollY) < maxTranslationTop)
                || // 下移
                (scrollY > 0 && distanceYTemp + scrollY < maxTranslationBottom)) {
            // Up-moves compare the absolute offset with maxTranslationTop. Example: limit 400,
            // offset -390, scroll -20 gives 410, so it is clamped to -400. Down-moves stop at 0:
            // offset -10, scroll 30 clamps to 0.
            distanceYTemp += scrollY;
            mPDFView.setTranslationY(distanceYTemp);
        } else {
            if (scrollY < 0
                    && (Math.abs(distanceYTemp + scrollY) > maxTranslationTop)) {
                distanceYTemp = -maxTranslationTop;
                mPDFView.setTranslationY(-maxTranslationTop);
            } else if (scrollY > 0
                    && (distanceYTemp + scrollY) > maxTranslationBottom) {
                distanceYTemp = maxTranslationBottom;
                mPDFView.setTranslationY(maxTranslationBottom);
            }
        }
    }
}
