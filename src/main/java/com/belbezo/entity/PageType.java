package com.belbezo.entity;

/**
 * The document size commands sent to the board page; the name is the value sent.
 */
public enum PageType {
    fullScreen, exitFullScreen, enlarge, narrow
}
