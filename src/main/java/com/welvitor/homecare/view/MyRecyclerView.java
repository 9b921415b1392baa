/*
 * A RecyclerView that makes its protected horizontal scroll measures public, so callers can read
 * how much is visible, how far it has scrolled and the total scrollable width.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * [描述]：这里主要拿来获取RecyclerView横向滚动的一些值
 */
public class MyRecyclerView extends RecyclerView{
    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    // 得到当前的Extend的值-----控件横向可见的范围
    public  int getExtent(){
        // Each getter recomputes on every call and caches nothing, so the values reflect the
        // latest layout.
        return computeHorizontalScrollExtent();
    }
    // 得到当前的Offset的值------控件偏移的量
    public  int getOffset(){

        return computeHorizontalScrollOffset();
    }
    // 得到当前的Range的值------横向可滚动的总范围
    public  int getRange(){
        return computeHorizontalScrollRange();
    }

}
