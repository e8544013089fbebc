package com.daldatia.bean;

/**
 * An entry of the live class's question list (LiveRoomManage.mQuestion): a question, a reply to one, or a tip. Every
 * entry carries the id of the question it belongs to and that question's text.
 */
public abstract class QuestionBean {
    private final String chatid;
    private final String questionContent;
    private String translateContent;

    QuestionBean(String chatid, String questionContent) {
        this.chatid = chatid;
        this.questionContent = questionContent;
    }

    public String getChatid() {
        return chatid;
    }

    public String getQuestionContent() {
        return questionContent;
    }

    public String getTranslateContent() {
        return translateContent;
    }

    public void setTranslateContent(String translateContent) {
        this.translateContent = translateContent;
    }

    /** A question, by name at time; state is true once the teacher has passed it. */
    public static class QuestionItem extends QuestionBean {
        private final String name;
        private final String time;
        private boolean state;

        public QuestionItem(String chatid, String content, String name, String time, boolean state) {
            super(chatid, content);
            this.name = name;
            this.time = time;
            this.state = state;
        }

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }

        public boolean isState() {
            return state;
        }

        public void setState(boolean state) {
            this.state = state;
        }
    }

    /** A reply by name at time to the question chatid. */
    public static class ReplyItem extends QuestionBean {
        private final String name;
        private final String replyContent;
        private final String time;

        public ReplyItem(String chatid, String questionContent, String name, String replyContent, String time) {
            super(chatid, questionContent);
            this.name = name;
            this.replyContent = replyContent;
            this.time = time;
        }

        public String getName() {
            return name;
        }

        public String getReplyContent() {
            return replyContent;
        }

        public String getTime() {
            return time;
        }
    }

    /** A tip about the question chatid at tipsTime. */
    public static class TipsItem extends QuestionBean {
        private final String tipsTime;

        public TipsItem(String chatid, String questionContent, String tipsTime) {
            super(chatid, questionContent);
            this.tipsTime = tipsTime;
        }

        public String getTipsTime() {
            return tipsTime;
        }
    }
}
