/*
 * Shows and edits a lock's duress alarm settings: a fingerprint duress switch with its list of
 * duress fingerprints, and a password/key duress switch. Each onResume loads the settings, either
 * from in-memory experience data or from the device through one of two request paths picked by
 * LockRequestLinks.isNewApi. The newer path returns results through inline callbacks, while the
 * older one reports through onSuccess/onError keyed by URL string. Both paths end in the same
 * helpers: applyDuressHelp/bindDuressHelp for display and update/revert for the switches. The
 * duressHelp field holds the loaded settings, drives the views and is handed to the child screens.
 */
package com.talletia.smartlock.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.peltelin.LogSwitch;
import com.google.gson.JsonObject;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartlock.request.LockRequestLinks;
import com.talletia.smartlock.view.AddFingerprintItem;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.Utils;

import lib.zte.homecare.entity.DevData.Lock.LockDuressFingerprintInfo;
import lib.zte.homecare.entity.DevData.Lock.LockDuressFingerprintItem;
import lib.zte.homecare.entity.DevData.Lock.LockDuressHelp;
import lib.zte.homecare.entity.DevData.Lock.LockDuressKeyInfo;
import lib.zte.homecare.entity.DevData.LockOCF.LockKidnapAlarm;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

/**
 * 胁迫报警界面
 */
public class LockDuressAlarmActivity extends HomecareActivity implements View.OnClickListener, ResponseListener,AddFingerprintItem.DeleteFingerprintItem {
    public Toolbar toolbar;

    /**
     * When a click listener runs, the ToggleButton has already flipped, so isChecked() gives the
     * state the user asked for, not the one the lock currently has.
     */
    public ToggleButton fingerprintToggle;//指纹胁迫开关
    public ToggleButton keyToggle;//密码钥匙胁迫开关

    public LinearLayout fingerprintContentLayout;//胁迫指纹列表
    public LinearLayout fingerprintAddLayout;//添加布局
    public LinearLayout keyContentLayout;//密码钥匙胁迫开启后，展示的界面
    public LinearLayout fingerprintAlarmLayout;//指纹胁迫开启后，展示的界面

    /**
     * Busy dialog, shown before each device request and dismissed by the helpers that handle its
     * result.
     */
    public TipDialog tipDialog;

    /**
     * Null until the first load finishes; set in onResume for experience mode or in
     * applyDuressHelp otherwise.
     */
    public LockDuressHelp duressHelp;

    public LockDuressAlarmActivity() {
        super(R.string.null_tilte, LockDuressAlarmActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_duress_alarm);
        // Created once with an empty message and reused for every request.
        tipDialog = new TipDialog(this, "");

        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only listeners are wired here; data is loaded in onResume so it is refreshed each time
        // the screen returns to the front.
        initView();
    }

