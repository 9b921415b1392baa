/*
 * Settings screen that shows the app version and push switch, opens the security, privacy,
 * feedback, about and update screens, and signs the user out. The push, change-password and
 * sign-out rows appear only when AppApplication.UserName is set. Touching the push toggle blocks
 * sign-out for three seconds through the shared canSignout flag and a delayed runnable. Confirming
 * sign-out fires a server request and then runs signOut2 at once, which wipes the saved password
 * and session state, posts event-bus messages and closes the screen. The static instence field
 * exposes the live screen to other code.
 */
package com.welvitor.homecare.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.data.Account;
import com.welvitor.homecare.data.DatabaseHelper;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.download.VideoDownloadManager;
import com.welvitor.homecare.privacy.PrivacyManager;
import com.welvitor.homecare.activity.AboutActivity;
import com.welvitor.homecare.updataAPK.AppUpdateManager;
import com.welvitor.homecare.utils.EventReporter.MyEventReporter;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.Log.LocalLog;
import com.welvitor.homecare.utils.LoginUtils.FreeLoginHelper;
import com.welvitor.homecare.utils.LoginUtils.LoginController;
import com.welvitor.homecare.utils.PushSetting;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceList;
import com.welvitor.homecare.utils.eventbus.SignoutMessage;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.List;

