package com.daldatia.listener;

/**
 * Told when a widget of the tools popup (YSPopToolsView) or the layout switch of the action bar is
 * pressed. Type 1 is the layout switch; 1001-1007 are one-shot actions and 2001-2007 toggles.
 */
public interface OnYSWidgetClickListener {
    void onWidgetClick(int type);
}
