package com.belbezo.tools;

import android.text.TextUtils;

import com.belbezo.bean.ShowPageBean;
import com.belbezo.manage.SharePadMgr;

/**
 * Who shows the current page: the board page (H5), or the app itself when the page is a PDF
 * (cospdfpath) drawn by the native PDF view.
 */
public class DocumentUtil {

    public static boolean isDisplayJS() {
        ShowPageBean bean = getShowPageBean();
        return bean == null || TextUtils.isEmpty(bean.getFiledata().getCospdfpath());
    }

    /** The page shown now; null before any. */
    public static ShowPageBean getShowPageBean() {
        return SharePadMgr.getInstance().mCurrentShareDoc;
    }
}
