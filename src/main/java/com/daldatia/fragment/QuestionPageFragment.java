/*
 * Shows the room's question list and a tap-to-type field for asking questions. The adapter is
 * built over LiveRoomManage.mQuestion, so callers change that list and then call
 * notifyDataSetChanged to redraw and jump to the newest entry. Tapping the field opens
 * QuestioninputPopupWindow, which hands the typed text back through setTextInput, and dismissPopup
 * closes that window.
 */
package com.daldatia.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.daldatia.R;
import com.daldatia.adapter.QuestionAdapter;
import com.daldatia.manage.LiveRoomManage;
import com.daldatia.manage.RoomSession;
import com.daldatia.popupwindow.QuestioninputPopupWindow;
import com.belbezo.fragment.BaseFragment_YS;

public class QuestionPageFragment extends BaseFragment_YS implements QuestioninputPopupWindow.QuestioninputOnClickListener {
    private EditText mEtInput;
    private View mViewQuestion;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private QuestionAdapter mAdapter;
    private QuestioninputPopupWindow questioninputPopupWindow;

    @Override
    public int setLayoutResourceID() {
        return R.layout.fragment_question_page;
    }

    @Override
    public void init(View view) {
        mRecyclerView = rootView.findViewById(R.id.question_recycler);
        mEtInput = rootView.findViewById(R.id.ed_question_input);
        mViewQuestion = rootView.findViewById(R.id.view_question);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new QuestionAdapter(getActivity(), LiveRoomManage.mQuestion);
        mRecyclerView.setAdapter(mAdapter);
        questioninputPopupWindow = new QuestioninputPopupWindow(getActivity());
        questioninputPopupWindow.setChatinputOnClickListener(this);
        // Without focus the field never raises its own keyboard, so a tap reaches only the click
        // listener that opens the popup.
        mEtInput.setFocusable(false);
        mEtInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (questioninputPopupWindow != null) {
                    questioninputPopupWindow.showChatPop(mEtInput, 1);
                }
            }
        });
        // Applies the class-begun state at creation too, so the hint view is hidden whether
        // updateViewState runs before or after init.
        if (RoomSession.isClassBegin) updateViewState();

    }

    @Override
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            // Integer.MIN_VALUE is the value LinearLayoutManager treats as no requested offset, so
            // the last item is scrolled just into view; with 12 items this targets position 11.
            mLayoutManager.scrollToPositionWithOffset(mAdapter.getItemCount() - 1, Integer.MIN_VALUE);
        }
    }


    @Override
    public void setTextInput(Editable editable) {
        if (mEtInput != null) {
            mEtInput.setText(editable);
        }
    }

    public void dismissPopup() {
        if (questioninputPopupWindow != null && questioninputPopupWindow.isShow()) {
            // The keyboard is hidden before the window is dismissed so it does not stay up
            // afterwards.
            questioninputPopupWindow.hideKeyBoard();
            questioninputPopupWindow.dismiss();
        }
    }

    public void updateViewState() {
        if (mViewQuestion != null && mViewQuestion.getVisibility() == View.VISIBLE) {
            mViewQuestion.setVisibility(View.GONE);
        }
    }

}
