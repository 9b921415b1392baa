/*
 * Base activity that the app's screens extend: a constructor picks a title resource and a theme
 * constant, and onCreate applies that theme before the superclass builds the window, then sets the
 * title, registers the screen in the application's activity list and tints the status bar. Screens
 * whose isRouter() returns true give their lazily made Handler to the router worker thread while
 * alive and clear it in onDestroy, and messages posted there reach myHandleMessage, which
 * subclasses extend. onResume starts the MQTT service when none exists. It also shows push-notice
 * dialogs, closing the previous one through the shared dialog field before each new one.
 */
package com.welvitor.homecare.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorRes;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.githang.statusbar.StatusBarCompat;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.SystemBarTintManager.SystemBarTintManager;
import com.welvitor.homecare.utils.Log.LogUtils;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.MessageCenterController;
import com.welvitor.homecare.utils.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.lang.ref.WeakReference;

import com.welvitor.homecare.utils.DialogUtil;
import lib.zte.router.ZTERouterSDK;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.net.NetUtils;
import lib.zte.router.util.MqttServerInterface;
import lib.zte.router.util.ZException;
import lib.zte.router.util.ZNotify;
import lib.zte.router.util.ZUserTips;
import lib.zte.router.util.ZUtil;

/**
 * Subclasses choose title and theme through the constructors, because onCreate reads theme before
 * anything else; the no-argument constructor keeps HasActionBar and no title.
 */
public class HomecareActivity extends AppCompatActivity {
    /**
     * Theme constants; only the ThemeProperty annotation restricts their use. onCreate maps each
     * to a style, and any other value skips setTheme, leaving the theme the manifest declares.
     */
    public static final int HasBlueToolBarThings = 2;
    public static final int HasNoToolBar = 1;
    public static final int HasActionBar = 3;
    public static final int HasToolBarThingsOverlay = 4;
    public static final int HasWhiteToolBarThings = 5;
    /**
     * True from onResume until the next onPause.
     */
    public boolean isResume;
    public Class activityClass;
    /**
     * Made on the first getMyHandler() call and reused after that.
     */
    public Handler handler;
    /**
     * Null skips setTitle in onCreate, so the default title stays.
     */
    public Integer titleResId;
    @HomecareActivity.ThemeProperty
    public int theme = HasActionBar;
    public SystemBarTintManager mTintManager;


    /**
     * Android creates activities through a no-argument constructor, so these are reached from a
     * subclass's own no-argument constructor calling super(...).
     */
    public HomecareActivity(Integer titleResId, Class activityClass) {
        this.titleResId = titleResId;
        this.activityClass = activityClass;
    }

    public HomecareActivity(Integer titleResId, Class activityClass, @ThemeProperty int theme) {
        this.titleResId = titleResId;
        this.activityClass = activityClass;
        this.theme = theme;
    }

    public HomecareActivity() {
    }

    /**
     * Unchecked cast: a wrong T fails with ClassCastException where the caller assigns the result,
     * and an id not in the layout gives null.
     */
    public <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // FLAG_SECURE is set on every screen before the theme or content, so the window's contents
        // are blocked from screenshots.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // setTheme has to run before super.onCreate so the window decor is built from the chosen
        // style.
        switch (theme) {
            case HasNoToolBar:
                setTheme(R.style.Theme_Homecare_NoToolBar);
                break;
            case HasActionBar:
                setTheme(R.style.Theme_Homecare);
                break;
            case HasBlueToolBarThings:
                setTheme(R.style.Theme_Homecare_Blue_ToolBarThings);
                break;
            case HasToolBarThingsOverlay:
                setTheme(R.style.Theme_Homecare_ToolBarThings_Overlay);
                break;
            case HasWhiteToolBarThings:
                setTheme(R.style.Theme_Homecare_White_ToolBarThings);
                break;

        }
        // A non-null bundle means the system is recreating this screen after the process was
        // killed. The screen is not rebuilt; the app-level handler takes over and this instance
        // finishes. It comes after the theme, as the subclass's onCreate still runs on.
        if (savedInstanceState != null) {
            NewLog.debug("HomecareActivitity:", activityClass.getSimpleName());
            AppApplication.getInstance().memoryCausedGoPattern();
            // super.onCreate must still be called or the framework throws; passing null drops the
            // saved view state.
            super.onCreate(null);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);

