/*
 * A dialog-styled activity that shows the privacy terms and records the user's choice. showDialog
 * starts it with a type extra, and onCreate uses that type to pick the title and body text.
 * onCreate also wires the cancel and agree buttons. It turns the marked phrases in the lower text
 * into links, which fetch server info and then open a page at the privacy or agreement URL.
 * Outside touches and an initial Back key-down are consumed rather than passed on. Agreeing either
 * sends acceptance for a logged-in user or refreshes server info, and finishes when the reply
 * arrives.
 */
package com.welvitor.homecare.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.FAQActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.dialogManager.DialogDismissEvent;
import com.welvitor.homecare.utils.AliPushHelper;
import com.welvitor.homecare.utils.EventReporter.RegEventReporter;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.Utils;

import de.greenrobot.event.EventBus;

import lib.zte.homecare.entity.ServerInfo;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class PrivacyDialog extends Activity{

    /**
     * Values for the type extra. Any value other than INSTALL or AGREE, including AGREE_UPDATA,
     * shows the updated-terms variant.
     */
    public static final int INSTALL = 0;
    public static final int AGREE = 1;
    public static final int AGREE_UPDATA = 2;

    public int type = 0;
    public TextView titleView;
    public TextView messageView;
    public TextView upContextView;
    public TextView downContextView;
    public View    emptyView;
    public Button agreeButton;
    public Button cancelButton;
    public ParsSpannableString parsSpannable;
    public TextView netnoWifiTipView;

    public int extraState = 0;



    /**
     * True when the touch lies more than the window touch slop outside the decor view. Event
     * coordinates are relative to the window, so negatives mean left of it or above it. With slop
     * 16 and width 900, x = -20 or x = 917 counts as outside, but x = 910 does not.
     */
    private boolean isTouchOutside(Context context, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true before super skips Activity's default handling, which can finish the
        // activity on an outside touch when the window is set to close that way.
        if (isTouchOutside(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Puts type in the "type" extra; onCreate reads it back with 0 (INSTALL) as the default.
     */
    public static void showDialog(Context context, int type){
        Intent intent = new Intent(context,PrivacyDialog.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    /**
     * Sets the window width to 90% of the display width, truncated, so a 1080-pixel display gives
     * 972.
     */
    private void adjustDialogWidth(){
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = (int) (display.getWidth() * 0.9);
        getWindow().setAttributes(p);
    }

    /**
     * Looks up views in privacy_dialog, so it must run after setContentView.
     */
    private void initView(){
        agreeButton = (Button)findViewById(R.id.agree);
        cancelButton = (Button)findViewById(R.id.cancel);
        titleView = (TextView)findViewById(R.id.title);
        upContextView = (TextView)findViewById(R.id.upContext);
        downContextView = (TextView)findViewById(R.id.downContext);
        netnoWifiTipView = (TextView)findViewById(R.id.netnoWifiTip);
        messageView = (TextView)findViewById(R.id.message);
        emptyView = findViewById(R.id.emptyView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_dialog);
        adjustDialogWidth();


        type = getIntent().getIntExtra("type",0);
        initView();
        // limit is set only for INSTALL. It decides whether messageView stays visible and
        // scrollable or is hidden.
        boolean limit = false;
        String upcontent = "";

        // AGREE and INSTALL share the title and the first text part and differ only in the second
        // part appended to it. Every other type uses the updated-terms title and a single text,
        // and keeps emptyView visible.
        if (AGREE == type){
            titleView.setText(R.string.zhc_privacy_title);
            String format = getString(R.string.zhc_privacy_content1_0);
            String value = getString(R.string.zhc_privacy_content1_1);
            upcontent = format + value;
            emptyView.setVisibility(View.GONE);

        } else if (INSTALL == type){
            titleView.setText(R.string.zhc_privacy_title);
            String format = getString(R.string.zhc_privacy_content1_0);
            String value = getString(R.string.zhc_privacy_content1_2);
            limit = true;
            upcontent = format + value;
            emptyView.setVisibility(View.GONE);
        } else{
            titleView.setText(R.string.zhc_privacy_title_up);
            upcontent = getString(R.string.zhc_privacy_content1_3);
            emptyView.setVisibility(View.VISIBLE);
        }
        if (!limit){
            messageView.setVisibility(View.GONE);
        } else{
            messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        upContextView.setText(upcontent);
        // Cancelling never records agreement locally. Any exception is caught and only logged, and
        // when one is thrown before finish() the dialog stays open.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // With no device hosts known, the stack unwinds to MainActivity and the app
                    // exits. Otherwise a logged-in user with cached privacy info has a declined
                    // state sent for the recent version.
                    if(AppApplication.devHostPresenter.getDevHosts()==null||AppApplication.devHostPresenter.getDevHosts().isEmpty()){
                        AppApplication.finishToActivity(MainActivity.class);
                        AppApplication.getInstance().exitApp();
                    } else if (!TextUtils.isEmpty(AppApplication.UserName)){
                        PrivacyInfo infoCache = PrivacyManager.getInstance().getPrivacy(AppApplication.UserName);
                        if (infoCache != null){
                            HttpAdapterManger.getOssxRequest().setPrivacyUpdateState(false,infoCache.getRecentversion());
                        }
                    }
                    finish();
                } catch (Exception e) {
                    if (LogSwitch.isLogOn)
                        e.printStackTrace();
                }
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // These two calls run on every agree press, before and regardless of the login
                // branch below.
                AliPushHelper.initOneSDK(getApplicationContext());

                PrivacyManager.getInstance().savePrivacyDot(false);

                // For a logged-in user, acceptance is sent against the recent version. The
                // activity finishes once the reply arrives, success or error. On success the
                // privacy state is checked again. If nothing is cached, nothing is sent but the
                // dialog still closes.
                if (!TextUtils.isEmpty(AppApplication.UserName)){
                    // The TipDialog is shown only when a request is actually sent. Both callbacks
                    // dismiss it before finishing.
                    final TipDialog tipDialog = new TipDialog(PrivacyDialog.this,"");
                    PrivacyInfo infoCache = PrivacyManager.getInstance().getPrivacy(AppApplication.UserName);
                    if (infoCache != null){
                        tipDialog.show();
                        HttpAdapterManger.getOssxRequest().setPrivacyUpdateState(true,infoCache.getRecentversion(),
                                new ZResponse("/api/privacy/check", new ResponseListener() {
                                    @Override
                                    public void onError(String msg, int code) {
                                        tipDialog.dismiss();
                                        finish();
                                    }

                                    @Override
                                    public void onSuccess(String result, Object obj) {
                                        tipDialog.dismiss();
                                        // Re-checks privacy for the same user with a null third
                                        // argument, so no callback is supplied here.
                                        PrivacyManager.getInstance().checkPrivacy(AppApplication.UserName,true,null);
                                        finish();
                                    }
                                }));
                    } else {
                        finish();
                    }
                } else{

                    // Without a login, agreeing refreshes server info. Success and error end the
                    // same way: they post DialogDismissEvent, save the unregistered-user state and
                    // finish, so the dialog closes even when the request fails.
                    HttpAdapterManger.getOssxRequest().getServerInfo(new ZResponse("/api/server-info", new ResponseListener() {
                        @Override
                        public void onError(String msg, int code) {
                            EventBus.getDefault().post(new DialogDismissEvent());
                            PrivacyManager.getInstance().saveUnregisterUser();
                            finish();
                        }

                        @Override
                        public void onSuccess(String result, Object obj) {
                            ServerInfo serverInfo = (ServerInfo)obj;
                            // The stored server info is replaced only when Utils.isSameObject
                            // reports the fetched one as different.
                            if(!Utils.isSameObject(serverInfo, AppApplication.getServerInfo())) {
                                AppApplication.setServerInfo(serverInfo);
                            }
                            EventBus.getDefault().post(new DialogDismissEvent());
                            PrivacyManager.getInstance().saveUnregisterUser();
                            finish();
                        }
                    }));
                }
            }
        });
        // Span 0 and span 1 are the first and second @@-marked phrases in zhc_privacy_content3.
        // Listeners are attached only when pars() returns true.
        parsSpannable = new ParsSpannableString(getString(R.string.zhc_privacy_content3),downContextView);

        if (parsSpannable.pars()){
            // Each link fetches server info before reading the URL, so it uses the copy just
            // stored. Span 0 opens the privacy URL and span 1 the agreement URL, and both report
            // the same RegAgreement event.
            parsSpannable.setSpanClick(0, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HttpAdapterManger.getOssxRequest().getServerInfo(new ZResponse("/api/server-info", new ResponseListener() {
                        @Override
                        public void onError(String msg, int code) {
                            // On failure only a toast is shown and no page opens.
                            ToastUtil.makeText(R.string.cloud_net_error).show();
                        }

                        @Override
                        public void onSuccess(String result, Object obj) {
                            ServerInfo serverInfo = (ServerInfo)obj;
                            if(!Utils.isSameObject(serverInfo, AppApplication.getServerInfo())) {
                                AppApplication.setServerInfo(serverInfo);
                            }
                            Intent intent = new Intent(PrivacyDialog.this, FAQActivity.class);
                            intent.putExtra("url",AppApplication.getServerInfo().getPrivacyUrl());
                            startActivity(intent);
                            RegEventReporter.setRegEvent("RegAgreement");
                        }
                    }));
                }
            });
            parsSpannable.setSpanClick(1, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    HttpAdapterManger.getOssxRequest().getServerInfo(new ZResponse("/api/server-info", new ResponseListener() {
                        @Override
                        public void onError(String msg, int code) {
                            ToastUtil.makeText(R.string.cloud_net_error).show();
                        }

                        @Override
                        public void onSuccess(String result, Object obj) {
                            ServerInfo serverInfo = (ServerInfo)obj;
                            if(!Utils.isSameObject(serverInfo, AppApplication.getServerInfo())) {
                                AppApplication.setServerInfo(serverInfo);
                            }
                            Intent intent = new Intent(PrivacyDialog.this, FAQActivity.class);
                            intent.putExtra("url",AppApplication.getServerInfo().getAgreementurl());
                            startActivity(intent);
                            RegEventReporter.setRegEvent("RegAgreement");
                        }
                    }));

                }
            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of Back is consumed; repeated Back events and all other keys go
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK )
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }



}
