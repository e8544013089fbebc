/*
 * Shows a list of QuestionBean entries in a RecyclerView as three kinds of rows (tips, questions
 * and replies) and lets the user ask for a translation of a question or reply. getItemViewType
 * picks the row kind from the entry's class, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the row and wires its translate icon. A tap records the entry in mAsked
 * and passes Translate its index there. Translate calls onResult back with that index, which
 * stores the text on the entry and rebinds its row. The list is kept by reference, so row
 * positions follow the caller's list.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.bean.QuestionBean;
import com.daldatia.interfaces.TranslateCallback;
import com.daldatia.utils.Translate;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements TranslateCallback so that the Translate instance it creates delivers its results to
 * onResult.
 */
public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TranslateCallback {

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; TIP is also
     * the fallback for any entry that is neither a reply nor a question.
     */
    private final static int TIP = 1;

    private final static int QUESTION = 2;

    private final static int REPLY = 3;

    private Context mContext;

    private List<QuestionBean> mList;

    /**
     * Created in the constructor with this adapter as its callback, and one instance serves every
     * row.
     */
    private Translate mTranslate;

    /** The entries asked about, in the order of the requests: Translate hands back the index here. */
    private List<QuestionBean> mAsked = new ArrayList<>();

    /**
     * Later changes to the given list appear only after the caller notifies the adapter.
     */
    public QuestionAdapter(Context context, List<QuestionBean> list) {
        mContext = context;
        mList = list;
        mTranslate=new Translate();
        mTranslate.setCallback(this);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater =LayoutInflater.from(mContext);
        RecyclerView.ViewHolder holder;
        // Any view type other than TIP or QUESTION falls through to the reply layout.
        if(viewType==TIP){
            View view = inflater.inflate(R.layout.item_question_tip,parent,false);
            holder =new TipsViewHolder(view);
        }else if(viewType==QUESTION){
            View view = inflater.inflate(R.layout.item_question_1, parent, false);
            holder =new QuestionViewHolder(view);
        }else {
            View view = inflater.inflate(R.layout.item_question_reply, parent, false);
            holder =new ReplyViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The holder's class picks the branch, and the entry is cast to the matching bean type;
        // this holds because getItemViewType chose the holder from that same entry's class.
        if(holder instanceof TipsViewHolder) {
            TipsViewHolder h = (TipsViewHolder)holder;
            QuestionBean.TipsItem item = (QuestionBean.TipsItem) mList.get(position);
            h.mTvTime.setText(item.getTipsTime());
            // Builds the tip text as the ys_question_you string, then the question in double
            // quotes, then the ys_question_this string; with the question Why? the result is the
            // first string, "Why?", then the second string.
            h.mTvContent.setText(String.format("%s\"%s\"%s",
                    mContext.getString(R.string.ys_question_you),item.getQuestionContent(), mContext.getString(R.string.ys_question_this)));
        } else if(holder instanceof QuestionViewHolder) {
            QuestionViewHolder h = (QuestionViewHolder)holder;
            final QuestionBean.QuestionItem item = (QuestionBean.QuestionItem) mList.get(position);
            h.mTvNameOrTime.setText(String.format("%s · %s", item.getName(),item.getTime()));
            h.mTvContent.setText(item.getQuestionContent());
            // A true isState shows the pass string on the blue background, otherwise the To_audit
            // string on the yellow one.
            if(item.isState()){
                h.tv_statu.setText(mContext.getString(R.string.pass));
                h.tv_statu.setBackgroundResource(R.drawable.ys_question_blue_db);
            }else{
                h.tv_statu.setText(mContext.getString(R.string.To_audit));
                h.tv_statu.setBackgroundResource(R.drawable.ys_question_yellow_db);
            }
            // The translation frame shows only when the entry already holds a translation; GONE in
            // the else branch hides the frame on a recycled row that showed one before.
            if(!TextUtils.isEmpty(item.getTranslateContent())){
                h.mFrameTrans.setVisibility(View.VISIBLE);
                h.mTvTransContent.setText(item.getTranslateContent());
            }else{
                h.mFrameTrans.setVisibility(View.GONE);
            }
            // The listener captures the item from this bind and sends its place in mAsked. Once a
            // translation is stored, a tap sends no new request.
            h.mIvTrans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!TextUtils.isEmpty(item.getTranslateContent())){
                        return;
                    }
                    mAsked.add(item);
                    // The regex strips tokens made of "[em_", one digit and "]" before sending, so
                    // "Hi[em_3]" becomes "Hi", while "[em_12]" has two digits and stays; the index
                    // is the slot just added, so the first tap sends 0.
                    mTranslate.translate(mAsked.size() - 1,item.getQuestionContent().replaceAll("(\\[em_)\\d{1}(\\])",""));
                }
            });
        }else {
            ReplyViewHolder h = (ReplyViewHolder)holder;
            final QuestionBean.ReplyItem item = (QuestionBean.ReplyItem) mList.get(position);
            h.mTvReplyTime.setText(String.format("%s · %s", item.getName(),item.getTime()));
            h.mTvContent.setText(item.getReplyContent());
            // The original question is shown as the question string, a colon and the question
            // text.
            h.mTvReply1.setText(String.format("%s:%s",
                    mContext.getString(R.string.question),item.getQuestionContent()));
            if(!TextUtils.isEmpty(item.getTranslateContent())){
                h.mFrameTrans.setVisibility(View.VISIBLE);
                h.mTvTransContent.setText(item.getTranslateContent());
            }else{
                h.mFrameTrans.setVisibility(View.GONE);
            }
            // Works like the question row's listener, but sends the reply text.
            h.mIvTrans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!TextUtils.isEmpty(item.getTranslateContent())){
                        return;
                    }
                    mAsked.add(item);
                    mTranslate.translate(mAsked.size() - 1,item.getReplyContent().replaceAll("(\\[em_)\\d{1}(\\])",""));
                }
            });

        }

    }

    @Override
    public int getItemViewType(int position) {
        // ReplyItem is tested before QuestionItem, so an entry that is an instance of both gets
        // REPLY. Any other entry is treated as a tip and must be a TipsItem for the cast in
        // onBindViewHolder.
        if(mList.get(position)instanceof QuestionBean.ReplyItem){
            return REPLY;
        }else if(mList.get(position)instanceof QuestionBean.QuestionItem){
            return QUESTION;
        }else {
            return TIP;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onResult(int position, String translation) {
        // The entry asked about is found again where it stands now; one since deleted gets nothing.
        position = mList.indexOf(mAsked.get(position));
        if(position >= 0){
            QuestionBean QusBean = mList.get(position);
            // Only question and reply entries take a translation; any other entry at that index is
            // left as it was, and its row is not refreshed.
            if(QusBean instanceof QuestionBean.QuestionItem){
                (((QuestionBean.QuestionItem) mList.get(position))).setTranslateContent(translation);
                // Rebinding runs onBindViewHolder again, which shows the translation frame and
                // turns later taps on the icon into no-ops.
                notifyItemChanged(position);
            }else if(QusBean instanceof QuestionBean.ReplyItem){
                (((QuestionBean.ReplyItem) mList.get(position))).setTranslateContent(translation);
                notifyItemChanged(position);
            }
        }

    }

    /**
     * Holds the time and text views of a tip row.
     */
    class TipsViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvTime, mTvContent;

        public TipsViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvTime = itemView.findViewById(R.id.tv_question_time);
            mTvContent = itemView.findViewById(R.id.tv_question_content);
        }
    }

    class QuestionViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvNameOrTime,mTvContent,tv_statu;

        private ImageView mIvTrans;

        private FrameLayout mFrameTrans;

        private TextView mTvTransContent;

        /**
         * The translation view ids are the same as in the reply layout, so both bind branches
         * handle translation the same way.
         */
        public QuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvNameOrTime = itemView.findViewById(R.id.tv_question_name_time);
            mTvContent = itemView.findViewById(R.id.tv_question_1_content);
            mIvTrans =itemView.findViewById(R.id.ys_qus_trans);
            mFrameTrans =itemView.findViewById(R.id.ys_ques_trans);
            mTvTransContent =itemView.findViewById(R.id.ys_tv_ques_translater_content);
                    tv_statu =itemView.findViewById(R.id.tv_statu);
        }
    }

    /**
     * Unlike the question holder, it has no status label, and its third text view carries the
     * question text.
     */
    class ReplyViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvReplyTime,mTvContent,mTvReply1;

        private ImageView mIvTrans;

        private FrameLayout mFrameTrans;

        private TextView mTvTransContent;


        public ReplyViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvReplyTime = itemView.findViewById(R.id.tv_question_reply_time);
            mTvContent = itemView.findViewById(R.id.tv_question_reply_content);
            mTvReply1 = itemView.findViewById(R.id.tv_question_reply_1);
            mIvTrans =itemView.findViewById(R.id.ys_qus_trans);
            mFrameTrans =itemView.findViewById(R.id.ys_ques_trans);
            mTvTransContent =itemView.findViewById(R.id.ys_tv_ques_translater_content);
        }
    }


}
