/*
 * Shows a smart lock's common settings and lets the user change the voice style, voice language
 * and security mode, or rename the lock. onCreate fills the rows from the shared
 * AppApplication.lockCommonSet, and each tappable row opens a fresh two-choice bottom dialog.
 * Outside experience mode, a choice shows the loading dialog and sends either a JSON request
 * through LockRequestLinks or, for older locks, a legacy HttpAdapterManger call carrying a
 * per-device counter kept in SharedPreferences. Replies come back through the anonymous callbacks
 * or through onSuccess and onError. Success flips the shared value and redraws its label, so
 * lockCommonSet both sets the dialogs' checkmarks and stores the confirmed setting.
 */
package com.talletia.smartlock.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.google.gson.JsonObject;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartlock.request.LockRequestLinks;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.EventReporter.LockSetEventReporter;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.Utils;

import java.util.Collections;
import java.util.Comparator;

import lib.zte.homecare.entity.DevData.Lock.LockCommonSet;
import lib.zte.homecare.entity.DevData.Lock.LockKey;
import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

/**
 * 門鎖通用設置
 */
public class LockSettingCommonActivity extends HomecareActivity implements View.OnClickListener, ResponseListener {

    public Toolbar toolbar;
    public LinearLayout nameLayout;        // 門鎖名稱
    public LinearLayout keyIdLayout;       // 門鎖設備ID
    public LinearLayout modelLayout;       // 門鎖型號
    public LinearLayout languageLayout;    // 門鎖語音語言
    public LinearLayout voiceLayout;       // 門鎖語音模式
    public LinearLayout securityLayout;    // 門鎖安全模式設置
    public LinearLayout versionLayout;     // 門鎖版本
    public LinearLayout snLayout;          // 門鎖序列號
    public TextView nameText;
    public TextView keyIdText;
    public TextView modelText;             // 門鎖型號
    public TextView snText;                // 門鎖序列號
    public TextView versionText;           // 門鎖版本
    public TextView voiceText;
    public TextView languageText;
    public TextView securityText;
    /**
     * Shown before each lock request and dismissed by the success, fail or onError path of that
     * request.
     */
    public TipDialog tipDialog;            // 加載對話框
    /**
     * Opened in onCreate under a file named after the device id, so the languageId, securityId and
     * voiceid counters are kept separately for each lock.
     */
    public SharedPreferences preferences;
    /**
     * Shared by all three dialogs; each counter update is written with commit, which writes
     * synchronously.
     */
    public SharedPreferences.Editor editor;
    /**
     * Stays false unless onCreate counts at least two distinct key types. While it is false,
     * choosing the second security option only shows a toast.
     */
    public boolean multipleKeyTypes;       // 是否有兩種以上密碼

    public LockSettingCommonActivity() {
        super(R.string.null_tilte, LockSettingCommonActivity.class, 5);
    }

