/*
 * Shows a slider puzzle captcha in a popup under a toolbar. showNoteCaptcha fetches a puzzle for
 * the account, decodes its two Base64 images, sizes the views to them and enables the SeekBar.
 * Dragging moves the piece; releasing sends its position, scaled back to source image pixels,
 * together with the token for checking. A rejected answer shakes the piece and, for some error
 * codes, fetches a new puzzle, while an accepted one calls the match callback and closes the
 * popup. All views, the popup and the shake animator are built once in the constructor and reused
 * for every puzzle.
 */
package com.welvitor.homecare.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Log.NewLog;

import lib.zte.base.utils.Base64;
import lib.zte.homecare.entity.Login.BlockPuzzle;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

/**
 * [描述]：滑动验证码
 */

public class NoteCaptchaView {
    /**
     * Pixel size of the decoded source image, set only while needsSizing is true. It is used to
     * map the piece's on-screen margin back to source pixels.
     */
    public float originalWidth;
    public float originalHeight;
    public ImageView originalImage, jigsawImage;//原图和拼图
    public LinearLayout waitLayout;
    public TextView tips;
    public SeekBar dragBar;//拖动条
    public ImageView reflash;//刷新
    public ImageView popDismiss;//关闭
    public Context context;
    public View captchaView;//弹窗的布局
    public OnCaptchaMatchCallback captchaMatchCallback;//滑动成功后的回调
    /**
     * Cached from the views on each successful load. layoutAt and the drag listener read
     * jigsawLayoutParams, so they rely on a puzzle having loaded first.
     */
    public RelativeLayout.LayoutParams originalLayoutParams;
    public RelativeLayout.LayoutParams jigsawLayoutParams;
    public String account, token;
    /**
     * Cleared after the first sizing and set back to true when the popup is closed by its button
     * or after a match. The next opening then measures again, while a refresh keeps the current
     * sizes.
     */
    public boolean needsSizing = true;//下次加载图片时是否重新计算控件尺寸
    public ValueAnimator shakeAnimator;//拼图抖动动画
    public boolean pendingFlag = false;
    public PopupWindow popWindow;
    public Toolbar anchorToolbar;

