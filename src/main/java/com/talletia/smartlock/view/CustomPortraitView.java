/*
 * Shows a full-width popup with take-photo, pick-photo and cancel buttons. All three share one
 * click listener supplied by the caller, which tells them apart by view id. A touch released above
 * the top of pop_layout inside the content view dismisses the popup.
 */
package com.talletia.smartlock.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.welvitor.homecare.R;

/**
 * Description: 头像选择弹窗
 */

public class CustomPortraitView extends PopupWindow
{
    private final Context context;
    private final View.OnClickListener listener;
    private View contentView;
    private Button takePhotoBtn;//拍照
    private Button pickPhotoBtn;//相册
    private Button cancelBtn;//取消

    /**
     * The whole setup, including listeners, window size and background, is done here, so the popup
     * can be shown right after construction.
     */
    public CustomPortraitView(Context context, View.OnClickListener listener)
    {
        super();
        this.context = context;
        this.listener = listener;
        initView();
    }

    private void initView()
    {
        contentView = View.inflate(context,R.layout.view_custom_portrait,null);
        takePhotoBtn = (Button)contentView.findViewById(R.id.takePhotoBtn);
        pickPhotoBtn = (Button)contentView.findViewById(R.id.pickPhotoBtn);
        cancelBtn = (Button)contentView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(listener);
        pickPhotoBtn.setOnClickListener(listener);
        takePhotoBtn.setOnClickListener(listener);

        //设置弹出窗体的View
        this.setContentView(contentView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x80000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // Focusable is set above so the popup can take touches and key input.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //contentView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        contentView.setOnTouchListener(new View.OnTouchListener()
        {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // This is the top of pop_layout measured inside contentView, the same coordinate
                // space as event.getY() for this listener.
                int height = getLayoutView(CustomPortraitView.this).findViewById(R.id.pop_layout).getTop();
                int y = (int)event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Only the ACTION_UP of a touch above the panel dismisses; touches on the
                    // panel itself are left alone.
                    if (y < height)
                    {
                        dismiss();
                    }
                }
                // Every touch on contentView is consumed, whether it dismissed the popup or not.
                return true;
            }
        });
    }

    /**
     * Static accessor for a popup's inflated content view, used by the touch listener above.
     */
    public static View getLayoutView(CustomPortraitView view)
    {
        return view.contentView;
    }
}
