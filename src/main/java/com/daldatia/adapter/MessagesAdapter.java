/*
 * Shows a chat list whose rows are MessageBean subclasses: getItemViewType maps each item's
 * runtime class to a view type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it in. Text rows turn one-digit emoticon tokens into images through
 * getFace. Their translate icon records the message in mAsked and calls Translate.translate with
 * its index there. Translate reports back through onResult, which stores the text on the bean,
 * marks it displayed and rebinds that row. Image rows load through Glide with a listener that
 * switches the image's tap between retrying a failed load and reporting the URL.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.daldatia.R;
import com.daldatia.bean.MessageBean;
import com.daldatia.interfaces.TranslateCallback;
import com.daldatia.utils.Translate;
import com.daldatia.view.HttpTextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements TranslateCallback so that the constructor can register this adapter as the receiver
 * of mTranslate's results in onResult.
 */
public class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TranslateCallback {
    /**
     * Each element's runtime class decides its row layout, and onResult edits elements in place;
     * must not be null, since getItemCount reads its size.
     */
    private List<MessageBean> mList;
    private Context mContext;
    /**
     * One translator per adapter; since the constructor hands it this adapter as callback, each
     * request made from a row comes back to onResult.
     */
    private Translate mTranslate = new Translate();
    /** The messages asked about, in the order of the requests: Translate hands back the index here. */
    private List<MessageBean> mAsked = new ArrayList<>();
    /**
     * Fixed at construction. When true, text rows show the translate icon and titles use a plain
     * space between name and time. When false, the click listener is attached to the titles of
     * other users' text rows and of image rows.
     */
    private boolean isTranslate;

    public MessagesAdapter(Context context, List<MessageBean> mList, boolean isTranslate) {
        // Registered before any row can be bound, so no translate tap can run before a callback is
        // in place.
        mTranslate.setCallback(this);
        this.mContext = context;
        this.mList = mList;
        this.isTranslate = isTranslate;
    }