    private void initViews() {
        captchaView = LayoutInflater.from(context).inflate(R.layout.activity_note_captcha, null);
        originalImage = (ImageView) captchaView.findViewById(R.id.originalImage);
        jigsawImage = (ImageView) captchaView.findViewById(R.id.jigsawImage);
        waitLayout = (LinearLayout) captchaView.findViewById(R.id.wait_layout);
        tips = (TextView) captchaView.findViewById(R.id.tips);
        dragBar = (SeekBar) captchaView.findViewById(R.id.dragBar);
        reflash = (ImageView) captchaView.findViewById(R.id.reflash);
        popDismiss = (ImageView) captchaView.findViewById(R.id.pop_dismiss);
        // Not focusable (the last argument is false) and touchable, and outside touches do not
        // dismiss it. It is closed by the close button, a match, error 1001 or dismissPopWindow.
        popWindow = new PopupWindow(captchaView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popWindow.setTouchable(true);
        popWindow.setOutsideTouchable(false);
        startShakeAnimation();
        // Dragging stays off until a puzzle has loaded and the views have been sized.
        setDragEnabled(false);
        popDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                needsSizing = true;
            }
        });
        reflash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches a new puzzle without resetting needsSizing, so the current view sizes
                // are kept. The button stays hidden until that load succeeds.
                loadBlockPuzzle(context.getString(R.string.dialog_tip_reflash));
                reflash.setVisibility(View.INVISIBLE);
            }
        });


    }

    //初始化抖动动画
    private void startShakeAnimation() {
        // Values up to 20 shift the piece from its margin. The last step runs from 20 to 50: its
        // frames above 20 leave the piece, and the final 50 resets the drag bar 200 ms later.
        shakeAnimator = ValueAnimator.ofInt(20, -20, 20, -20, 20, -20, 20, -20, 20, 50);
        shakeAnimator.setDuration(500);
        shakeAnimator.setRepeatMode(ValueAnimator.REVERSE);
        shakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int x = (int) animation.getAnimatedValue();
                NewLog.debug("lynne", "x:" + x);
                if (x > 20) {
                    if (x == 50) {
                        //重置拖动条
                        dragBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // setProgress also fires onProgressChanged on the drag listener,
                                // which sets leftMargin back to 0 and returns the piece to the
                                // start.
                                dragBar.setProgress(0);
                                dragBar.setEnabled(true);
                            }
                        }, 200);
                    }
                } else {
                    layoutAt(jigsawImage, x, 0);
                }
            }
        });
    }

    //移动控件
    private void layoutAt(View view, int x, int y) {
        // Moves the view by calling layout directly, offset from its layout-param margins. The
        // offset is temporary: the next layout pass puts the view back at the margins.
        x += jigsawLayoutParams.leftMargin;
        y += jigsawLayoutParams.topMargin;
        view.layout(x, y, x + view.getWidth(), y + view.getHeight());
    }

    //滑动事件
    private void setDragEnabled(boolean enabled) {
        if (enabled) {
            dragBar.setEnabled(true);
            dragBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Treats progress as a percentage of the free track. With an image 600 wide
                    // and a piece 100 wide, progress 40 gives (600 - 100) / 100 * 40 = 200 pixels.
                    jigsawLayoutParams.leftMargin = (int) ((originalImage.getWidth() - jigsawImage.getWidth()) / 100.0f * seekBar.getProgress());
                    jigsawImage.setLayoutParams(jigsawLayoutParams);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Disabled so no second answer is sent while this one is pending; the shake
                    // animation enables the bar again.
                    seekBar.setEnabled(false);
                    // Scales the on-screen margin to source pixels: a 200 margin on a 600-wide
                    // view of a 300-wide image gives 300 * 200 / 600 = 100.
                    int matchX = (int) (originalWidth * jigsawLayoutParams.leftMargin / originalImage.getWidth());
                    requestInterrogate(matchX);
                }
            });
        } else {
            dragBar.setEnabled(false);
            dragBar.setOnSeekBarChangeListener(null);
        }
    }

    //请求接口
    private void requestInterrogate(int x) {
        HttpAdapterManger.getOssxRequest().Getinterrogate(account, x, token, new ZResponse("/api/interrogate", new ResponseListener() {
            @Override
            public void onError(String volleyError, int errorCode) {
                // Every error shakes the piece, and the end of the shake also resets the bar and
                // enables it again.
                shakeAnimator.start();
                switch (errorCode) {
                    // For these two codes a fresh puzzle is fetched with the failure tip. Code
                    // 1001 closes the popup, and any other code only shakes and resets.
                    case 1014:
                    case 1015:
                        loadBlockPuzzle(context.getString(R.string.dialog_tip_fail));
                        break;
                    case 1001:
                        popWindow.dismiss();
                        break;
                }
            }

            @Override
            public void onSuccess(String successMsg, Object object) {
                // Expects a callback set through setOnCaptchaMatchCallback, because it is called
                // here without a check.
                captchaMatchCallback.matchSuccess(NoteCaptchaView.this, successMsg, object);
                needsSizing = true;
                popWindow.dismiss();
            }
        }));
    }

    private void loadBlockPuzzle(String tip) {
        tips.setText(tip);
        // The wait overlay is raised above the images while the request runs, and is hidden only
        // on a successful, non-null result.
        waitLayout.bringToFront();
        waitLayout.setVisibility(View.VISIBLE);
        HttpAdapterManger.getOssxRequest().getBlockPuzzle(account, new ZResponse("/api/blockPuzzle", new ResponseListener() {
            @Override
            public void onError(String volleyError, int errorCode) {

            }

            @Override
            public void onSuccess(String successMsg, Object object) {
                if (object != null) {
                    originalLayoutParams = (RelativeLayout.LayoutParams) originalImage.getLayoutParams();
                    jigsawLayoutParams = (RelativeLayout.LayoutParams) jigsawImage.getLayoutParams();
                    BlockPuzzle puzzle = (BlockPuzzle) object;
                    String originalBase64 = puzzle.getOriginalImageBase64();
                    String jigsawBase64 = puzzle.getJigsawImageBase64();
                    byte[] original = Base64.decodeBase64(originalBase64);
                    byte[] jigsaw = Base64.decodeBase64(jigsawBase64);
                    waitLayout.setVisibility(View.INVISIBLE);
                    if (needsSizing) {
                        // These bitmaps are decoded only to learn the pixel sizes; Glide decodes
                        // the same bytes again for display below.
                        Bitmap bitmapOriginal = BitmapFactory.decodeByteArray(original, 0, original.length);
                        Bitmap bitmapJigsaw = BitmapFactory.decodeByteArray(jigsaw, 0, jigsaw.length);
                        originalWidth = bitmapOriginal.getWidth();
                        originalHeight = bitmapOriginal.getHeight();
                        // Scales both images to the current display width of originalImage. A 300
                        // by 150 source in a 600-wide view gives ratio 2 and a 600 by 300 image,
                        // and a 50 by 50 piece becomes 100 by 100.
                        float ratio = originalImage.getWidth() / originalWidth;
                        originalLayoutParams.width = originalImage.getWidth();
                        originalLayoutParams.height = (int) (ratio * originalHeight);
                        originalImage.setLayoutParams(originalLayoutParams);
                        jigsawLayoutParams.height = (int) (ratio * bitmapJigsaw.getHeight());
                        jigsawLayoutParams.width = (int) (ratio * bitmapJigsaw.getWidth());
                        jigsawImage.setLayoutParams(jigsawLayoutParams);
                        needsSizing = false;
                    }
                    Glide.with(context).load(original).into(originalImage);
                    Glide.with(context).load(jigsaw).into(jigsawImage);
                    reflash.setVisibility(View.VISIBLE);
                    // Sets a fresh drag listener on every load, replacing the previous one.
                    setDragEnabled(true);
                }
            }
        }));
    }


    public NoteCaptchaView(Context context, String account, Toolbar anchor, String token) {
        this.context = context;
        this.account = account;
        this.anchorToolbar = anchor;
        this.token = token;
        initViews();
    }

    public interface OnCaptchaMatchCallback {
        abstract void matchSuccess(NoteCaptchaView noteCaptcha, String successMsg, Object object);

        abstract void matchFailed(NoteCaptchaView noteCaptcha);
    }

    public NoteCaptchaView setOnCaptchaMatchCallback(OnCaptchaMatchCallback captchaMatchCallback) {
        this.captchaMatchCallback = captchaMatchCallback;
        return this;
    }

    public OnCaptchaMatchCallback getOnCaptchaMatchCallback() {
        return captchaMatchCallback;
    }

    public void showNoteCaptcha() {
        // The puzzle request starts before the popup is shown. The popup is shown only if it is
        // not already visible, so calling this again just loads a new puzzle.
        loadBlockPuzzle(context.getString(R.string.dialog_tip));
        if (!popWindow.isShowing())
            popWindow.showAsDropDown(anchorToolbar);
    }

    public void dismissPopWindow() {
        popWindow.dismiss();
    }


}
