/*
 * A compact audio bar that shows a shared media file's name, progress and time, and sends
 * play/pause, stop and seek requests to YSRoomInterface. updateViewState takes attrs with an
 * Integer "duration" in ms and a String "filename", plus the current position. It caches the attrs
 * and the playing flag, which the play button and seek handling read later. A drag on the seek bar
 * is recorded in onProgressChanged and turned into a seek when the touch ends.
 */
package com.daldatia.view.yswidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldatia.R;
import com.quavero.room.YSRoomInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class YSMp3Controller extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {

    private Context mContext;
    private SeekBar mSeekBar;
    private TextView mTvName;
    private TextView mTvTime;
    /**
     * Set only by a user drag and cleared once the seek is sent, so a programmatic setProgress
     * never causes a seek.
     */
    private boolean isfromUser = false;
    private ImageView mPlay;
    private ImageView mClose;
    private OnYSVideoControllerListener mListener;
    /**
     * The playing state from the last updateViewState; the play button passes it unchanged to
     * playMedia.
     */
    private boolean isPlay = false;

    private Map<String, Object> onUpdateAttributeAttrs;
    private int percent;
    private int mProgress = 0;

    public YSMp3Controller(Context context) {
        this(context, null);
    }

    public YSMp3Controller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YSMp3Controller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }


    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.ys_mp3_controller, this, true);
        mSeekBar = findViewById(R.id.ys_mp3_progress);
        mTvName =  findViewById(R.id.ys_mp3_name);
        mTvTime =  findViewById(R.id.ys_mp3_time);
        mPlay =  findViewById(R.id.iv_mp3_play);
        mClose =  findViewById(R.id.iv_mp3_close);
        mSeekBar.setOnSeekBarChangeListener(this);
        mPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                YSRoomInterface.getInstance().playMedia(isPlay);
            }
        });

        mClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                YSRoomInterface.getInstance().stopShareMedia();
            }
        });
    }

    /***设置名字长度*/
    public void setMp3Namelength() {
        if(mTvName!=null){
            mTvName.setMaxEms(8);//重新设置最大显示的文字个数为8
        }
    }

    /***根据媒体状态刷新进度、播放按钮、时间和名称*/
    public void updateViewState(Map<String, Object> attrs,long position,boolean playing) {
        isPlay = playing;
        onUpdateAttributeAttrs = attrs;
        if (mSeekBar != null) {
            // Truncated percent, e.g. position 60000 of a 240000 ms duration gives 25. The cast
            // requires "duration" to be an Integer, or it throws ClassCastException. A zero
            // duration makes the ratio infinite, and the int cast turns that into
            // Integer.MAX_VALUE, which setProgress clamps to the max.
            percent = (int) ((position / (double) (int) attrs.get("duration")) * 100);
            mSeekBar.setProgress(percent);
        }
        if (mPlay != null) {
            if (!playing) {
                mPlay.setImageResource(R.mipmap.ys_play_file);
            } else {
                mPlay.setImageResource(R.mipmap.ys_pause_file);
            }
        }
        if(mTvTime!=null){
            // Times are formatted as dates in UTC, so only minutes and seconds
            // show and the minutes wrap every hour. For example, 83000 ms shows
            // "01:23" and 3700000 ms shows "01:40". The trailing space gives "01:23 / 04:00 ".
            String format = "mm:ss ";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date positionDate = new Date(position);
            Date durationDate= new Date((int) attrs.get("duration"));
            String current= simpleDateFormat.format(positionDate);
            String duration= simpleDateFormat.format(durationDate);
            mTvTime.setText(current+"/ "+duration);
        }

        if(mTvName!=null){
            mTvName.setText(((String) attrs.get("filename")));
        }
    }

    public void setProgress(int prog) {
        mSeekBar.setProgress(prog);
    }
    public void setVideoName(String strName) {
        mTvName.setText(strName);
    }

    public void setVideoTime(String time) {
        mTvTime.setText(time);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The setProgress call in updateViewState reports fromUser false, so playback updates
        // never overwrite the dragged value in mProgress.
        if (fromUser) {
            isfromUser = fromUser;
            mProgress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Scales the percent back to ms. For example, progress 50 of max 100 on a 240000 ms track
        // seeks to 120000. Nothing is sent before the first updateViewState, nor for a touch that
        // moved nothing since the last seek.
        if (isfromUser && onUpdateAttributeAttrs != null) {
            long seek = (long) ((mProgress / (double) seekBar.getMax()) * (int) onUpdateAttributeAttrs.get("duration"));
            YSRoomInterface.getInstance().seekMedia(seek);
            isfromUser = false;
        }
    }

    public void setListener(OnYSVideoControllerListener listener) {
        this.mListener = listener;
    }

    public interface OnYSVideoControllerListener {
        void onProgress(boolean play, int prog, int max);
    }
}