    /**
     * 創建門鎖語音語言選擇對話框
     *
     * @return  aligndialog
     */
    private AlignBottomDialog createLanguageDialog() {
        // A new dialog is built on each tap, so its checkmark reflects the value in lockCommonSet
        // at the moment it opens.
        final AlignBottomDialog d = new AlignBottomDialog(this,  R.layout.popup_lock_common);

        // When getContentView returns null, the dialog is returned with no texts or listeners set.
        if (d.getContentView() != null){

            TextView content1 = (TextView) d.getContentView().findViewById(R.id.choose1_tv);
            TextView content2 = (TextView) d.getContentView().findViewById(R.id.choose2_tv);

            ImageView img1 = (ImageView) d.getContentView().findViewById(R.id.choose1_img);
            ImageView img2 = (ImageView) d.getContentView().findViewById(R.id.choose2_img);

            RelativeLayout layout1 = (RelativeLayout) d.getContentView().findViewById(R.id.choose1_layout);
            RelativeLayout layout2 = (RelativeLayout) d.getContentView().findViewById(R.id.choose2_layout);

            Button cancelBtn = (Button) d.getContentView().findViewById(R.id.cancel);

            // Language 0 checks the first row (Chinese) and any other value checks the second
            // (English). The labels elsewhere treat 1 as English and anything else as Chinese.
            if (AppApplication.lockCommonSet.getVoicelanguage() == 0) {
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.GONE);
            } else {
                img1.setVisibility(View.GONE);
                img2.setVisibility(View.VISIBLE);
            }

            content1.setText(getString(R.string.smartlock_common_chinese_language));
            content2.setText(getString(R.string.smartlock_common_english_language));
            cancelBtn.setText(R.string.cancel);

            layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In experience mode no request is made; the shared value is flipped and the
                    // label redrawn at once.
                    if (AppApplication.isExperience) {
                        AppApplication.lockCommonSet.setVoicelanguage((AppApplication.lockCommonSet.getVoicelanguage() == 1) ? 0 : 1);
                        languageText.setText(AppApplication.lockCommonSet.getVoicelanguage()==1? getString(R.string.smartlock_common_english_language) : getString(R.string.smartlock_common_chinese_language));
                    }else {
                        // Nothing is sent when Chinese (0) is already set; the dialog just closes.
                        if (AppApplication.lockCommonSet.getVoicelanguage() != 0) {
                            // The counter is passed to the legacy call as a string and starts at 1
                            // when no value has been stored for this device.
                            int temp = preferences.getInt("languageId", 1);
                            tipDialog.show();
                            // isNewApi selects the JSON endpoint, whose reply reaches the callback
                            // in requestVoiceLanguage. Otherwise the legacy reply reaches
                            // onSuccess or onError tagged "/api/setvoicelanguage".
                            if (LockRequestLinks.isNewApi(AppApplication.deviceId)) {
                                requestVoiceLanguage("0");
                            } else {
                                HttpAdapterManger.getLockRequest().setLockVoiceLanguage(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId), AppApplication.proxyId, "0", temp + "", new ZResponse("/api/setvoicelanguage", LockSettingCommonActivity.this));
                            }
                            // The counter advances as soon as a request is issued, before any
                            // reply, and wraps within 1 to 255: 1 becomes 2, 254 becomes 255, and
                            // 255 becomes 1 because 255 % 255 is 0.
                            editor.putInt("languageId", (temp) % 255 + 1).commit();
                        }
                    }

