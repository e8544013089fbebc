/*
 * Turns remote room publications, chosen by name, into entries in two static lists (room notices
 * and question/answer items) and adds gift messages to RoomSession.messages. onRemotePub picks a
 * branch by the publication name and parses the payload through Tools.getJsonObject. Any payload
 * that does not yield a JSON object is dropped. Both lists are static, so every caller shares the
 * same contents, and entries remain until reset clears them.
 */
package com.daldatia.manage;

import android.text.TextUtils;

import com.daldatia.bean.ListRoomItemBean;
import com.daldatia.bean.MessageBean;
import com.daldatia.bean.QuestionBean;
import com.daldatia.utils.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

//保存互动消息的队列
public class LiveRoomManage {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LiveRoomManage instance = null;

    public static LiveRoomManage getInstance() {
        if (instance == null) {
            synchronized (LiveRoomManage.class) {
                if (instance == null) {
                    instance = new LiveRoomManage();

                }
            }
        }
        return instance;
    }

    /**
     * 存放直播间公告的列表
     */
    public static List<ListRoomItemBean> mRoomNotice = new ArrayList<>();

    /**
     * Holds both asked questions and replies, matched to each other through their chat id.
     */
    public static List<QuestionBean> mQuestion = new ArrayList<>();

    public void onRemotePub(String name, long pts, Object data) {

        // Notice and board messages differ only in the type tag they store; both keep the text and
        // the pts formatted as HH:mm.
        if (name.equals("LiveNoticeInform"))//通知
        {
            JSONObject obj = Tools.getJsonObject(data);
            if (obj != null) {
                String text = obj.optString("text");
                mRoomNotice.add(new ListRoomItemBean.NoticeItemBean("LiveNoticeInform", text, Tools.getCurrentTimeHHmm(pts)));
            }
        } else if (name.equals("LiveNoticeBoard"))//公告
        {
            JSONObject obj = Tools.getJsonObject(data);
            if (obj != null) {
                String text = obj.optString("text");
                mRoomNotice.add(new ListRoomItemBean.NoticeItemBean("LiveNoticeBoard", text, Tools.getCurrentTimeHHmm(pts)));
            }
        } else if (name.equals("LiveQuestions"))//问题
        {
            JSONObject obj = Tools.getJsonObject(data);
            if (obj != null) {
                // A delete message carries only the id. Other question messages are either
                // approvals or replies.
                if (obj.has("delQuestionMsgId")) {
                    //删除提问信息
                    String chatid = obj.optString("delQuestionMsgId");
                    // Every entry with a matching id is removed, replies as well as the question,
                    // so the loop goes through the iterator and does not stop at the first match.
                    if (!TextUtils.isEmpty(chatid) && mQuestion.size() > 0) {
                        Iterator<QuestionBean> it = mQuestion.iterator();
                        while (it.hasNext()) {
                            QuestionBean b = it.next();
                            if (b.getChatid().equals(chatid)) {
                                it.remove();
                            }
                        }
                    }
                } else {
                    boolean isReply;
                    // A message that has the hasPassed key, even with the value false, counts as a
                    // question; one without it counts as a reply.
                    if (obj.has("hasPassed")) {
                        //没有hasPassed字段的消息是应答
                        isReply = false;
                    } else {
                        isReply = true;
                    }
                    // optBoolean returns false when the key is absent, so replies always read
                    // false here.
                    boolean hasPassed = obj.optBoolean("hasPassed");
                    String chatid = obj.optString("id");
                    String toUserNickname = obj.optString("toUserNickname");
                    JSONObject sender = obj.optJSONObject("sender");
                    String sendname = "";
                    if (sender != null) {
                        sendname = sender.optString("nickname");
                    }
                    String time = Tools.getCurrentTimeHHmm(pts);
                    String content = obj.optString("msg");
                    if (isReply) {
                        // The question text sent with the reply is only a fallback. An earlier
                        // list entry with the same id replaces it, so a reply to a stored question
                        // (id "q1") shows that stored text.
                        String question = obj.optString("selectUserQuestion");
                        for (QuestionBean b : mQuestion) {
                            if (b.getChatid().equals(chatid)) {
                                question = b.getQuestionContent();
                                break;
                            }
                        }
                        // A reply whose question can't be found, either in the list or in the
                        // payload, is not shown.
                        if (!TextUtils.isEmpty(question)) {
                            mQuestion.add(new QuestionBean.ReplyItem(
                                    chatid, question, sendname, content, time));
                        }
                    } else {
                        // Questions that are not passed are ignored, so only approved questions
                        // ever reach the list.
                        if (hasPassed) {
                            boolean exist = false;
                            // A repeated approval for an id already in the list only marks the
                            // existing item as passed, so there are no duplicates.
                            for (QuestionBean b : mQuestion) {
                                if ((b instanceof QuestionBean.QuestionItem)) {
                                    if (b.getChatid().equals(chatid)) {
                                        exist = true;
                                        ((QuestionBean.QuestionItem) b).setState(true);
                                    }
                                }
                            }
                            if (!exist) {
                                // The author shown is the sender for questions to the whole room;
                                // otherwise it is toUserNickname.
                                if (TextUtils.isEmpty(toUserNickname))//向整个房间提问
                                {
                                    mQuestion.add(new QuestionBean.QuestionItem(chatid, content, sendname, time, true));
                                } else {
                                    mQuestion.add(new QuestionBean.QuestionItem(chatid, content, toUserNickname, time, true));
                                }
                            }
                        }
                    }
                }
            }
        } else if (name.equals("LiveGivigGifts")) {
            JSONObject obj = Tools.getJsonObject(data);
            if (obj != null) {
                String time = Tools.getCurrentTimeHHmm(pts);
                String nickname = obj.optString("nickname");
                // num arrives as a string and is parsed to an int before the gift message is
                // built.
                int numbers = Integer.parseInt(obj.optString("num"));
                RoomSession.messages.add(new MessageBean.MessageItemForGifts(time, numbers, nickname));
            }
        }

    }

    /**
     * 重置房间，清空公告、提问列表
     */
    public void reset() {
        // Clears both shared lists in place, so references held elsewhere see them empty.
        if (mRoomNotice.size() > 0) {
            mRoomNotice.clear();
        }
        if (mQuestion != null) {
            mQuestion.clear();
        }
    }

}
