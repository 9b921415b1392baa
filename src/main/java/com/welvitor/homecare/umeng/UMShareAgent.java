/*
 * Shows a share board as a popup window and routes its taps. getInstance keeps one shared agent
 * but rebinds it to the latest activity. oneKeyShare stores the UMShareData and inflates a fresh
 * board, so it must run before any tap reaches onClick. Channel taps play a short icon animation
 * and, when it ends, delegate to shareData.shareAction; the copy-link item writes the data's web
 * URL to the clipboard; the remaining targets just dismiss.
 */
package com.welvitor.homecare.umeng;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.R;
import com.welvitor.homecare.share.ShareChannel;

public class UMShareAgent extends PopupWindow implements View.OnClickListener {
    public LinearLayout showLayout;
    public Button openButton;
    public Activity activity;
    public RelativeLayout shareLayout;
    public UMImageButtonShareItem wechatCircleButton;
    public UMImageButtonShareItem wechatButton;
    public UMImageButtonShareItem sinaButton;
    public UMImageButtonShareItem copyUrlButton;
    /**
     * Process-wide instance, created on the first getInstance call.
     */
    public static UMShareAgent instance;
    public static final String TAG = "UMShareAgent";
    public UMShareData shareData;

    public UMShareAgent(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call inflates a new board and replaces the content view; wechat, wechat_circle, sina,
     * show_ly, rl_share and share_other_open must exist in the layout, or wiring the listeners
     * throws.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.umeng_share_custom_board, null);
        openButton = (Button) view.findViewById(R.id.share_other_open);
        openButton.setOnClickListener(this);

        showLayout = (LinearLayout) view.findViewById(R.id.show_ly);
        showLayout.setOnClickListener(this);
        shareLayout = (RelativeLayout) view.findViewById(R.id.rl_share);
        shareLayout.setOnClickListener(this);
        wechatButton = (UMImageButtonShareItem) view.findViewById(R.id.wechat);
        wechatButton.setOnClickListener(this);
        wechatCircleButton = (UMImageButtonShareItem) view.findViewById(R.id.wechat_circle);
        sinaButton = (UMImageButtonShareItem) view.findViewById(R.id.sina);
        // The copy-link item is optional: a board without it leaves the field null.
        copyUrlButton = (UMImageButtonShareItem) view.findViewById(R.id.share_other_copyurl);
        if (copyUrlButton != null) {
            copyUrlButton.setOnClickListener(this);
        }

        wechatCircleButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        setContentView(view);

        // Full width with content height; focusable so it takes key events, and the input-method
        // settings make a soft keyboard resize the popup rather than cover it.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // 设置弹出窗体的背景
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    @TargetApi(11)
    private void shareWithAnimation(final ShareChannel channel, final ImageView imageViewButton, final boolean isShareAction) {
        // The icon fades and shrinks to nothing and back within 200 ms; the action waits for
        // onAnimationEnd so the animation is seen first.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(imageViewButton, PropertyValuesHolder.ofFloat("alpha", 1f, 0f, 1f), PropertyValuesHolder.ofFloat("scaleX", 1f, 0f, 1f), PropertyValuesHolder.ofFloat("scaleY", 1f, 0f, 1f));
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With isShareAction false, a generic plain-text chooser is started from the bound
                // activity instead of a channel share, and the popup is closed.
                if (isShareAction) {
                    performShare(channel);
                } else {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity(UMShareAgent.this).startActivity(Intent.createChooser(intent, "分享"));
                    dismiss();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    public static Activity getActivity(UMShareAgent shareAgent) {
        return shareAgent.activity;
    }

    /**
     * Creates the instance only once but overwrites its activity on every call, so sharing and the
     * clipboard use the activity passed most recently.
     */
    public static UMShareAgent getInstance(Activity activity) {
        if (instance == null) {
            instance = new UMShareAgent(activity);
        }
        instance.activity = activity;
        return instance;
    }


    public void dismiss() {
        super.dismiss();
    }

    @TargetApi(11)
    @Override
    public void onClick(View v) {
        // Dispatch by view id: the three channel items go through the animation, and the other
        // items act at once.
        switch (v.getId()) {
            case R.id.sina:
                shareWithAnimation(ShareChannel.WeiBo, sinaButton.getImageViewbutton(), true);
                break;
            case R.id.wechat:
                shareWithAnimation(ShareChannel.WeChat, wechatButton.getImageViewbutton(), true);
                break;
            case R.id.wechat_circle:
                shareWithAnimation(ShareChannel.WechatMoments, wechatCircleButton.getImageViewbutton(), true);
                break;
            case R.id.share_other_copyurl:
                if (shareData != null && !TextUtils.isEmpty(shareData.getCopyUrl())) {
                    // ClipboardManager and ClipData need API 11, so lower levels copy nothing but
                    // still dismiss; nothing is copied either when there is no share data or its
                    // URL is empty.
                    if (Integer.valueOf(android.os.Build.VERSION.SDK) > 10) {
                        // 11及以上
                        try {
                            // 获取剪贴板管理器；
                            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            // 创建普通字符型ClipData
                            ClipData mClipData = ClipData.newPlainText("simple text", shareData.getCopyUrl());
                            // 将ClipData内容放到系统剪贴板里。
                            cmb.setPrimaryClip(mClipData);
                            Toast.makeText(activity, activity.getString(R.string.copy_to_clipbroad), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            // Clipboard failures are swallowed, the stack trace prints only when
                            // logging is switched on, and dismiss still follows.
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                dismiss();
                break;
            case R.id.share_other_open:

                dismiss();
                break;
            case R.id.rl_share:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * This is where the view is built and shareData is set, so it must be called before the popup
     * is shown or tapped.
     */
    public void oneKeyShare(UMShareData shareData) {
        this.shareData = shareData;
        initView(activity);
    }

    /**
     * Needs shareData from oneKeyShare; otherwise this dereferences null.
     */
    public void performShare(ShareChannel channel) {
        shareData.shareAction(activity, channel);
    }

}
