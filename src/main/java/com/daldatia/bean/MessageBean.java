/*
 * Models each kind of chat-list row as its own subclass of one abstract base. The package-private
 * ChatItem, TextItem and ImageItem hold what sender rows share, namely sender id, name, time and
 * the private flag; text rows add the message and a translation slot, and image rows add an image
 * address. The public leaf classes only choose which of these a row is and pass their arguments
 * up. Tip rows and flower rows stand apart from the sender chain and carry their own time.
 */
package com.daldatia.bean;

/** A row of the room's chat list. */
public abstract class MessageBean {

    /** A user came in or went out, or (chat speak) a line of the room about the chat. */
    public static class MessageItemForTips extends MessageBean {
        private final String time;
        /**
         * The two constructors fill different fields: an entry or exit tip sets tipsName and
         * isOut, a chat-speak tip sets isChatSpeak and msg, and the fields not set stay null or
         * false.
         */
        private String tipsName;
        private boolean isOut;
        private boolean isChatSpeak;
        private String msg;

        /**
         * An entry or exit tip: isChatSpeak stays false and msg stays null.
         */
        public MessageItemForTips(String time, String tipsName, boolean isOut) {
            this.time = time;
            this.tipsName = tipsName;
            this.isOut = isOut;
        }

        /**
         * A chat-speak tip: tipsName stays null and isOut stays false, so a reader checks
         * isChatSpeak before deciding which pair of fields to use.
         */
        public MessageItemForTips(String time, boolean isChatSpeak, String msg) {
            this.time = time;
            this.isChatSpeak = isChatSpeak;
            this.msg = msg;
        }

        public String getTime() {
            return time;
        }

        public String getTipsName() {
            return tipsName;
        }

        public boolean isOut() {
            return isOut;
        }

        public boolean isChatSpeak() {
            return isChatSpeak;
        }

        public String getMsg() {
            return msg;
        }
    }

    /** Who sent a chat row, when, and whether to one user only. */
    static class ChatItem extends MessageBean {
        private final String id;
        private final String name;
        private final String time;
        /**
         * Set once at construction; every sender row, text or image, carries this flag.
         */
        private final boolean isprivateChat;

        ChatItem(String id, String name, String time, boolean isprivateChat) {
            this.id = id;
            this.name = name;
            this.time = time;
            this.isprivateChat = isprivateChat;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }

        public boolean isIsprivateChat() {
            return isprivateChat;
        }
    }

    /** A text row, with the translation shown under it once there is one. */
    static class TextItem extends ChatItem {
        private final String message;
        /**
         * display starts false and translateContent null; the constructor never sets them, so a
         * text row is built without a translation and only the setters add one later.
         */
        private boolean display;
        private String translateContent;

        TextItem(String id, String name, String time, String message, boolean isprivateChat) {
            super(id, name, time, isprivateChat);
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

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
    }

    /** Another user's text. */
    public static class MessageItemForOthers extends TextItem {
        public MessageItemForOthers(String id, String name, String time, String msgtype, String message, boolean isprivateChat) {
            super(id, name, time, message, isprivateChat);
        }
    }

    /** My own text; sendName is the user a private one went to. */
    public static class MessageItemForSelf extends TextItem {
        /**
         * Only rows of my own text carry the recipient's name; rows from others have no such
         * field.
         */
        private final String sendName;

        public MessageItemForSelf(String id, String name, String time, String msgtype, String message, boolean isprivateChat, String sendName) {
            super(id, name, time, message, isprivateChat);
            this.sendName = sendName;
        }

        public String getSendName() {
            return sendName;
        }
    }

    /** A picture row. */
    static class ImageItem extends ChatItem {
        /**
         * Set once; image rows carry an address instead of message text and have no translation
         * slot.
         */
        private final String imageUrl;

        ImageItem(String id, String name, String time, boolean isprivateChat, String imageUrl) {
            super(id, name, time, isprivateChat);
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    /** Another user's picture. */
    public static class MessageItemForImages extends ImageItem {
        public MessageItemForImages(String id, String name, String time, String msgtype, boolean isprivateChat, String imageUrl) {
            super(id, name, time, isprivateChat, imageUrl);
        }
    }

    /** My own picture. */
    public static class MessageItemForImagesSelf extends ImageItem {
        public MessageItemForImagesSelf(String id, String name, String time, String msgtype, boolean isprivateChat, String imageUrl) {
            super(id, name, time, isprivateChat, imageUrl);
        }
    }

    /** Flowers a user sent to the teacher. */
    public static class MessageItemForGifts extends MessageBean {
        private final String time;
        /**
         * How many flowers this one sending carried, fixed when the row is built.
         */
        private final int num;
        private final String nickname;

        public MessageItemForGifts(String time, int num, String nickname) {
            this.time = time;
            this.num = num;
            this.nickname = nickname;
        }

        public String getTime() {
            return time;
        }

        public int getNum() {
            return num;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
