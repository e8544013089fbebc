package com.daldatia.bean;

/** A row of the live class's notice list (LiveRoomManage.mRoomNotice), with its translation. */
public class ListRoomItemBean {
    private boolean display;
    private String translateContent;

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public String getTranslateContent() {
        return translateContent;
    }

    public void setTranslateContent(String translateContent) {
        this.translateContent = translateContent;
    }

    /** A notice: type "LiveNoticeBoard" (board) or "LiveNoticeInform" (inform), its text and its time (HH:mm). */
    public static class NoticeItemBean extends ListRoomItemBean {
        private final String type;
        private final String content;
        private final String time;

        public NoticeItemBean(String type, String content, String time) {
            this.type = type;
            this.content = content;
            this.time = time;
        }

        public String getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public String getTime() {
            return time;
        }
    }
}