    private void initView() {
        fingerprintToggle = (ToggleButton) findViewById(R.id.duress_alarm_toggle);
        keyToggle = (ToggleButton) findViewById(R.id.key_duress_alarm_toggle);
        fingerprintAlarmLayout = (LinearLayout) findViewById(R.id.fingerprint_duress_alarm_content_layout);
        fingerprintContentLayout = (LinearLayout) findViewById(R.id.fingerprint_content_layout);
        fingerprintAddLayout = (LinearLayout) findViewById(R.id.fingerprint_content_add_layout);
        keyContentLayout = (LinearLayout) findViewById(R.id.key_duress_alarm_content_layout);

        fingerprintToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Experience mode only writes the new "1"/"0" into the in-memory model; no request
                // is sent.
                if (AppApplication.isExperience) {
                    duressHelp.getFingerHelpInfo().setEnable(fingerprintToggle.isChecked()?"1":"0");
                }else{
                    tipDialog.show();
                    // The newer API takes an integer 1/0 in JSON, while the older one below takes
                    // the string "1"/"0".
                    if (LockRequestLinks.isNewApi(AppApplication.deviceId)) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("fingerprintKidnapState",fingerprintToggle.isChecked()?1:0);
                        LockRequestLinks.setLockFingerprintKidnapEnable(AppApplication.deviceId, jsonObject, new LockRequestLinks.ResponseResult() {
                            @Override
                            public void success(Object response) {
                                updateFingerprintSection();
                            }

                            @Override
                            public void fail(CloudError cloudError) {
                                // The request failed, so the switch is flipped back to match the
                                // lock.
                                revertFingerprintToggle();
                            }
                        });
                    } else {
                        // The result of this older-API call arrives in onSuccess/onError under the
                        // URL "/api/setFingerHelpEnable".
                        HttpAdapterManger.getLockRequest().setFingerHelpEnable(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId), fingerprintToggle.isChecked() ? "1" : "0", new ZResponse("/api/setFingerHelpEnable", LockDuressAlarmActivity.this));
                    }
                }
            }
        });
        // Same flow as the fingerprint switch, for password/key duress, using passwordKidnapState
        // and "/api/setKeyHelpEnable".
        keyToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppApplication.isExperience){
                    duressHelp.getKeyHelpInfo().setEnable(keyToggle.isChecked()?"1":"0");
                }else {
                    tipDialog.show();
                    if (LockRequestLinks.isNewApi(AppApplication.deviceId)) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("passwordKidnapState",keyToggle.isChecked()?1:0);
                        LockRequestLinks.setLockPasswordKidnapEnable(AppApplication.deviceId, jsonObject, new LockRequestLinks.ResponseResult() {
                            @Override
                            public void success(Object response) {
                                updateKeySection();
                            }

                            @Override
                            public void fail(CloudError cloudError) {
                                revertKeyToggle();
                            }
                        });
                    } else {
                        HttpAdapterManger.getLockRequest().setKeyHelpEnable(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId), keyToggle.isChecked() ? "1" : "0", new ZResponse("/api/setKeyHelpEnable", LockDuressAlarmActivity.this));
                    }
                }
            }
        });

        // Both rows are handled by this activity's onClick switch on view id.
        fingerprintAddLayout.setOnClickListener(this);
        keyContentLayout.setOnClickListener(this);
    }


    /**
     * The dialog is dismissed before binding so it closes even if binding throws; any such
     * exception is swallowed and printed only when LogSwitch.isLogOn is set.
     */
    private void applyDuressHelp(LockDuressHelp lockDuressHelp) {
        tipDialog.dismiss();

        try {
            duressHelp = lockDuressHelp;
            bindDuressHelp();
        } catch (Exception ex) {
            if (LogSwitch.isLogOn) {
                ex.printStackTrace();
            }
        }
    }



    /**
     * Because the switch already shows the attempted state, negating it restores the previous one.
     * Example: it was off, the user taps it on, the request fails, so it goes back off and the
     * alarm section is set to GONE.
     */
    private void revertFingerprintToggle() {
        tipDialog.dismiss();
        fingerprintToggle.setChecked(!fingerprintToggle.isChecked());
        fingerprintAlarmLayout.setVisibility(fingerprintToggle.isChecked()?View.VISIBLE:View.GONE);
    }

    /**
     * The request succeeded, so the new switch state is kept and the section below is shown or
     * hidden to match it.
     */
    private void updateFingerprintSection() {
        tipDialog.dismiss();
        fingerprintAlarmLayout.setVisibility(fingerprintToggle.isChecked()?View.VISIBLE:View.GONE);
    }



    /**
     * Key counterpart of revertFingerprintToggle; it restores the switch and the key section's
     * visibility together.
     */
    private void revertKeyToggle() {
        tipDialog.dismiss();
        keyToggle.setChecked(!keyToggle.isChecked());
        keyContentLayout.setVisibility(keyToggle.isChecked()?View.VISIBLE:View.GONE);
    }

    private void updateKeySection() {
        tipDialog.dismiss();
        keyContentLayout.setVisibility(keyToggle.isChecked()?View.VISIBLE:View.GONE);
    }



    /**
     * Does not show the dialog itself; onResume and delete show it before calling. On the older
     * path the data comes back in onSuccess as "/api/getTotalHelpInfo", and a failure there only
     * dismisses the dialog in onError.
     */
    private void loadDuressHelp() {
        if (LockRequestLinks.isNewApi(AppApplication.deviceId)) {
            LockRequestLinks.getLockKidnapAlarmCfg(AppApplication.deviceId, new LockRequestLinks.ResponseResult() {
                @Override
                public void success(Object response) {
                    // The newer API returns a LockKidnapAlarm, which is turned into the same
                    // LockDuressHelp model the older path uses.
                    LockKidnapAlarm lockKidnapAlarm = (LockKidnapAlarm) response;
                    applyDuressHelp(lockKidnapAlarm.getLockDuressHelp());
                }

                @Override
                public void fail(CloudError cloudError) {
                    tipDialog.dismiss();
                }
            });
        } else {
            HttpAdapterManger.getLockRequest().getTotalHelpInfo(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId), new ZResponse("/api/getTotalHelpInfo", this));
        }
    }

    /**
     * Does nothing while duressHelp is null, and binds each section only when its info object is
     * present. Only an enable value of "1", in any case, counts as on; "0", any other text or null
     * turns the switch off and hides the section.
     */
    private void bindDuressHelp() {
        if (duressHelp != null) {
            LockDuressFingerprintInfo duressFingerprintInfo = duressHelp.getFingerHelpInfo();
            LockDuressKeyInfo duressKeyInfo = duressHelp.getKeyHelpInfo();
            if (duressFingerprintInfo!=null) {
                //绑定界面控件显示
                if ("1".equalsIgnoreCase(duressFingerprintInfo.getEnable())) {
                    fingerprintToggle.setChecked(true);
                    fingerprintAlarmLayout.setVisibility(View.VISIBLE);
                }else{
                    fingerprintToggle.setChecked(false);
                    fingerprintAlarmLayout.setVisibility(View.GONE);
                }

                //添加指纹
                fingerprintContentLayout.removeAllViews();
                // Each row spans the full width and is 50 dp tall, converted to pixels for this
                // screen.
                ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 50));
                for (LockDuressFingerprintItem duressFingerprintItem : duressHelp.getFingerHelpInfo().getItem()) {
                    // Each row gets its item, the whole settings object and this activity as its
                    // delete callback, so a row's delete action comes back to delete(itemId).
                    AddFingerprintItem addFingerprintItem = new AddFingerprintItem(this,duressFingerprintItem,duressHelp,this);
                    fingerprintContentLayout.addView(addFingerprintItem.getView(),layoutparams);
                }
            }
            if(duressKeyInfo!=null){
                if ("1".equalsIgnoreCase(duressKeyInfo.getEnable())) {
                    keyToggle.setChecked(true);
                    keyContentLayout.setVisibility(View.VISIBLE);
                }else{
                    keyToggle.setChecked(false);
                    keyContentLayout.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void delete(String itemId) {

        if(AppApplication.isExperience){
            for(LockDuressFingerprintItem duressFingerprintItem:duressHelp.getFingerHelpInfo().getItem()){
                if(duressFingerprintItem.getItemId().equals(itemId)){
                    duressHelp.getFingerHelpInfo().getItem().remove(duressFingerprintItem);
                    break;
                }
            }
            bindDuressHelp();
            return;
        }

        // On a real device the list is not edited locally; after a successful delete it is
        // reloaded from the lock, and a failure only closes the dialog.
        tipDialog.show();
        if (LockRequestLinks.isNewApi(AppApplication.deviceId)) {
            LockRequestLinks.delLockFingerprintKidnapCfg(AppApplication.deviceId, itemId, new LockRequestLinks.ResponseResult() {
                @Override
                public void success(Object result) {
                    loadDuressHelp();
                }

                @Override
                public void fail(CloudError cloudError) {
                    tipDialog.dismiss();
                }
            });
        } else {
            // Success here comes back through onSuccess as "/api/delFingerHelpInfo", which
            // triggers a reload.
            HttpAdapterManger.getLockRequest().delFingerHelpInfo(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId), itemId, new ZResponse("/api/delFingerHelpInfo", LockDuressAlarmActivity.this));
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fingerprint_content_add_layout: {
                boolean isFirst;
                // The flag lives in a private preferences file of its own and defaults to true, so
                // the first tap on a fresh install goes to the tip screen.
                SharedPreferences sharedPreferences = getSharedPreferences("addFingerprintDuress", MODE_PRIVATE);
                isFirst = sharedPreferences.getBoolean("isFirst", true);
                //判断是否第一次添加胁迫指纹
                if (isFirst) {
                    //第一次添加时先进入指纹说明界面
                    //将标志位设置为false，下次不再显示说明界面
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The flag is cleared before the tip screen opens, so the tip appears only
                    // once even if the user backs out without adding a fingerprint; commit writes
                    // it synchronously.
                    editor.putBoolean("isFirst", false);
                    editor.commit();
                    Intent intent2 = new Intent(this, LockAddFingerprintTipActivity.class);
                    // The whole loaded settings object travels to the next screen under the "data"
                    // key.
                    intent2.putExtra("data", duressHelp);
                    startActivity(intent2);
                } else {
                    Intent intent1 = new Intent(this, LockDuressFingerprintActivity.class);
                    intent1.putExtra("data", duressHelp);
                    startActivity(intent1);
                }
                break;
            }
            case R.id.key_duress_alarm_content_layout: {
                Intent intent1 = new Intent(this, LockDuressKeyActivity.class);
                // Only the key section of the loaded settings is passed to the key screen.
                intent1.putExtra("data", duressHelp.getKeyHelpInfo());
                startActivity(intent1);
                break;
            }
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume brings in changes made in the child screens. Experience mode
        // binds the shared demo data directly and shows no dialog.
        if(AppApplication.isExperience){
            duressHelp = AppApplication.lockExperienceData.getDuressAlarm();
            bindDuressHelp();
        }else{
            tipDialog.show();
            loadDuressHelp();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow also just closes the screen.
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(String url, Object obj) {
        if ("/api/getTotalHelpInfo".equals(url)) {
            applyDuressHelp((LockDuressHelp) obj);
        } else if("/api/setFingerHelpEnable".equals(url)){
            updateFingerprintSection();
        } else if("/api/setKeyHelpEnable".equals(url)){
            updateKeySection();
        }else if("/api/delFingerHelpInfo".equals(url)){
            loadDuressHelp();
        }
    }

    @Override
    public void onError(String url, int statusCode) {
        tipDialog.dismiss();
        if("/api/setFingerHelpEnable".equals(url)){
            revertFingerprintToggle();
        }else if("/api/setKeyHelpEnable".equals(url)){
            revertKeyToggle();
        }
    }


}