        if (titleResId != null) {
            setTitle(titleResId);
        }
        // Weak references let finished screens be garbage collected; a recreated instance never
        // reaches this line, so it is not added.
        AppApplication.allActivity.add(new WeakReference<>(this));
        onCreateTintManager();
        // isRouter() returns false here, so only subclasses that override it register with the
        // router worker thread.
        if (isRouter()) {
            RouterWorkThread.getInstance().setUIHandler(getMyHandler(), getClass());
        }
    }

    // 初始化tinManager
    public void onCreateTintManager() {
        // From KitKat a translucent status bar lets the tint view of SystemBarTintManager show
        // behind it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);

        // With the white theme, a device that can recolour status-bar text gets a white bar whose
        // final true argument asks for dark text; otherwise the bar is tinted with the primary
        // text colour.
        if (theme == HasWhiteToolBarThings) {//这时候使用白色的状态栏
            if (Utils.isCanModifyStatusbarTextcolor()) {
                StatusBarCompat.setStatusBarColor(this, Utils.resToColor(R.color.zbase_colorWhitePrimary), true);
            } else {
                setmTintColor(R.color.zhc_colorTextPrimary);
            }
        } else {
            setmTintColor(R.color.tint_color_blue);// 改变colorId修改状态栏颜色
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every queued crouton app-wide, not just this screen's, so none shows after the
        // screen is gone.
        Crouton.cancelAllCroutons();
        if (isRouter()) {
            // Clears the handler registered for this class so the worker thread stops posting to a
            // destroyed screen.
            RouterWorkThread.getInstance().setUIHandler(null, getClass());
        }
    }

    // 处理用户提示
    private void showUserTips(Message msg) {
        // A message without tips gives null and nothing is shown.
        ZUserTips userTips = ZUtil.getUserTipsFromMsg(msg);
        if (userTips != null)
            ZNotify.Notify(userTips.getTips());
    }

    // 处理ZException对象
    public void dealZException(ZException e) {
        ZNotify.Notify(e.getLocalizedMessage());
    }

    // 处理消息，父类
    @CallSuper
    public void myHandleMessage(@Nullable Message msg) {
        // Only this one message code is handled here; subclasses override and must call super
        // (CallSuper) to keep user tips working.
        if (msg.what == 239544737) {
            showUserTips(msg);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 拦截最近任务键和搜索键
        // Returning true consumes the recent-apps and search keys so the default handling never
        // runs.
        if (KeyEvent.KEYCODE_APP_SWITCH == keyCode || KeyEvent.KEYCODE_SEARCH == keyCode) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after content is set, when the support action bar exists; elevation 0 removes its
        // shadow.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // The blue theme's toolbar title is white: a page's own title view in its toolbar (myTitle) as the
        // toolbar's title (Widget_Homecare_BlueToolbar); code that sets the title's colour later keeps it.
        View title = findViewById(R.id.myTitle);
        if (theme == HasBlueToolBarThings && title instanceof TextView && title.getParent() instanceof Toolbar) {
            ((TextView) title).setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pushes the new configuration into the base context's resources so lookups through it
        // match the current configuration.
        getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());

    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        // Cleared on every resume, whichever screen comes to the front.
        AppApplication.isRunBack = false;
        //启动mqtt
        if (NetUtils.mqttService == null) {
            try {
                ZTERouterSDK.startMqttServer(new MqttServerInterface() {

                    @Override
                    public void onServiceConnected(boolean isconnted) {
                        if (isconnted) {
                            LogUtils.logd("gpr", "onServiceConnected:" + isconnted);
                            CPEDevice cpe = CPEManage.getInstance().getCurrentCPEDeivce();

                            // Only a current device reached from outside the LAN is asked to
                            // connect its MQTT business; none or a LAN device does nothing.
                            if (cpe != null && !cpe.IsInLAN()) {
                                cpe.connectMqttBusiness();
                            }
                        }
                    }

                });
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // 使用注解来约束以防止出现定义 int 类型却传入其余值的情况
    @IntDef({HasNoToolBar, HasBlueToolBarThings, HasWhiteToolBarThings, HasActionBar, HasToolBarThingsOverlay})
    public @interface ThemeProperty {
    }

    /**
     * Hook for subclasses that need router worker-thread messages.
     */
    public boolean isRouter() {
        return false;
    }

    @Override
    public void setTitleColor(@ColorRes int rids) {//修改statusbar颜色
       	// Overridden to recolour the status bar, not the title text; rids is a colour resource,
       	// used with dark text where supported, otherwise as the tint.
       	if (Utils.isCanModifyStatusbarTextcolor()) {//这时候的修改状态栏文字的颜色
            StatusBarCompat.setStatusBarColor(this, Utils.resToColor(rids), true);
        } else {
            setmTintColor(rids);
        }
    }
    /**
     * 设置状态栏颜色
     */
    public void setmTintColor(@ColorRes int color) {
        // mTintManager is null until onCreateTintManager runs, and stays null on the recreated
        // path, so earlier calls do nothing.
        if (mTintManager != null) {//防止出现null异常

            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setStatusBarTintResource(color);// 改变colorId修改状态栏颜色
        }
    }

    @TargetApi(19)
    public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        if (win != null) {
            WindowManager.LayoutParams winParams = win.getAttributes();
            // Only the translucent bit is set or cleared, leaving the other window flags intact;
            // setAttributes applies the change.
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }
    }

    // 设置status bar的颜色
    public void setStatusBar(int rids) {
        // Unlike setTitleColor, the fallback ignores rids and always tints with the primary text
        // colour.
        if (Utils.isCanModifyStatusbarTextcolor()) {//这里直接修改状态栏字体颜色
            StatusBarCompat.setStatusBarColor(this, Utils.resToColor(rids), true);
        } else {
            setmTintColor(R.color.zhc_colorTextPrimary);
        }
    }


    //初始化Handler
    public Handler getMyHandler() {
        // The no-argument Handler binds to the calling thread's Looper; onCreate calls this on the
        // main thread.
        if (handler == null)
            handler = new Handler() {
                @SuppressWarnings("unchecked")
                @Override
                public void handleMessage(Message msg) {
                    myHandleMessage(msg);
                }
            };
        return handler;
    }

    //初始化Handler
    public Handler getMyHandler(Handler.Callback callback) {

        // Returns a new Handler on each call; it is not stored or given to the router thread.
        return new Handler(callback);
    }

    /**
     * 展示推送Dialog
     */
    public DialogUtil dialog;

    public void showNotice(String title, String content, final Bundle bundle) {

        // Closing the open dialog first keeps notices from stacking.
        if (dialog != null) {
            dialog.close();
        }

        dialog = DialogUtil.showDialog(this, title,
                content,
                new DialogUtil.Button(Utils.resToString(R.string.to_look),
                        new DialogUtil.ButtonClickListener() {
                            @Override
                            public void onClick() {
                                try {
                                    // The bundle's "action" int picks the target screen, and
                                    // getInt gives 0 when it is missing; a null intent opens
                                    // nothing, and any exception is caught.
                                    Intent intent = MessageCenterController.getCroutonJumpIntentForDetail(HomecareActivity.this, bundle.getInt("action"), bundle);
                                    if (intent != null) {
                                        startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    if (LogSwitch.isLogOn) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        })
                ,
                new DialogUtil.Button(Utils.resToString(R.string.ignore_message),
                        new DialogUtil.ButtonClickListener() {
                            // No action of its own; only what DialogUtil does on a click happens.
                            @Override
                            public void onClick() {

                            }
                        })
        );
    }

    public void showNoticeOnly(String title, String content, final Bundle bundle) {

        if (dialog != null) {
            dialog.close();
        }

        // Passing null for the second button gives a dialog with only the acknowledge button.
        dialog = DialogUtil.showDialog(this, title,
                content,
                new DialogUtil.Button(Utils.resToString(R.string.I_get_it),
                        new DialogUtil.ButtonClickListener() {
                            @Override
                            public void onClick() {

                            }
                        })
                ,
                null
        );
    }
}
