package com.daldatia.utils;

import com.daldatia.view.yswidget.YSVideoView;

import java.util.Comparator;

/**
 * Orders video tiles by their users' peer ids, ascending or descending, so every screen shows
 * them in the same order.
 */
public class PeerIDComparator implements Comparator<YSVideoView> {

    private boolean isUp = true;

    public void setisUp(boolean isUp) {
        this.isUp = isUp;
    }

    @Override
    public int compare(YSVideoView a, YSVideoView b) {
        int order = String.valueOf(a.getPeerId()).compareTo(String.valueOf(b.getPeerId()));
        return isUp ? order : -order;
    }
}