                    // The choice dialog closes at once; the loading dialog stays up until the
                    // reply arrives.
                    d.dismiss();
                }
            });
            layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppApplication.isExperience) {
                        AppApplication.lockCommonSet.setVoicelanguage((AppApplication.lockCommonSet.getVoicelanguage() == 1) ? 0 : 1);
                        languageText.setText(AppApplication.lockCommonSet.getVoicelanguage()==1? getString(R.string.smartlock_common_english_language) : getString(R.string.smartlock_common_chinese_language));
                    }else {
                        // Same steps as the first row, for English (1): a request is sent only
                        // when the lock is not already set to English.
                        if (AppApplication.lockCommonSet.getVoicelanguage() != 1) {
                            int temp = preferences.getInt("languageId", 1);
                            tipDialog.show();
                            if (LockRequestLinks.isNewApi(AppApplication.deviceId)) {
                                requestVoiceLanguage("1");
                            } else {
                                HttpAdapterManger.getLockRequest().setLockVoiceLanguage(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId), AppApplication.proxyId, "1", temp + "", new ZResponse("/api/setvoicelanguage", LockSettingCommonActivity.this));
                            }
                            editor.putInt("languageId", (temp) % 255 + 1).commit();
                        }
                    }

                    d.dismiss();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A failure while closing is swallowed, and its stack trace is printed only
                    // when LogSwitch.isLogOn is set.
                    try {
                        d.dismiss();
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        return d;
    }

    /**
     * 創建門鎖安全模式設置對話框
     *
     * @return  aligndialog
     */
    private AlignBottomDialog createSecurityDialog() {
        final AlignBottomDialog d = new AlignBottomDialog(this,  R.layout.popup_lock_common);

        if (d.getContentView() != null){

            TextView content1 = (TextView) d.getContentView().findViewById(R.id.choose1_tv);
            TextView content2 = (TextView) d.getContentView().findViewById(R.id.choose2_tv);

            ImageView img1 = (ImageView) d.getContentView().findViewById(R.id.choose1_img);
            ImageView img2 = (ImageView) d.getContentView().findViewById(R.id.choose2_img);

            RelativeLayout layout1 = (RelativeLayout) d.getContentView().findViewById(R.id.choose1_layout);
            RelativeLayout layout2 = (RelativeLayout) d.getContentView().findViewById(R.id.choose2_layout);

            Button cancelBtn = (Button) d.getContentView().findViewById(R.id.cancel);

            // Mode 0 (normal) checks the first row; any other value checks the second.
            if (AppApplication.lockCommonSet.getModesecurity() == 0) {
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.GONE);
            } else {
                img1.setVisibility(View.GONE);
                img2.setVisibility(View.VISIBLE);
            }

            content1.setText(getString(R.string.smartlock_common_normal_security_mode));
            content2.setText(getString(R.string.smartlock_common_security_mode));
            cancelBtn.setText(R.string.cancel);

            layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppApplication.isExperience) {
                        AppApplication.lockCommonSet.setModesecurity((AppApplication.lockCommonSet.getModesecurity() == 1) ? 0 : 1);
                        securityText.setText(AppApplication.lockCommonSet.getModesecurity()==1? getString(R.string.smartlock_common_security_mode) : getString(R.string.smartlock_common_normal_security_mode));
                    }else {
                        // Normal mode is requested only when the lock is not already in it. The
                        // request takes the same new-API or legacy split as the language dialog,
                        // with "/api/setlockmode" as the legacy tag.
                        if (AppApplication.lockCommonSet.getModesecurity() != 0) {
                            int temp = preferences.getInt("securityId", 1);
                            tipDialog.show();
                            if (LockRequestLinks.isNewApi(AppApplication.deviceId)) {
                                requestModeSecurity("0");
                            } else {
                                HttpAdapterManger.getLockRequest().setLockSecurity(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId), AppApplication.proxyId, "0", temp + "", new ZResponse("/api/setlockmode", LockSettingCommonActivity.this));
                            }
                            // Uses its own securityId counter, advanced the same way. The
                            // open-mode event is reported right after sending, before the lock
                            // replies, so it is reported whatever the outcome.
                            editor.putInt("securityId", (temp) % 255 + 1).commit();

                            //門鎖事件上報-切換門鎖開鎖模式
                            LockSetEventReporter.setEVENT_LSOpenMode(AppApplication.deviceId,getString(R.string.smartlock_common_normal_security_mode));
                        }
                    }
                    d.dismiss();
                }
            });

            layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppApplication.isExperience) {
                        AppApplication.lockCommonSet.setModesecurity((AppApplication.lockCommonSet.getModesecurity() == 1) ? 0 : 1);

                        securityText.setText(AppApplication.lockCommonSet.getModesecurity()==1? getString(R.string.smartlock_common_security_mode) : getString(R.string.smartlock_common_normal_security_mode));
                    }else {
                        // Security mode needs at least two distinct key types on the lock, as
                        // counted in onCreate. Otherwise a toast is shown and no request or event
                        // report is made.
                        if (multipleKeyTypes) {
                            if (AppApplication.lockCommonSet.getModesecurity() != 1) {
                                int temp = preferences.getInt("securityId", 1);
                                tipDialog.show();
                                if (LockRequestLinks.isNewApi(AppApplication.deviceId)) {
                                    requestModeSecurity("1");
                                } else {
                                    HttpAdapterManger.getLockRequest().setLockSecurity(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId), AppApplication.proxyId, "1", temp + "", new ZResponse("/api/setlockmode", LockSettingCommonActivity.this));
                                }
                                editor.putInt("securityId", (temp) % 255 + 1).commit();

                                //門鎖事件上報-切換門鎖開鎖模式
                                LockSetEventReporter.setEVENT_LSOpenMode(AppApplication.deviceId,getString(R.string.smartlock_common_security_mode));
                            }
                        } else {
                            ToastUtil.makeText(getString(R.string.smartlock_common_security_mode_not_enable), Toast.LENGTH_SHORT);
                        }
                    }

                    // The dialog closes on all three outcomes: request sent, mode already set, or
                    // toast shown.
                    d.dismiss();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        d.dismiss();
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        return d;
    }

    /**
     * 創建門鎖語音設置對話框
     *
     * @return  aligndialog
     */
    private AlignBottomDialog createVoiceDialog() {
        final AlignBottomDialog d = new AlignBottomDialog(this, R.layout.popup_lock_common);

        if (d.getContentView() != null){

            TextView content1 = (TextView) d.getContentView().findViewById(R.id.choose1_tv);
            TextView content2 = (TextView) d.getContentView().findViewById(R.id.choose2_tv);

            ImageView img1 = (ImageView) d.getContentView().findViewById(R.id.choose1_img);
            ImageView img2 = (ImageView) d.getContentView().findViewById(R.id.choose2_img);

            RelativeLayout layout1 = (RelativeLayout) d.getContentView().findViewById(R.id.choose1_layout);
            RelativeLayout layout2 = (RelativeLayout) d.getContentView().findViewById(R.id.choose2_layout);

            Button cancelBtn = (Button) d.getContentView().findViewById(R.id.cancel);

            // Unlike the other two dialogs, the first row here stands for value 1 (voice) and the
            // second for 0 (silent), so the checkmark test is against 1.
            if (AppApplication.lockCommonSet.getVoicestyle() == 1) {
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.GONE);
            } else {
                img1.setVisibility(View.GONE);
                img2.setVisibility(View.VISIBLE);
            }

            content1.setText(getString(R.string.smartlock_common_voice_mode));
            content2.setText(getString(R.string.smartlock_common_silence_mode));
            cancelBtn.setText(R.string.cancel);

            layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppApplication.isExperience) {
                        AppApplication.lockCommonSet.setVoicestyle((AppApplication.lockCommonSet.getVoicestyle() == 1) ? 0 : 1);

                        voiceText.setText(AppApplication.lockCommonSet.getVoicestyle()==1? getString(R.string.smartlock_common_voice_mode) : getString(R.string.smartlock_common_silence_mode));
                    }else {
                        // Sends "1" only when the voice style is not already 1; the legacy tag is
                        // "/api/setvoicestyle" and the counter key is voiceid.
                        if (AppApplication.lockCommonSet.getVoicestyle() != 1) {
                            int temp = preferences.getInt("voiceid", 1);
                            tipDialog.show();
                            if (LockRequestLinks.isNewApi(AppApplication.deviceId)) {
                                requestVoiceStyle("1");
                            } else {
                                HttpAdapterManger.getLockRequest().setLockVoice(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId), AppApplication.proxyId, "1", temp + "", new ZResponse("/api/setvoicestyle", LockSettingCommonActivity.this));
                            }
                            editor.putInt("voiceid", (temp) % 255 + 1).commit();
                        }
                    }
                    d.dismiss();
                }
            });

            layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppApplication.isExperience) {
                        AppApplication.lockCommonSet.setVoicestyle((AppApplication.lockCommonSet.getVoicestyle() == 1) ? 0 : 1);

                        voiceText.setText(AppApplication.lockCommonSet.getVoicestyle()==1? getString(R.string.smartlock_common_voice_mode) : getString(R.string.smartlock_common_silence_mode));
                    }else {
                        // Silent (0) is requested only when the style is not already 0.
                        if (AppApplication.lockCommonSet.getVoicestyle() != 0) {
                            int temp = preferences.getInt("voiceid", 1);
                            tipDialog.show();
                            if (LockRequestLinks.isNewApi(AppApplication.deviceId)) {
                                requestVoiceStyle("0");
                            } else {
                                HttpAdapterManger.getLockRequest().setLockVoice(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId), AppApplication.proxyId, "0", temp + "", new ZResponse("/api/setvoicestyle", LockSettingCommonActivity.this));
                            }
                            editor.putInt("voiceid", (temp) % 255 + 1).commit();
                        }
                    }
                    d.dismiss();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        d.dismiss();
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        return d;
    }

    /**
     * 設置門鎖語音模式
     */
    private void requestVoiceStyle(String style) {
        // Builds a one-property JSON body such as {"voiceStyle":"1"} and sends it through
        // setLockMode for the current device.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("voiceStyle", style);
        LockRequestLinks.setLockMode(AppApplication.deviceId, jsonObject, new LockRequestLinks.ResponseResult() {
            @Override
            public void success(Object result) {
                tipDialog.dismiss();
                // The stored style is flipped rather than set from the argument. This ends on the
                // requested value because the dialogs call here only when the current value
                // differs from it, and they use only 0 and 1.
                AppApplication.lockCommonSet.setVoicestyle((AppApplication.lockCommonSet.getVoicestyle() == 1) ? 0 : 1);
                voiceText.setText(AppApplication.lockCommonSet.getVoicestyle()==1? getString(R.string.smartlock_common_voice_mode) : getString(R.string.smartlock_common_silence_mode));
            }

            @Override
            public void fail(CloudError error) {
                // On failure only the loading dialog closes; the stored value and the label keep
                // the old setting.
                tipDialog.dismiss();
            }
        });
    }

    /**
     * 設置門鎖安全模式
     */
    private void requestModeSecurity(String style) {
        // Same flow as requestVoiceStyle with the key modeSecurity; success flips the stored mode
        // and redraws securityText.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("modeSecurity", style);
        LockRequestLinks.setLockMode(AppApplication.deviceId, jsonObject, new LockRequestLinks.ResponseResult() {
            @Override
            public void success(Object result) {
                tipDialog.dismiss();
                AppApplication.lockCommonSet.setModesecurity((AppApplication.lockCommonSet.getModesecurity() == 1) ? 0 : 1);
                securityText.setText(AppApplication.lockCommonSet.getModesecurity()==1? getString(R.string.smartlock_common_security_mode) : getString(R.string.smartlock_common_normal_security_mode));
            }

            @Override
            public void fail(CloudError error) {
                tipDialog.dismiss();
            }
        });
    }

    /**
     * 設置門鎖語音語言
     */
    private void requestVoiceLanguage(String style) {
        // Same flow with the key voiceLanguage; success flips the stored language, and 1 is shown
        // as English.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("voiceLanguage", style);
        LockRequestLinks.setLockMode(AppApplication.deviceId, jsonObject, new LockRequestLinks.ResponseResult() {
            @Override
            public void success(Object result) {
                tipDialog.dismiss();
                AppApplication.lockCommonSet.setVoicelanguage((AppApplication.lockCommonSet.getVoicelanguage() == 1) ? 0 : 1);
                languageText.setText(AppApplication.lockCommonSet.getVoicelanguage()==1? getString(R.string.smartlock_common_english_language) : getString(R.string.smartlock_common_chinese_language));
            }

            @Override
            public void fail(CloudError error) {
                tipDialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with a non-empty name extra updates the label, whatever the request or result
        // code; a null intent or an empty name leaves the label unchanged.
        if (data != null) {
            String name = data.getStringExtra("name");
            if (!TextUtils.isEmpty(name)) {
                nameText.setText(name);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_setting_common);
        // Each lock gets its own preferences file, named by AppApplication.deviceId.
        preferences = getSharedPreferences(AppApplication.deviceId, Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Created once here and reused for every request made from this screen.
        tipDialog = new TipDialog(this, "");

        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        nameLayout = (LinearLayout) findViewById(R.id.lock_common_name_layout);
        keyIdLayout = (LinearLayout) findViewById(R.id.lock_common_key_id_layout);
        voiceLayout = (LinearLayout) findViewById(R.id.lock_common_voice_layout);
        languageLayout = (LinearLayout) findViewById(R.id.lock_common_language_layout);
        securityLayout = (LinearLayout) findViewById(R.id.lock_common_security_layout);
        versionLayout = (LinearLayout) findViewById(R.id.lock_version_layout);
        modelLayout = (LinearLayout) findViewById(R.id.lock_model_layout);
        snLayout = (LinearLayout) findViewById(R.id.lock_sn_layout);
        nameText = (TextView) findViewById(R.id.lock_common_name);
        keyIdText = (TextView) findViewById(R.id.lock_common_key_id);
        versionText = (TextView) findViewById(R.id.lock_version);
        voiceText = (TextView) findViewById(R.id.lock_common_voice);
        languageText = (TextView) findViewById(R.id.lock_common_language);
        securityText = (TextView) findViewById(R.id.lock_common_security);
        modelText = (TextView) findViewById(R.id.lock_model);
        snText = (TextView) findViewById(R.id.lock_sn);
        // Experience mode reads the name from the demo data. Otherwise it comes from the device
        // host, and the label stays empty when no host is found for the id.
        if (AppApplication.isExperience){
            nameText.setText(AppApplication.lockExperienceData.getName());
        } else {
            ZDevHost devHost = AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId);
            if (devHost != null) {
                nameText.setText(devHost.getName());
            }
        }
        // The rows below are filled only when lockCommonSet is loaded. When it is null, no texts
        // or long-press copies are set up, but the four click listeners at the end are still
        // attached.
        if (AppApplication.lockCommonSet != null) {
            // The model and version rows appear only for locks on the new API. The model row joins
            // lockmodel and version with a space; the version row joins productmodel and
            // fwversion.
            if (LockRequestLinks.isNewApi(AppApplication.deviceId)) {
                modelText.setText(AppApplication.lockCommonSet.getLockmodel() + " " + AppApplication.lockCommonSet.getVersion());
                versionText.setText(AppApplication.lockCommonSet.getProductmodel() + " " + AppApplication.lockCommonSet.getFwversion());
                modelLayout.setVisibility(View.VISIBLE);
                versionLayout.setVisibility(View.VISIBLE);
            } else {
                modelLayout.setVisibility(View.GONE);
                versionLayout.setVisibility(View.GONE);
            }
            // Comparing with equals on the literal means a null lock model goes to the else branch
            // and the serial is shown.
            if ("HL636".equals(AppApplication.lockCommonSet.getLockmodel())) {
                // 若為HL636則不顯示門鎖序列號
                snLayout.setVisibility(View.GONE);
            } else {
                snText.setText(AppApplication.lockCommonSet.getSn());
                snLayout.setVisibility(View.VISIBLE);
            }

            keyIdText.setText(AppApplication.lockCommonSet.getDeviceId());
            // The labels map 1 to voice, English and security mode, and any other value to silent,
            // Chinese and normal mode.
            voiceText.setText(getString(AppApplication.lockCommonSet.getVoicestyle() == 1 ? R.string.smartlock_common_voice_mode : R.string.smartlock_common_silence_mode));
            languageText.setText(getString(AppApplication.lockCommonSet.getVoicelanguage() == 1 ? R.string.smartlock_common_english_language : R.string.smartlock_common_chinese_language));
            securityText.setText(getString(AppApplication.lockCommonSet.getModesecurity() == 1 ? R.string.smartlock_common_security_mode : R.string.smartlock_common_normal_security_mode));
            // Any status other than 1 hides the four editable rows, leaving only the read-only
            // details.
            if (AppApplication.lockCommonSet.getStatus() != 1) {
                nameLayout.setVisibility(View.GONE);
                voiceLayout.setVisibility(View.GONE);
                languageLayout.setVisibility(View.GONE);
                securityLayout.setVisibility(View.GONE);
            }

            // 當存在兩種以上類型時，支持普通模式和安全模式切換
            if (!AppApplication.lockCommonSet.getPasswords().isEmpty()) {
                // Sorts the shared password list in place by ascending type, so keys of equal type
                // sit together for the count below.
                Collections.sort(AppApplication.lockCommonSet.getPasswords(), new Comparator<LockKey>() {
                    @Override
                    public int compare(LockKey lhs, LockKey rhs) {
                        return lhs.getType() - rhs.getType();
                    }
                });

                // Counts type changes while walking the sorted list from a starting type of 0:
                // types 1,1,3 give a count of 2 and set the flag, while types 2,2 give 1. A key of
                // type 0 adds nothing because it matches the starting value.
                int count = 0;
                int beforeType = 0;
                for (LockKey k : AppApplication.lockCommonSet.getPasswords()) {
                    if (k.getType() != beforeType) {
                        beforeType = k.getType();
                        count++;
                    }
                }
                // 存在兩種以上密碼
                multipleKeyTypes = (count > 1);
            }

            // A long press copies the shown value to the clipboard, reading lockCommonSet again at
            // press time. Returning true marks the press as handled.
            keyIdLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Utils.copyTextClip(AppApplication.lockCommonSet.getDeviceId());
                    return true;
                }
            });
            // Copies the same productmodel and fwversion text that versionText shows.
            versionLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Utils.copyTextClip(AppApplication.lockCommonSet.getProductmodel() + " " + AppApplication.lockCommonSet.getFwversion());
                    return true;
                }
            });
            modelLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Utils.copyTextClip(AppApplication.lockCommonSet.getLockmodel() + " " + AppApplication.lockCommonSet.getVersion());
                    return true;
                }
            });
            snLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Utils.copyTextClip(AppApplication.lockCommonSet.getSn());
                    return true;
                }
            });
        }
        // Only these four rows respond to taps; onClick routes them by view id.
        nameLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        securityLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Renaming opens LockModifyNameActivity with the current name and request code 1, and the
        // returned name arrives in onActivityResult. The other three rows each build and show a
        // fresh choice dialog.
        switch (v.getId()) {
            case R.id.lock_common_name_layout:
                Intent intent = new Intent(this, LockModifyNameActivity.class);
                intent.putExtra("name", nameText.getText().toString());
                startActivityForResult(intent, 1);
                break;
            case R.id.lock_common_voice_layout:
                createVoiceDialog().show();
                break;
            case R.id.lock_common_language_layout:
                createLanguageDialog().show();
                break;
            case R.id.lock_common_security_layout:
                createSecurityDialog().show();
                break;
        }
    }

    @Override
    public void onError(String stringRequest, int errorNo) {
        // A failed legacy request only closes the loading dialog; lockCommonSet and the labels
        // keep their values.
        tipDialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes the screen; repeat events from a held key go to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen the same way back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(String stringRequest, Object result) {
        tipDialog.dismiss();
        // The path tag given to each ZResponse identifies which setting changed; that value is
        // flipped and its label redrawn. This matches the request because it was sent only when
        // the value differed. Any other tag only closes the loading dialog.
        if ("/api/setvoicelanguage".equals(stringRequest)) {
            AppApplication.lockCommonSet.setVoicelanguage((AppApplication.lockCommonSet.getVoicelanguage() == 1) ? 0 : 1);
            languageText.setText(getString(AppApplication.lockCommonSet.getVoicelanguage() == 1 ? R.string.smartlock_common_english_language : R.string.smartlock_common_chinese_language));
        } else if ("/api/setvoicestyle".equals(stringRequest)) {
            AppApplication.lockCommonSet.setVoicestyle((AppApplication.lockCommonSet.getVoicestyle() == 1) ? 0 : 1);
            voiceText.setText(getString(AppApplication.lockCommonSet.getVoicestyle() == 1 ? R.string.smartlock_common_voice_mode : R.string.smartlock_common_silence_mode));
        } else if ("/api/setlockmode".equals(stringRequest)) {
            AppApplication.lockCommonSet.setModesecurity((AppApplication.lockCommonSet.getModesecurity() == 1) ? 0 : 1);
            securityText.setText(getString(AppApplication.lockCommonSet.getModesecurity() == 1 ? R.string.smartlock_common_security_mode : R.string.smartlock_common_normal_security_mode));
        }
    }

}