    /**
     * Swaps the reference and redraws every row. Messages asked about earlier stay in mAsked; if
     * they are not in the new list, onResult's indexOf gives -1 and their result is dropped.
     */
    public void setList(List<MessageBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * View types returned by getItemViewType and mapped back in onCreateViewHolder. GIFT is the
     * fallback in both, so any item of another class gets the gift layout and is cast to
     * MessageItemForGifts when bound.
     */
    private final static int TIP = 1;
    private final static int OTHER = 2;
    private final static int SELF = 3;
    private final static int GIFT = 4;
    private final static int IMAGE = 5;
    private final static int IMAGESelf = 6;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        RecyclerView.ViewHolder holder;
        View view;
        // attachToRoot is false in every branch because RecyclerView attaches the row itself; the
        // parent is passed only so the layout params resolve.
        if (viewType == TIP) {
            view = inflater.inflate(R.layout.item_message_for_tip, parent, false);
            holder = new TipsViewHolder(view);
        } else if (viewType == OTHER) {
            view = inflater.inflate(R.layout.item_message_for_other, parent, false);
            holder = new OtherViewHolder(view);
        } else if (viewType == SELF) {
            view = inflater.inflate(R.layout.item_message_for_self, parent, false);
            holder = new SelfViewHolder(view);
        } else if (viewType == IMAGE) {
            view = inflater.inflate(R.layout.item_message_for_image, parent, false);
            holder = new ImageViewHolder(view);
        } else if (viewType == IMAGESelf) {
            view = inflater.inflate(R.layout.item_message_for_image_self, parent, false);
            holder = new ImageViewSelfHolder(view);
        } else {
            view = inflater.inflate(R.layout.item_message_for_gift, parent, false);
            holder = new GiftViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatches on the holder's class, not the view type. The casts below hold because
        // getItemViewType and onCreateViewHolder pair each item class with exactly one holder
        // class.
        if (viewHolder instanceof TipsViewHolder) {
            TipsViewHolder holder = (TipsViewHolder) viewHolder;
            final MessageBean.MessageItemForTips messageTip = (MessageBean.MessageItemForTips) mList.get(position);
            // A spoken tip shows time and text. Otherwise it is an entry or exit notice: time
            // "10:02" and name "user1" give " 10:02 user1" followed by the message_in or
            // message_out string, chosen by isOut.
            if (messageTip.isChatSpeak()) {
                holder.mTvTips.setText(" " + messageTip.getTime() + " " + messageTip.getMsg());
            } else {
                if (!messageTip.isOut()) {
                    holder.mTvTips.setText(" " + messageTip.getTime() + " " +
                            messageTip.getTipsName() + mContext.getString(R.string.message_in));
                } else {
                    holder.mTvTips.setText(" " + messageTip.getTime() + " " +
                            messageTip.getTipsName() + mContext.getString(R.string.message_out));
                }
            }

        } else if (viewHolder instanceof OtherViewHolder) {
            OtherViewHolder holder = (OtherViewHolder) viewHolder;
            final MessageBean.MessageItemForOthers others = (MessageBean.MessageItemForOthers) mList.get(position);

            // Built as HTML so that only the quoted name takes the font color; Html.fromHtml turns
            // the font tag into a color span.
            if (others.isIsprivateChat()) {
                String title = "<font color='#5A8CDC'>\"" + others.getName() + "\"</font>" + mContext.getString(R.string.ys_tell_me) + " · " + others.getTime();
                holder.mTvTitle.setText(Html.fromHtml(title));
            } else if (isTranslate) {
                holder.mIvTranslate.setVisibility(View.VISIBLE);
                holder.mTvTitle.setText(others.getName() + " " + others.getTime());
            } else {
                holder.mTvTitle.setText(others.getName() + " · " + others.getTime());
            }
            // A null or empty message blanks the view. Otherwise the emoticon spans from getFace
            // are passed to HttpTextView.setUrlText.
            if (!TextUtils.isEmpty(others.getMessage())) {
                holder.mTvContent.setUrlText(getFace(others.getMessage()));
            } else {
                holder.mTvContent.setText("");
            }
            // isDisplay and the translated text are both set by onResult. A recycled holder may
            // still show an earlier row's panel and icon, so the else branch hides the panel and
            // restores the default icon.
            if (others.isDisplay()) {
                if (others.getTranslateContent() != null) {
                    holder.mTvTranslate.setText(others.getTranslateContent());
                    holder.mTranslatelayout.setVisibility(View.VISIBLE);
                    holder.mIvTranslate.setImageResource(R.mipmap.ys_chat_translate_disable);
                }
            } else {
                holder.mTranslatelayout.setVisibility(View.GONE);
                holder.mIvTranslate.setImageResource(R.mipmap.ys_chat_translate_default);
            }
            // Each bind sets a new listener, so the click reports the bean bound now, not the one
            // a recycled holder showed before.
            if (!isTranslate) {
                holder.mTvTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnChatUserClickListener != null) {
                            mOnChatUserClickListener.onChatUserClick(others.getId(), others.getName());
                        }
                    }
                });
            }
            // Once a translation is shown, taps are ignored, so the same message is not sent
            // again.
            holder.mIvTranslate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (others.isDisplay()) {
                        return;
                    }
                    // Emoticon tokens are removed before translating: "hi[em_3]" is sent as "hi".
                    // Only one-digit tokens match, so "[em_12]" is sent as typed. The message's
                    // place in mAsked is sent, and onResult uses it to find the row again.
                    mAsked.add(others);
                    mTranslate.translate(mAsked.size() - 1, others.getMessage().replaceAll("(\\[em_)\\d{1}(\\])", ""));
                }
            });

        } else if (viewHolder instanceof SelfViewHolder) {
            SelfViewHolder holder = (SelfViewHolder) viewHolder;
            final MessageBean.MessageItemForSelf self = (MessageBean.MessageItemForSelf) mList.get(position);
            // In a private chat, the title puts the time first, then the ys_msg_I_tell string, the
            // quoted sendName and the ys_msg_say string.
            if (self.isIsprivateChat()) {
                holder.mTvTitle.setText(self.getTime() + " · " + mContext.getString(R.string.ys_msg_I_tell) + "\"" + self.getSendName() + "\"" + mContext.getString(R.string.ys_msg_say));
            } else if (isTranslate) {
                holder.mIvTranslate.setVisibility(View.VISIBLE);
                holder.mTvTitle.setText(self.getName() + " " + self.getTime());
            } else {
                // Unlike other users' rows, the time comes before the name here.
                holder.mTvTitle.setText(self.getTime() + " · " + self.getName());
            }
            if (!TextUtils.isEmpty(self.getMessage())) {
                holder.mTvContent.setUrlText(getFace(self.getMessage()));
            } else {
                holder.mTvContent.setText("");
            }
            // Same show-or-reset logic as for other users' text rows, driven by the flags that
            // onResult sets.
            if (self.isDisplay()) {
                if (self.getTranslateContent() != null) {
                    holder.mTvTranslate.setText(self.getTranslateContent());
                    holder.mTranslatelayout.setVisibility(View.VISIBLE);
                    holder.mIvTranslate.setImageResource(R.mipmap.ys_chat_translate_disable);
                }
            } else {
                holder.mTranslatelayout.setVisibility(View.GONE);
                holder.mIvTranslate.setImageResource(R.mipmap.ys_chat_translate_default);
            }
            holder.mIvTranslate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (self.isDisplay()) {
                        return;
                    }
                    // Same stripping as for other users' messages. The result comes back through
                    // onResult with the message's place in mAsked.
                    mAsked.add(self);
                    mTranslate.translate(mAsked.size() - 1, self.getMessage().replaceAll("(\\[em_)\\d{1}(\\])", ""));
                }
            });

        } else if (viewHolder instanceof ImageViewHolder) {
            // Declared final because the Glide listener below uses the holder after binding
            // returns, when the load completes.
            final ImageViewHolder holder = (ImageViewHolder) viewHolder;
            final MessageBean.MessageItemForImages others = (MessageBean.MessageItemForImages) mList.get(position);
            if (others.isIsprivateChat()) {
                // Each branch sets the title color, because a recycled holder may still carry the
                // private-chat color from an earlier row.
                holder.mTvtitle.setTextColor(Color.parseColor("#40B76B"));
                holder.mTvtitle.setText("\"" + others.getName() + "\"" + mContext.getString(R.string.ys_tell_me) + " · " + others.getTime());
            } else if (isTranslate) {
                holder.mTvtitle.setTextColor(mContext.getResources().getColor(R.color.ys_chat_item_color));
                holder.mTvtitle.setText(others.getName() + " " + others.getTime());
            } else {
                holder.mTvtitle.setTextColor(mContext.getResources().getColor(R.color.ys_chat_item_color));
                holder.mTvtitle.setText(others.getName() + " · " + others.getTime());
            }
            if (!isTranslate) {
                holder.mTvtitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnChatUserClickListener != null) {
                            mOnChatUserClickListener.onChatUserClick(others.getId(), others.getName());
                        }
                    }
                });
            }
            // A load starts only for a non-empty URL.
            if (!TextUtils.isEmpty(others.getImageUrl())) {
                // The placeholder shows while loading and the error image after a failure. The
                // same options are reused for a retry.
                final RequestOptions options = new RequestOptions().placeholder(R.mipmap.ys_chat_loading).error(R.mipmap.ys_chat_reload);
                // The load label stays visible until onResourceReady hides it.
                holder.mTvLoad.setVisibility(View.VISIBLE);
                // Decides what tapping the image does. After a failure the label shows the reload
                // string and a tap retries; after success the label hides and a tap reports the
                // URL. Returning false in both cases still lets Glide place the error image or the
                // bitmap into the target.
                final RequestListener<Bitmap> requestListener = new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        holder.mTvLoad.setText(mContext.getString(R.string.ys_msg_reload));
                        holder.mIvImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reloads the failed model into the same target, this time without
                                // the listener. notifyDataSetChanged then rebinds every row, and
                                // rebinding this row starts a new load with the listener attached
                                // again.
                                Glide.with(mContext).asBitmap().load(model).apply(options).into(target);
                                notifyDataSetChanged();
                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        holder.mTvLoad.setVisibility(View.GONE);
                        holder.mIvImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnChatListImageClickListener != null) {
                                    mOnChatListImageClickListener.onChatListImageClick(others.getImageUrl());
                                }
                            }
                        });
                        return false;
                    }
                };
                // asBitmap matches the Bitmap-typed listener. Loading into the ImageView lets
                // Glide drop a request left on a recycled view.
                Glide.with(mContext).asBitmap().load(others.getImageUrl()).apply(options).listener(requestListener).into(holder.mIvImage);
            }


        } else if (viewHolder instanceof ImageViewSelfHolder) {
            // Same flow as other users' image rows; it differs only in the data class and in the
            // title color in translate mode.
            final ImageViewSelfHolder holder = (ImageViewSelfHolder) viewHolder;
            final MessageBean.MessageItemForImagesSelf self = (MessageBean.MessageItemForImagesSelf) mList.get(position);
            if (self.isIsprivateChat()) {
                holder.mTvtitle.setTextColor(Color.parseColor("#40B76B"));
                holder.mTvtitle.setText("\"" + self.getName() + "\"" + mContext.getString(R.string.ys_tell_me) + " · " + self.getTime());
            } else if (isTranslate) {
                // In translate mode this row type uses items_bg for its title color, not
                // ys_chat_item_color.
                holder.mTvtitle.setTextColor(mContext.getResources().getColor(R.color.items_bg));
                holder.mTvtitle.setText(self.getName() + " " + self.getTime());
            } else {
                holder.mTvtitle.setTextColor(mContext.getResources().getColor(R.color.ys_chat_item_color));
                holder.mTvtitle.setText(self.getName() + " · " + self.getTime());
            }
            if (!isTranslate) {
                holder.mTvtitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnChatUserClickListener != null) {
                            mOnChatUserClickListener.onChatUserClick(self.getId(), self.getName());
                        }
                    }
                });
            }
            if (!TextUtils.isEmpty(self.getImageUrl())) {
                final RequestOptions options = new RequestOptions().placeholder(R.mipmap.ys_chat_loading).error(R.mipmap.ys_chat_reload);
                holder.mTvLoad.setVisibility(View.VISIBLE);
                final RequestListener<Bitmap> requestListener = new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        holder.mTvLoad.setText(mContext.getString(R.string.ys_msg_reload));
                        holder.mIvImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Glide.with(mContext).asBitmap().load(model).apply(options).into(target);
                                notifyDataSetChanged();
                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        holder.mTvLoad.setVisibility(View.GONE);
                        holder.mIvImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnChatListImageClickListener != null) {
                                    mOnChatListImageClickListener.onChatListImageClick(self.getImageUrl());
                                }
                            }
                        });
                        return false;
                    }
                };
                Glide.with(mContext).asBitmap().load(self.getImageUrl()).apply(options).listener(requestListener).into(holder.mIvImage);
            }
        } else {
            // Also reached by any holder not matched above, which by onCreateViewHolder is a
            // GiftViewHolder.
            GiftViewHolder holder = (GiftViewHolder) viewHolder;
            final MessageBean.MessageItemForGifts gifts = (MessageBean.MessageItemForGifts) mList.get(position);
            // Time, two spaces, nickname, then the ys_msg_send_to_lecturer string.
            holder.mTvTips.setText(gifts.getTime() + "  " + gifts.getNickname() + mContext.getString(R.string.ys_msg_send_to_lecturer));
            // A count of 3 shows as "x3".
            holder.mTvNum.setText("x" + gifts.getNum());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Tested in order and the first match wins; an item matching none of the five classes
        // becomes GIFT.
        if (mList.get(position) instanceof MessageBean.MessageItemForTips) {
            return TIP;
        } else if (mList.get(position) instanceof MessageBean.MessageItemForOthers) {
            return OTHER;
        } else if (mList.get(position) instanceof MessageBean.MessageItemForSelf) {
            return SELF;
        } else if (mList.get(position) instanceof MessageBean.MessageItemForImages) {
            return IMAGE;
        } else if (mList.get(position) instanceof MessageBean.MessageItemForImagesSelf) {
            return IMAGESelf;
        } else {
            return GIFT;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onResult(int positon, String info) {
        // The message asked about is found again where it stands now; one no longer in the list is
        // dropped. Only text rows from others or self accept a translation.
        positon = mList.indexOf(mAsked.get(positon));
        if (positon >= 0) {
            if (mList.get(positon) instanceof MessageBean.MessageItemForOthers) {
                MessageBean.MessageItemForOthers others = (MessageBean.MessageItemForOthers) mList.get(positon);
                others.setTranslateContent(info);
                others.setDisplay(true);
                // Rebinds only this row, which then takes the isDisplay branch and shows the panel
                // with the translated text.
                notifyItemChanged(positon);
            } else if (mList.get(positon) instanceof MessageBean.MessageItemForSelf) {
                MessageBean.MessageItemForSelf self = (MessageBean.MessageItemForSelf) mList.get(positon);
                self.setTranslateContent(info);
                self.setDisplay(true);
                notifyItemChanged(positon);
            }

        }
    }

    /**
     * Holds the single text view used by tip rows.
     */
    class TipsViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvTips;

        public TipsViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvTips = itemView.findViewById(R.id.tv_msg_tips);
        }
    }


    /**
     * Finds the gift row's views once at creation, so each bind reuses them without searching the
     * view tree.
     */
    class GiftViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvTips;
        private TextView mTvNum;
        private ImageView mIvFlower;

        public GiftViewHolder(@NonNull View itemView) {
            super(itemView);

            mTvTips = itemView.findViewById(R.id.tv_msg_gift_tip);
            mTvNum = itemView.findViewById(R.id.tv_msg_gift_num);
            mIvFlower = itemView.findViewById(R.id.iv_msg_gift_flower);
        }
    }


    /**
     * The image layouts for others and self use the same view ids, so the holder for self rows
     * below finds its views the same way.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvtitle;
        private TextView mTvLoad;
        private ImageView mIvImage;

        private LinearLayout mOtherImagebg;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);

            mTvtitle = itemView.findViewById(R.id.tv_msg_image_title);
            mTvLoad = itemView.findViewById(R.id.tv_msg_image_load);
            mIvImage = itemView.findViewById(R.id.iv_msg_image);
            mOtherImagebg = itemView.findViewById(R.id.ll_other_image_bg);

        }
    }


    class ImageViewSelfHolder extends RecyclerView.ViewHolder {

        private TextView mTvtitle;
        private TextView mTvLoad;
        private ImageView mIvImage;

        private LinearLayout mOtherImagebg;

        public ImageViewSelfHolder(@NonNull View itemView) {
            super(itemView);

            mTvtitle = itemView.findViewById(R.id.tv_msg_image_title);
            mTvLoad = itemView.findViewById(R.id.tv_msg_image_load);
            mIvImage = itemView.findViewById(R.id.iv_msg_image);
            mOtherImagebg = itemView.findViewById(R.id.ll_other_image_bg);

        }
    }

    /**
     * Keeps the views of a text row sent by self, including the translate icon and the panel that
     * onBindViewHolder shows or hides.
     */
    class SelfViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvTitle;
        private HttpTextView mTvContent;
        private LinearLayout mLLContent;
        private ImageView mIvTranslate;
        private LinearLayout mTranslatelayout;
        private TextView mTvTranslate;


        public SelfViewHolder(@NonNull View itemView) {
            super(itemView);

            mTvTitle = itemView.findViewById(R.id.tv_msg_self_title);
            mTvContent = itemView.findViewById(R.id.tv_msg_self_content);
            mLLContent = itemView.findViewById(R.id.ll_msg_self);
            mIvTranslate = itemView.findViewById(R.id.iv_translater);
            mTranslatelayout = itemView.findViewById(R.id.ll_msg_control_show);
            mTvTranslate = itemView.findViewById(R.id.tv_msg_translater_content);
        }
    }

    /**
     * Same translate icon and panel ids as the self layout, so both text row types bind their
     * translation with the same logic.
     */
    class OtherViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvTitle;
        private HttpTextView mTvContent;
        private ImageView mIvTranslate;
        private LinearLayout mTranslatelayout;
        private TextView mTvTranslate;

        private LinearLayout mOtherlayout;

        public OtherViewHolder(@NonNull View itemView) {
            super(itemView);

            mTvTitle = itemView.findViewById(R.id.tv_msg_other_title);
            mTvContent = itemView.findViewById(R.id.tv_msg_other_content);
            mIvTranslate = itemView.findViewById(R.id.iv_translater);
            mTranslatelayout = itemView.findViewById(R.id.ll_msg_control_show);
            mTvTranslate = itemView.findViewById(R.id.tv_msg_translater_content);
            mOtherlayout = itemView.findViewById(R.id.ll_msg_other);

        }
    }

    // Replaces [em_N] tokens with face images loaded from assets/face
    private SpannableStringBuilder getFace(String text) {
        // Spans are laid over the original text and no characters are replaced, so matcher offsets
        // on text stay valid positions in ssb.
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // Same one-digit pattern that the translate taps strip out, so the tokens drawn as images
        // are the ones removed before translating.
        String regex = "(\\[em_)\\d{1}(\\])";
        Pattern patten = Pattern.compile(regex);
        Matcher matcher = patten.matcher(text);
        while (matcher.find()) {
            String key = matcher.group();
            try {
                // Drops the brackets: "[em_3]" becomes "em_3", and then "face/em_3.png" is opened
                // from the assets.
                String flagName = key.substring(1, key.length() - 1);
                flagName += ".png";
                // Read and decoded on each bind for each token. A missing file throws, the catch
                // below logs it, and that token stays as plain text while the others still get
                // images.
                InputStream is = mContext.getAssets().open("face/" + flagName);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                Drawable drawable = new BitmapDrawable(bitmap);
                // Each image is scaled to a square of the dp_20 dimension. getDimension returns
                // pixels as a float, which the cast truncates.
                drawable.setBounds(0, 0, (int) mContext.getResources().getDimension(R.dimen.dp_20),
                        (int) mContext.getResources().getDimension(R.dimen.dp_20));
                // EXCLUSIVE_EXCLUSIVE keeps text added right before or after the token outside the
                // image span.
                ssb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return ssb;
    }

    /**
     * Null until set. Each click reads the field when it happens, so setting it later also covers
     * rows that are already bound.
     */
    private OnChatListImageClickListener mOnChatListImageClickListener;

    public void setOnChatListImageClickListener(OnChatListImageClickListener onChatListImageClickListener) {
        mOnChatListImageClickListener = onChatListImageClickListener;
    }

    public interface OnChatListImageClickListener {
        void onChatListImageClick(String imgUrl);
    }

    /**
     * Same as the image listener: checked for null on each title click, never at bind time.
     */
    private OnChatUserClickListener mOnChatUserClickListener;

    public void setOnChatUserClickListener(OnChatUserClickListener onChatUserClickListener) {
        mOnChatUserClickListener = onChatUserClickListener;
    }

    public interface OnChatUserClickListener {
        void onChatUserClick(String id, String name);
    }

}
