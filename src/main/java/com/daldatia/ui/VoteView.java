/*
 * Builds a vote card from the JSON given to setDatas. In vote mode each option becomes a check
 * box, and the boxes untick one another unless isMulti is set. The commit button turns the ticked
 * boxes into one room message through commit. In result mode each option becomes a line with its
 * count. setDatas only records the root frame; close removes the view from that frame and clears
 * isShow, which callers read through isShow().
 */
package com.daldatia.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldatia.R;
import com.quavero.room.RoomUser;
import com.quavero.room.YSRoomInterface;
import com.belbezo.bean.Msg_ToID_Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vote over the live class screen. VoteStart data {voteId, subject, isMulti, options:[text...]} shows the options to
 * tick and a Vote button, which sends "VoteCommit" to the teachers with the ticked options counted by the room
 * server (ext type "count", actions {index: 1}, tied to voteId); PublicVoteResult data {voteId, subject, options,
 * values:{index: count}} shows the counts.
 */
public class VoteView extends FrameLayout {
    private final LinearLayout mCard;
    private FrameLayout mRoot;
    private boolean isShow;

    public VoteView(Context context) {
        super(context);
        // The translucent dim covers the screen, and because the view is clickable it takes
        // touches that would otherwise reach the class screen underneath.
        setBackgroundColor(0x99000000);
        setClickable(true);
        mCard = new LinearLayout(context);
        mCard.setOrientation(LinearLayout.VERTICAL);
        mCard.setBackgroundColor(Color.WHITE);
        int padding = getResources().getDimensionPixelSize(R.dimen.dp_10);
        mCard.setPadding(padding, padding, padding, padding);
        addView(mCard, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setDatas(FrameLayout root, String json, boolean isVoteResult) {
        mRoot = root;
        isShow = true;
        // Clearing the card makes a second setDatas call replace the earlier vote instead of
        // adding to it.
        mCard.removeAllViews();
        JSONObject vote = new JSONObject();
        // If the text can't be parsed, the empty object stays in place: the card then shows only
        // the title, with an empty subject, and the buttons, and voteId is "".
        try {
            vote = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String voteId = vote.optString("voteId");
        final boolean isMulti = vote.optBoolean("isMulti");
        JSONArray options = vote.optJSONArray("options");
        JSONObject values = vote.optJSONObject("values");
        TextView subject = text(getContext().getString(isVoteResult ? R.string.ys_vote_result : R.string.ys_vote) + ": " + vote.optString("subject"));
        subject.setTextSize(16);
        mCard.addView(subject);

        final List<CheckBox> boxes = new ArrayList<>();
        // A missing options array adds no rows, and the loop stops at the array's length.
        for (int i = 0; options != null && i < options.length(); i++) {
            if (isVoteResult) {
                // A count is read by the option's index as a string key. A missing key, or no
                // values object at all, shows 0; for example values {"1":3} gives option 0 a count
                // of 0 and option 1 a count of 3.
                mCard.addView(text(options.optString(i) + "  " + (values == null ? 0 : values.optInt(String.valueOf(i)))));
                continue;
            }
            final CheckBox box = new CheckBox(getContext());
            box.setText(options.optString(i));
            box.setTextColor(Color.DKGRAY);
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // Unticking the other boxes calls this listener again with checked false, and
                    // that call does nothing, so the loop does not recurse.
                    if (checked && !isMulti) {
                        for (CheckBox other : boxes) {
                            if (other != box) other.setChecked(false);
                        }
                    }
                }
            });
            // The box's position in this list is the index that commit sends, so boxes must be
            // added in the options' order.
            boxes.add(box);
            mCard.addView(box);
        }

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        if (!isVoteResult) {
            Button commit = button(R.string.ys_vote_commit);
            commit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card stays open when nothing is ticked, because commit then returns
                    // false without sending anything.
                    if (commit(voteId, boxes)) close();
                }
            });
            buttons.addView(commit);
        }
        Button close = button(R.string.ys_vote_close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        buttons.addView(close);
        mCard.addView(buttons);
    }

    /** Sends the ticked options; false when none is ticked. */
    private boolean commit(String voteId, List<CheckBox> boxes) {
        // Each ticked index counts as 1. For example, ticking options 0 and 2 gives actions
        // {"0":1,"2":1} and options [0,2].
        HashMap<String, Object> actions = new HashMap<>();
        JSONArray ticked = new JSONArray();
        for (int i = 0; i < boxes.size(); i++) {
            if (boxes.get(i).isChecked()) {
                actions.put(String.valueOf(i), 1);
                ticked.put(i);
            }
        }
        if (ticked.length() == 0) {
            return false;
        }
        // The own peer id goes into the message id "VoteCommit_<peerId>" and is also passed as a
        // later argument; voteId goes both into the data and into the call.
        RoomUser me = YSRoomInterface.getInstance().getMySelf();
        HashMap<String, Object> ext = new HashMap<>();
        ext.put("type", "count");
        ext.put("actions", new JSONObject(actions));
        JSONObject data = new JSONObject();
        try {
            data.put("voteId", voteId).put("options", ticked);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        YSRoomInterface.getInstance().pubMsg("VoteCommit", "VoteCommit_" + me.peerId, Msg_ToID_Type.__allSuperUsers.name(),
                data.toString(), false, voteId, me.peerId, ext);
        return true;
    }

    private void close() {
        // Cleared even when no root was recorded, so isShow() reports false after any close.
        isShow = false;
        if (mRoot != null) {
            mRoot.removeView(this);
        }
    }

    public boolean isShow() {
        return isShow;
    }

    private TextView text(String s) {
        TextView view = new TextView(getContext());
        view.setText(s);
        view.setTextColor(Color.DKGRAY);
        return view;
    }

    private Button button(int text) {
        Button button = new Button(getContext());
        button.setText(text);
        return button;
    }
}
