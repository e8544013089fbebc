package com.daldatia.listener;

/**
 * Told when a side panel closes: 1 files, 2 members, 3 tools, 4 class control.
 */
public interface OnPopWindowListener {
    void onPopWindowDiss(int type);
}
