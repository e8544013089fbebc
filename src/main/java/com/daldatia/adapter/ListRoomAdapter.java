/*
 * Renders classroom notices, each with a type icon, a time, the notice text and an optional
 * translation panel. Tapping translate either reveals a translation that is already cached on the
 * item or hands the text to Translate together with the row position. Translate reports back
 * through onResult, which stores the text on the item, marks it displayed and rebinds that row.
 * Because every bound item is cast to NoticeItemBean, the list may hold only notice items.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.bean.ListRoomItemBean;
import com.daldatia.interfaces.TranslateCallback;
import com.daldatia.utils.Translate;

import java.util.List;

public class ListRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TranslateCallback {
    private Context mContext;
    private List<ListRoomItemBean> mList;

    /**
     * The adapter registers itself as the translation callback, so onResult is invoked with the
     * position that was passed to translate.
     */
    private Translate mTranslate = new Translate();
    public ListRoomAdapter(Context context, List<ListRoomItemBean> list){
        mTranslate.setCallback(this);
        mContext = context;
        mList = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_classroom_notice,parent,false);
        return new NoticeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final NoticeViewHolder noticeHolder = (NoticeViewHolder) holder;
        final ListRoomItemBean.NoticeItemBean itemBean = (ListRoomItemBean.NoticeItemBean) mList.get(position);
        // Any type other than these two leaves the icon untouched, so a recycled row keeps
        // whatever image it had before.
        if("LiveNoticeBoard".equals(itemBean.getType())){
            noticeHolder.mIvnotion.setImageResource(R.mipmap.ys_notice);
        }else if("LiveNoticeInform".equals(itemBean.getType())){
            noticeHolder.mIvnotion.setImageResource(R.mipmap.ys_class_notion);
        }
        noticeHolder.mNoticeTime.setText(itemBean.getTime());
        noticeHolder.mTvContent.setText(itemBean.getContent());
        // The panel needs both the display flag and a non-empty translation. Setting the flag
        // without text still shows nothing.
        if(itemBean.isDisplay() && !TextUtils.isEmpty(itemBean.getTranslateContent())){
            noticeHolder.mLltrans.setVisibility(View.VISIBLE);
            noticeHolder.mTvTransContent.setVisibility(View.VISIBLE);
            noticeHolder.mTvTransContent.setText(itemBean.getTranslateContent());
        }else{//隐藏翻译
            noticeHolder.mLltrans.setVisibility(View.GONE);
            noticeHolder.mTvTransContent.setVisibility(View.GONE);
        }
        noticeHolder.mIvTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cached translation is shown again without a new request.
                if(!TextUtils.isEmpty(itemBean.getTranslateContent())){
                    itemBean.setDisplay(true);
                    notifyItemChanged(position);
                }else{
                    // Emoticon tags made of "[em_", one digit and "]" are stripped before
                    // translating. For example, "Hello[em_3] all" is sent as "Hello all".
                    mTranslate.translate(position,itemBean.getContent().replaceAll("(\\[em_)\\d{1}(\\])","") );
                }
            }
        });
        noticeHolder.mIvCloseTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag makes the next bind hide both the panel and the text. Only the
                // panel is hidden right away.
                itemBean.setDisplay(false);
                noticeHolder.mLltrans.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onResult(int position, String result) {
        // The size check skips results for positions that no longer exist after the list has
        // shrunk. Non-notice items are ignored.
        if (mList.size()> position ){
            ListRoomItemBean item = mList.get(position);
            if(item instanceof ListRoomItemBean.NoticeItemBean){
                ListRoomItemBean.NoticeItemBean bean = (ListRoomItemBean.NoticeItemBean) item;
                bean.setTranslateContent(result);
                bean.setDisplay(true);
                notifyItemChanged(position);
            }
        }
    }

    class NoticeViewHolder extends RecyclerView.ViewHolder {

        public ImageView mIvTrans;//翻译图片
        private ImageView mIvCloseTrans;
        public LinearLayout mLlNotion ;

        private TextView mTvTransContent;//翻译内容
        public TextView mNoticeTime;
        public TextView mTvContent;
        private LinearLayout mLltrans;
        private ImageView mIvnotion;

        public NoticeViewHolder(@NonNull View itemView) {
            super(itemView);

            mLltrans = itemView.findViewById(R.id.ys_class_notion_trans);//通知翻译
            mIvTrans = itemView.findViewById(R.id.notice_translate);//用于翻译
            mTvContent = itemView.findViewById(R.id.notice_content);
            mLlNotion = itemView.findViewById(R.id.ys_class_notion);
            mTvTransContent = itemView.findViewById(R.id.ys_tv_class_translater_content);
            mIvCloseTrans = itemView.findViewById(R.id.ys_tv_class_translater_close);
            mIvnotion = itemView.findViewById(R.id.notice_icon);
            mNoticeTime = itemView.findViewById(R.id.tv_notice_time);
        }
    }
}
