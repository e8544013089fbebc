package com.daldatia.bean;

/**
 * One student's answer in the answer tool's details: who, how long after the start ("mm:ss") and
 * the options chosen ("A,C").
 */
public class AnswerDetailsBean {

    private String userId;
    private String nickname;
    private String time;
    private String answer;

    public AnswerDetailsBean() {
    }

    public AnswerDetailsBean(String userId, String nickname, String time, String answer) {
        this.userId = userId;
        this.nickname = nickname;
        this.time = time;
        this.answer = answer;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
