package com.daldatia.bean;

/** A row of the room's chat list. */
public abstract class MessageBean {

    /** A user came in or went out. */
    public static class MessageItemForTips extends MessageBean {
        private final String time;
        private final String tipsName;
        private final boolean isOut;

        public MessageItemForTips(String time, String tipsName, boolean isOut) {
            this.time = time;
            this.tipsName = tipsName;
            this.isOut = isOut;
        }
    }
}
