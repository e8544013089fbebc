/*
 * A vertical panel that lists the course documents from WhiteBoradManager in a RecyclerView
 * through FileAdapter, under a header made of the label and the count, such as "label (3)".
 * initView builds the adapter once from the current list, and refreshList gives that same adapter
 * the latest list and updates the count.
 */
package com.daldatia.view.yswidget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.adapter.FileAdapter;
import com.daldatia.utils.ResourcesUtils;
import com.belbezo.manage.WhiteBoradManager;

import java.util.List;

public class YSFileView extends LinearLayout {

    private Context mContext;
    private RecyclerView mRecyclerViewFile;
    private FileAdapter mAdapter;
    private LinearLayoutManager linearLayoutManager;
    private TextView mTvfile;

    public YSFileView(Context context) {
        this(context, null);
    }

    public YSFileView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        // The one-argument constructor also goes through here, so both of them get VERTICAL.
        // Calling the three-argument constructor directly skips this line.
        setOrientation(VERTICAL);
    }

    public YSFileView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        initView();
    }

    private void initView() {

        LayoutInflater.from(mContext).inflate(R.layout.ys_layout_file, this,true);
        mRecyclerViewFile= findViewById(R.id.lv_file);
        mTvfile= findViewById(R.id.tv_file);

        linearLayoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
        mRecyclerViewFile.setLayoutManager(linearLayoutManager);

        List list = WhiteBoradManager.getInstance().getDocList();
        mTvfile.setText(ResourcesUtils.getStrings(mContext, R.string.ys_course_lib)+" ("+list.size()+")");
        if (mAdapter == null) {
            mAdapter = new FileAdapter(mContext,list);
        }
        mRecyclerViewFile.setAdapter(mAdapter);


    }

    /***刷新文件列表*/
    public void refreshList() {
        List list = WhiteBoradManager.getInstance().getDocList();
        // When getDocList returns null, the adapter keeps its old list and the header keeps its
        // old count, but the redraw below still runs. mAdapter is created in initView, so it
        // already exists here.
        if(list!=null){
            mAdapter.setShareDocList(list);
            mTvfile.setText(ResourcesUtils.getStrings(mContext, R.string.ys_course_lib)+" ("+list.size()+")");
        }
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
    }
}
