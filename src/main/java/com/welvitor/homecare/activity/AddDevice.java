/*
 * Binds a camera to the user's account from a 15-character ID and a 19-character PIN that the user
 * types or that arrive as intent extras. Text watchers hide error rows, toggle the clear buttons
 * and insert a dash after each group of four PIN characters. The bind button checks both fields
 * and first looks for the ID among the hosts held by AppApplication.devHostPresenter. A match
 * opens QRCodeResultActivity; otherwise OssxRequest.bindCamera is called, and the result comes
 * back through onSuccess or onError as this ResponseListener. After a successful bind, a
 * device-list refresh is posted, and a dialog can lead on to network setup, with the target screen
 * chosen from the returned CameraModel.
 */
package com.welvitor.homecare.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ValbeTec.camera.activity.WifiConfigWithUPNP;
import com.peltelin.LogSwitch;
import com.google.zxing.client.android.CaptureActivity;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.SmartConfig.CNetConfigManger;
import com.welvitor.homecare.activity.SmartConfig.SmartConfig_hint;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.fragment.wificonfig.BaseFragment;
import com.welvitor.homecare.utils.EventReporter.AddDevEventReporter;
import com.welvitor.homecare.utils.EventReporter.CAEventReporter;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;

import de.greenrobot.event.EventBus;

