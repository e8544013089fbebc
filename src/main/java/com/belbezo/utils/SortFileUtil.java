package com.belbezo.utils;

import com.belbezo.bean.ShareDoc;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders the room's files by file id, that is by the order they were added.
 */
public class SortFileUtil {

    private static volatile SortFileUtil mInstance;

    public static SortFileUtil getInstance() {
        if (mInstance == null) {
            synchronized (SortFileUtil.class) {
                if (mInstance == null) {
                    mInstance = new SortFileUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * Oldest first when isAscending, else newest first.
     */
    public void toSort(List<ShareDoc> list, final boolean isAscending) {
        Collections.sort(list, new Comparator<ShareDoc>() {
            @Override
            public int compare(ShareDoc a, ShareDoc b) {
                int order = Long.compare(a.getFileid(), b.getFileid());
                return isAscending ? order : -order;
            }
        });
    }
}