import com.welvitor.homecare.utils.DialogUtil;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class SystemSettingActivity extends HomecareActivity implements ResponseListener{

    private static final String TAG = SystemSettingActivity.class.getSimpleName();
    /** The open settings screen (set in onCreate, cleared in onDestroy), for the push receiver's sign-out gate. */
    private static SystemSettingActivity instence;

    /**
     * Returns null when no settings screen exists or after the current one was destroyed, so
     * callers must check for null.
     */
    public static SystemSettingActivity getInstence() {
        return instence;
    }
    private RelativeLayout changePwdLayout;
    private ToggleButton pushToggle;
    private LinearLayout feedBackLayout;
    private LinearLayout aboutUsLayout;
    private TextView versionText;
    private RelativeLayout signoutLayout;
    private Toolbar toolbar;
    private TextView titleView;
    private Handler handler;
    private TipDialog tipDialog;

    /**
     * Sign-out gate: false while a push change is settling. The sign-out click handler reads it,
     * and the push toggle, enableSignoutRunnable and setCanSignout write it.
     */
    private boolean canSignout = true;

    private ImageView securityNewDot;
    private ImageView privacyNewDot;
    private RelativeLayout privacyLayout;
    private LinearLayout checkUpdateLayout;

    // Re-enables sign-out after the push setting change has had time to apply
    final private Runnable enableSignoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!canSignout)
                canSignout = true;
        }
    };

    public SystemSettingActivity() {
        super(Integer.valueOf(R.string.null_tilte), SystemSettingActivity.class, 5);
    }

    /**
     * Looks up the views, shows or hides the rows that need a login, attaches every click handler
     * and fills in the version and toggle state. It relies on handler and tipDialog already being
     * set by onCreate.
     */
    private void initView() {
        changePwdLayout = (RelativeLayout) findViewById(R.id.change_pwd);
        pushToggle = (ToggleButton) findViewById(R.id.set_push);
        feedBackLayout = (LinearLayout) findViewById(R.id.feed_back);
        aboutUsLayout = (LinearLayout) findViewById(R.id.more_about_us);
        signoutLayout = (RelativeLayout) findViewById(R.id.signout);
        versionText = (TextView) findViewById(R.id.version);
        securityNewDot = (ImageView) findViewById(R.id.security_new_dot);
        checkUpdateLayout = (LinearLayout) findViewById(R.id.check_update);
        privacyLayout = (RelativeLayout) findViewById(R.id.privacy);
        privacyNewDot = (ImageView) findViewById(R.id.privacy_new_dot);

        // An empty or null user name means no one is logged in, so the push, change-password and
        // sign-out rows are hidden.
        if (TextUtils.isEmpty(AppApplication.UserName)) {
            findViewById(R.id.push_layout).setVisibility(View.GONE);
            changePwdLayout.setVisibility(View.GONE);
            signoutLayout.setVisibility(View.GONE);
        } else {
            findViewById(R.id.push_layout).setVisibility(View.VISIBLE);
            changePwdLayout.setVisibility(View.VISIBLE);
            signoutLayout.setVisibility(View.VISIBLE);
        }

        changePwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEventReporter.setEVENT_MySecuritySetting();
                Intent intent = new Intent(SystemSettingActivity.this, SecurityActivity.class);
                startActivity(intent);
            }
        });

        // A long press copies the version with a leading "V" to the clipboard. Returning false
        // leaves the long press unconsumed.
        findViewById(R.id.app_version).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PackageManager packageManager = getPackageManager();
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                    Utils.copyTextClip("V" + packageInfo.versionName);

                } catch (PackageManager.NameNotFoundException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        pushToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-out is blocked before the push change is sent. Each click posts its own
                // runnable, so clicks at 0 s and 2 s re-enable sign-out at 3 s, when the first
                // runnable fires, not at 5 s.
                canSignout = false;
                handler.postDelayed(enableSignoutRunnable, 3000L);
                // The global flag is updated before PushSetting is told, so updateVersionInfo
                // shows the new state on later visits.
                AppApplication.BackgroundPush = pushToggle.isChecked();
                PushSetting.getInstance(TAG).setPush(AppApplication.BackgroundPush);
            }
        });

        feedBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEventReporter.setEVENT_MyQQService();
                Intent intent = new Intent(SystemSettingActivity.this,
                        QQcustomerserviceActivity.class);
                // The server-provided help URL wins. Only when it is empty or null does the screen
                // fall back to the value stored in AppApplication.requestUrl under a fixed key
                // (optString gives "" if the key is absent).
                String url = AppApplication.getServerInfo().getZteQqhelpurl();
                if (TextUtils.isEmpty(url)) {
                    intent.putExtra("url",
                            AppApplication.requestUrl.optString("v.ztehome.com.cn/ztesmallqq"));
                } else {
                    intent.putExtra("url", url);
                }
                startActivity(intent);
            }
        });

        aboutUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEventReporter.setEVENT_MyAboutUs();
                Intent intent = new Intent(SystemSettingActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        signoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While a push change is pending, the user only gets a wait toast and no
                // confirmation dialog.
                if (!canSignout) {
                    Toast.makeText(SystemSettingActivity.this, R.string.system_setting_wait_tips,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                DialogUtil.showDialog(
                        SystemSettingActivity.this,
                        getString(R.string.zhc_camera_quit_ensure),
                        null,
                        new DialogUtil.Button(getString(R.string.ok), new DialogUtil.ButtonClickListener() {
                            @Override
                            public void onClick() {
                                tipDialog.show();
                                // The server sign-out is sent without waiting: onSuccess and
                                // onError do nothing, and local cleanup in signOut2 runs straight
                                // after.
                                HttpAdapterManger.getOssxRequest().signOut(
                                        new ZResponse("/api/signout", SystemSettingActivity.this));
                                MyEventReporter.setMyEvent("MyLogout");
                                signOut2();
                            }
                        }),
                        new DialogUtil.Button(getString(R.string.cancel), new DialogUtil.ButtonClickListener() {
                            @Override
                            public void onClick() {
                            }
                        }), false);


            }
        });

        checkUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUpdateManager.getInstance().checkAppUpdate(SystemSettingActivity.this,
                        AppApplication.getServerInfo().getApp_act(), true);
            }
        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SystemSettingActivity.this,
                        PrivacyActivity.class));
            }
        });

        updateVersionInfo();
    }

    /**
     * Local sign-out, which runs whatever the server replies. It clears the saved password of the
     * matching account, logs the action, stops downloads, clears the web view cache, resets the
     * app session, turns off auto-login, posts SignoutMessage and RefreshDeviceList, and finishes
     * the screen.
     */
    private void signOut2() {
        tipDialog.dismiss();
        LocalLog log = LocalLog.open();
        try {
            RuntimeExceptionDao<Account, Integer> accountDataDao =
                    OpenHelperManager.getHelper(this, DatabaseHelper.class).getAccountDataDao();

            // Only the first stored account whose name matches is updated; the break stops the
            // scan. An empty table skips the loop.
            List<Account> list = accountDataDao.queryBuilder().query();
            if (!list.isEmpty()) {
                for (Account a : list) {
                    String name = a.getName();
                    // Names accepted by Utils.isValidChinaMobile are stored without a country
                    // prefix. For example, a stored name N is compared as "0086"+N,
                    // case-insensitively, against the logged-in name.
                    if (Utils.isValidChinaMobile(name)) {
                        name = "0086" + name;
                    }

                    if (name.equalsIgnoreCase(AppApplication.UserName)) {
                        a.setPassword("");
                        accountDataDao.update(a);
                        break;
                    }

                }
            }

        } catch (SQLException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        } finally {
            // Pairs with the getHelper call above so the helper's reference count is released even
            // when the query throws.
            OpenHelperManager.releaseHelper();
        }

        // LocalLog.open may return null. The user name is still readable here because
        // AppApplication.clear runs later.
        if (log != null) {
            log.info("action---SignOut", "message---username:" + AppApplication.UserName);
        }

        // Push interception is switched on before the session is cleared.
        MyPreferenceManager.getInstance().setInterceptPush(true);
        VideoDownloadManager.getInstance().stopAll();
        Utils.clearWebviewCache(AppApplication.getAppContext());

        // Must follow the account update and the log line above, since both read
        // AppApplication.UserName.
        AppApplication.clear();
        LoginController.autoController(this, null, false);
        FreeLoginHelper.getInstance().clearUserDataAccount();
        EventBus.getDefault().post(new SignoutMessage());
        EventBus.getDefault().post(new RefreshDeviceList());
        finish();
    }

    /**
     * Shows "V" plus the installed versionName. Any lookup error is printed when logging is on and
     * passed to ExceptionHandler. The method also hides feedback on the US build and syncs the
     * toggle with AppApplication.BackgroundPush.
     */
    private void updateVersionInfo() {
        PackageInfo packInfo;
        try {
            packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText.setText("V" + packInfo.versionName);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            ExceptionHandler.handleError(this, e);
        }

        feedBackLayout.setVisibility(Utils.isUSVersion() ? View.GONE : View.VISIBLE);
        pushToggle.setChecked(AppApplication.BackgroundPush);
    }

    /**
     * Lets other code open or close the sign-out gate directly, skipping the three-second delay.
     */
    public void setCanSignout(boolean canSignout) {
        this.canSignout = canSignout;
    }

    @Override
    public void onError(String apiName, int retcode) {

    }

    @Override
    public void onSuccess(String apiName, Object response) {

    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points to this screen, so a newer screen
        // created before this one is destroyed stays reachable.
        if (instence == this) {
            instence = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The order matters: handler and tipDialog must exist before initView, because the click
     * handlers use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instence = this;
        setContentView(R.layout.activity_system_setting);
        toolbar = (Toolbar) getView(R.id.toolbar_actionbar_portrait);
        titleView = (TextView) getView(R.id.myTitle);
        setSupportActionBar(toolbar);
        titleView.setText(getString(R.string.setting));
        handler = new Handler();
        tipDialog = new TipDialog(this, "");
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();
        // The toolbar's home arrow closes the screen. Other items go to the base class.
        if (i == android.R.id.home) {
            finish();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume, so the dots reflect preference changes made while other
        // screens were on top. Only show type 1 makes the security dot visible.
        int securityShowType = MyPreferenceManager.getInstance().getSecurityLoginShowType();
        if (securityShowType == 1) {
            securityNewDot.setVisibility(View.VISIBLE);
        }else{
            securityNewDot.setVisibility(View.GONE);
        }

        privacyNewDot.setVisibility(PrivacyManager.getInstance().showPrivacyDot() ? View.VISIBLE : View.GONE);
    }
}