import lib.zte.homecare.entity.DevData.Camera.CameraModel;
import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.volley.HomecareRequest.OssxRequest;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class AddDevice extends HomecareActivity implements ResponseListener
{
    public Toolbar toolbar;
    public TipDialog tipDialog;
    public EditText cidInput;
    public EditText seqInput;
    public ImageView snClearButton;
    public TextView snErrorMsg;
    public RelativeLayout snErrorLayout;
    public TextView pinErrorMsg;
    public RelativeLayout pinErrorLayout;
    public ImageView pinClearButton;
    public Button bindWifiButton;
    public TextView titleView;
    /**
     * Set when a bind response comes back with a null model. A later successful bind in the same
     * screen then returns to MainActivity instead of offering network setup.
     */
    public boolean unsupportedProduct;
    /**
     * The key listener sets this to 1 when the delete key is pressed. The PIN watcher reads it to
     * tell deletions from typing and sets it back to 0.
     */
    public int deleteKeyPressed;
    /**
     * The last PIN text that passed the four-characters-per-group check. It is restored when an
     * edit makes any group longer than four.
     */
    public String lastSeqText;
    public String mOid;
    public String seq;
    public CameraModel mCameraModel;

    public AddDevice()
    {
        super(R.string.null_tilte, AddDevice.class, 5);
    }

    /**
     * Passes the type and the current mOid. The only caller here uses type 0, when the ID is
     * already among the user's devices.
     */
    private void startQRCodeResult(int type)
    {
        Intent intent = new Intent(AddDevice.this, QRCodeResultActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("oid", mOid);
        startActivity(intent);
    }

    private void setupListeners()
    {
        cidInput = (EditText) findViewById(R.id.input_cid);
        seqInput = (EditText) findViewById(R.id.input_seq);
        snErrorLayout = (RelativeLayout) findViewById(R.id.sn_error_layout);
        pinErrorLayout = (RelativeLayout) findViewById(R.id.pin_error_layout);
        snClearButton = (ImageView) findViewById(R.id.sn_btn_clear);
        pinClearButton = (ImageView) findViewById(R.id.pin_btn_clear);
        snErrorMsg = (TextView) findViewById(R.id.sn_error_errmsg);
        pinErrorMsg = (TextView) findViewById(R.id.login_pwd_errmsg);
        bindWifiButton = (Button) findViewById(R.id.bind_wifi);

        snClearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cidInput.setText("");
            }
        });
        pinClearButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                seqInput.setText("");
            }
        });

        cidInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                snErrorLayout.setVisibility(View.GONE);
                if (TextUtils.isEmpty(s.toString()))
                {
                    snClearButton.setVisibility(View.GONE);
                }
                else
                {
                    snClearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        seqInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                pinErrorLayout.setVisibility(View.GONE);
                if (TextUtils.isEmpty(s.toString()))
                {
                    pinClearButton.setVisibility(View.GONE);
                }
                else
                {
                    pinClearButton.setVisibility(View.VISIBLE);
                }

                // The text is split on "-". If any piece has more than four characters, the edit
                // is rejected further down by restoring lastSeqText.
                String str = seqInput.getText().toString();
                String[] ss = str.split("-");
                boolean flag = true;
                for (int i = 0; i < ss.length; i++)
                {
                    if (ss[i].length() > 4)
                    {
                        flag = false;
                    }
                }
                if (flag)
                {
                    // The listener is re-attached on every accepted change. It only records the
                    // delete key and returns false, so the key event is still processed normally.
                    seqInput.setOnKeyListener(new View.OnKeyListener()
                    {

                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event)
                        {
                            if (keyCode == KeyEvent.KEYCODE_DEL)
                            {
                                deleteKeyPressed = 1;
                            }
                            return false;
                        }
                    });

                    // 当前为键盘输入
                    if (deleteKeyPressed == 0)
                    {
                        // 根据输入内容长度结果，判断是否自动添加"-"
                        int length = seqInput.getText().length();
                        // A dash is added when the length reaches 4, 9 or 14. For example, "ABCD"
                        // (length 4, 4+1=5) becomes "ABCD-". At length 19 the split gives four
                        // groups, so no dash is added and the PIN ends as 4×4 characters with 3
                        // dashes.
                        if ((length + 1) % 5 == 0)
                        {
                            String[] strArray = seqInput.getText().toString().split("-"); // 按照"-"分割的字符串数组
                            // 若按照"-"分割的字符串数组
                            // 长度不超过3则允许添加
                            if (strArray.length <= 3)
                            {
                                // setText triggers this watcher again. The new length (for example
                                // 5) fails the modulo test, so no second dash is added.
                                seqInput.setText(seqInput.getText() + "-");
                                seqInput.setSelection(seqInput.getText().length());
                            }

                        }

                        lastSeqText = seqInput.getText().toString();

                    }
                    // 当前为删除操作
                    else
                    {
                        // A deletion skips dash insertion. Deleting "ABCD-" down to "ABCD"
                        // therefore does not put the dash straight back.
                        lastSeqText = seqInput.getText().toString();
                        deleteKeyPressed = 0;
                    }
                }
                else
                {
                    seqInput.setText(lastSeqText);
                }

            }
        });

        // 绑定按钮
        bindWifiButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 验证CID是否为空
                if (TextUtils.isEmpty(cidInput.getText().toString()))
                {
                    cidInput.requestFocus();
                    snErrorLayout.setVisibility(View.VISIBLE);
                    snErrorMsg.setText(getString(R.string.cannot_empty));
                    return;
                }
                // 验证CID是否为15位
                if (cidInput.getText().toString().length() != 15)
                {
                    cidInput.requestFocus();
                    snErrorLayout.setVisibility(View.VISIBLE);
                    snErrorMsg.setText(getString(R.string.add_device_length_error));
                    return;
                }
                // 验证序列号是否为空
                if (TextUtils.isEmpty(seqInput.getText().toString()))
                {
                    seqInput.requestFocus();
                    pinErrorLayout.setVisibility(View.VISIBLE);
                    pinErrorMsg.setText(R.string.cannot_empty);
                    return;
                }
                // 验证序列号是否为19位
                if (seqInput.getText().length() != 19)
                {
                    seqInput.requestFocus();
                    pinErrorLayout.setVisibility(View.VISIBLE);
                    pinErrorMsg.setText(R.string.zhc_camera_pin_error_tip);
                    return;
                }

                // 执行绑定操作
                setSupportProgressBarIndeterminateVisibility(true);
                // The ID is upper-cased before both the duplicate check and the request, so IDs
                // typed in lower case still match existing hosts.
                mOid = cidInput.getText().toString().toUpperCase();
                seq = seqInput.getText().toString();
                // 向服务端添加camera

                for (DevHost device : AppApplication.devHostPresenter.getDevHosts())
                {
                    // Every host is cast to ZDevHost. A host of any other type would throw a
                    // ClassCastException here.
                    if (mOid.equals(((ZDevHost) device).getOid()))
                    {
                        startQRCodeResult(0);
                        return;
                    }
                }

                OssxRequest req = HttpAdapterManger.getOssxRequest();
                // The ZResponse carries the "/api/bind-camera" path, which onSuccess compares
                // before handling the result.
                req.bindCamera(mOid, seq, new ZResponse("/api/bind-camera", AddDevice.this));
                // The button stays hidden while the request is pending. onError and the null-model
                // path in onSuccess show it again.
                bindWifiButton.setVisibility(View.INVISIBLE);
                tipDialog.show();
            }
        });

        // The fields are pre-filled only when both the "oid" and "seq" extras are present. Setting
        // them runs the watchers above, so a PIN with a group longer than four is replaced by
        // lastSeqText.
        if (getIntent() != null)
        {
            String oid = getIntent().getStringExtra("oid");
            String sn = getIntent().getStringExtra("seq");
            if (oid != null && sn != null)
            {
                cidInput.setText(oid);
                seqInput.setText(sn);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = (TextView) getView(R.id.myTitle);
        titleView.setText(R.string.add_camera);
        setSupportActionBar(toolbar);

        setupListeners();
        tipDialog = new TipDialog(this);
        tipDialog.changeTipWhenShowing("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onError(String api, int errorCode)
    {
        // The error code is reported as a failure for this ID, and the button and dialog are reset
        // so the user can try again.
        AddDevEventReporter.setEVENT_ADCFail(mOid, String.valueOf(errorCode));
        bindWifiButton.setVisibility(View.VISIBLE);
        tipDialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key closes the screen directly instead of using the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    // HttpRequest回调
    @Override
    public void onSuccess(String api, Object obj)
    {
        if (api.equals("/api/bind-camera"))
        {
            try
            {
                tipDialog.dismiss();

                // A null result is treated as an unsupported product. The button comes back, and
                // the flag changes what a later successful bind does.
                if (obj == null)
                {
                    unsupportedProduct = true;

                    bindWifiButton.setVisibility(View.VISIBLE);
                    tipDialog.dismiss();
                    Toast.makeText(this, getString(R.string.zhc_no_supporte_product), Toast.LENGTH_SHORT).show();
                    return;
                }

                mCameraModel = (CameraModel) obj;
                String oid = mOid;
                // 通知刷新设备列表
                EventBus.getDefault().post(new RefreshDeviceListMessage(false, true, false, oid));

                Toast.makeText(this, getString(R.string.suc_bind_camera), Toast.LENGTH_SHORT).show();
                // This static flag is read outside this class, once a bind has succeeded.
                BaseFragment.isAddDevice = true;
                // Success goes through the same reporter as failures, with "succ" in place of an
                // error code.
                AddDevEventReporter.setEVENT_ADCFail(oid, "succ");
                if (unsupportedProduct)
                {
                    AppApplication.finishToActivity(MainActivity.class);
                }
                else
                {
                    CAEventReporter.setCameraEvent("CAAddOk");
                    AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setTitle(R.string.config_network)
                            .setMessage(R.string.enter_network_config).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener()
                            {

                                public void onClick(DialogInterface dialog, int which)
                                {
                                    CNetConfigManger.getInstance().setAddDeviceToConfigNet(true);
                                    CNetConfigManger.getInstance().setOid(mOid);
                                    Intent intent;
                                    // WifiConfigWithUPNP is used only when the model supports
                                    // neither smart-config variant. If either one is supported,
                                    // SmartConfig_hint is opened. Both receive the model and the
                                    // ID.
                                    if (Utils.isSupportSmartConfig(mCameraModel) == false && Utils.isSupportOrCodeSmartConfig(mCameraModel) == false)
                                    {
                                        intent = new Intent(AddDevice.this, WifiConfigWithUPNP.class);
                                    }
                                    else
                                    {
                                        intent = new Intent(AddDevice.this, SmartConfig_hint.class);
                                    }
                                    intent.putExtra("capability", mCameraModel);
                                    intent.putExtra("oid", mOid);
                                    AddDevice.this.startActivity(intent);
                                    AddDevice.this.finish();
                                    // Besides this screen, any open CaptureActivity is also
                                    // closed, so going back from network setup does not land on
                                    // the scanner.
                                    AppApplication.finishAtivity(CaptureActivity.class);
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Skipping network setup returns to MainActivity and reports
                                    // the skip for this ID.
                                    AppApplication.finishToActivity(MainActivity.class);
                                    CAEventReporter.setCameraEvent(mOid, "CAAddSkip");
                                }
                            }).setCancelable(true).create();
                    alertDialog.show();
                }

            }
            catch (Exception e)
            {
                if (LogSwitch.isLogOn)
                {
                    e.printStackTrace();
                }
            }

        }
    }

}
