/*
 * Lets the user give a camera device a new name, either typed in or picked from a grid of preset
 * names. The camera picture is chosen from the platform type of the cached device, when one exists
 * for the "oid" extra. Saving sends two requests, a nickname upsert and a nickname-change push,
 * and both report back to this activity's onSuccess and onError. Only success of the upsert
 * updates the cached name, posts an EventBus refresh and moves on to the cloud storage purchase
 * screen. Back and the home icon both call AppApplication.finishToActivity with MainActivity
 * before closing.
 */
package com.welvitor.homecare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.EventReporter.AddDevEventReporter;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceRecycleViewMessage;

import de.greenrobot.event.EventBus;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

/**
 * Each request is wrapped in a ZResponse carrying a path string, and the callbacks tell the
 * responses apart by comparing the url they receive with that string.
 */
public class RenameCameraActivity extends HomecareActivity implements ResponseListener {
    public EditText renameInput;
    /**
     * Filled by the CameraNameAdapter constructor and indexed by the grid click listener with the
     * clicked position, so the adapter must be built before any click can arrive.
     */
    public String[] cameraNames;
    public CameraNameAdapter nameAdapter;
    public GridView nameList;
    public Button saveButton;
    /**
     * Shown when save passes validation and dismissed by the first onSuccess or onError to arrive
     * from either request.
     */
    public TipDialog loadingDialog;
    /**
     * Key used to look up the cached host, to target both rename requests, and to pass on to
     * BuyCloudStorageActivity.
     */
    public String deviceOid;
    public Toolbar toolbar;
    public ImageView cameraPic;

    public RenameCameraActivity() {
        super(R.string.null_tilte, RenameCameraActivity.class, 5);
    }

    @Override
    public void finish() {
        // Every way out of this screen ends here, so the flag is set after a successful rename and
        // after back or home alike.
        AppApplication.RefreshByNetworkConfig=true;
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename_camera);
        loadingDialog = new TipDialog(this,"");
        Intent intent = getIntent();
        deviceOid = intent.getStringExtra("oid");
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        //对应ToolBar的onOptionsItemSelected()方法
        getSupportActionBar().setHomeButtonEnabled(true);
        //允许用户点击图标
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        renameInput = (EditText) findViewById(R.id.rename);
        nameList = (GridView) findViewById(R.id.list);
        saveButton = (Button) findViewById(R.id.save);
        cameraPic=(ImageView)findViewById(R.id.camera_pic);
        // A picture is set only when a host is cached for this oid and its reside user data is
        // non-null; otherwise the image from the layout stays.
        if(AppApplication.devHostPresenter.getDevHost(deviceOid)!=null){
            DevHost devHost=AppApplication.devHostPresenter.getDevHost(deviceOid);
            if(devHost!=null) {
                Camera camera = (Camera) devHost.getResideUserData();
                if(camera!=null) {
                    int cameraPlatformType=CameraUtils.getCameraPlatform(camera.getType());
                    // Types 1, 2, 3, 5 and 6 each have their own picture; 4 or any other value
                    // falls to default, so a type of 4 shows camera_wifi_320.
                    switch (cameraPlatformType) {
                        case 1:
                            cameraPic.setImageResource(R.drawable.camera_wifi_320);
                            break;
                        case 2:
                            cameraPic.setImageResource(R.drawable.camera_wifi_520);
                            break;
                        case 3:
                            cameraPic.setImageResource(R.drawable.camera_wifi_1080);
                            break;

                        case 5:
                            cameraPic.setImageResource(R.drawable.camera_wifi_pro2k);
                            break;
                        case 6:
                            cameraPic.setImageResource(R.drawable.camera_wifi_hs562);
                            break;
                        default:
                            cameraPic.setImageResource(R.drawable.camera_wifi_320);
                            break;
                    }
                }
            }
        }



        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is refused here; text made only of spaces is not empty and
                // is sent as the new name.
                if (TextUtils.isEmpty(renameInput.getText())) {
                    ToastUtil.makeText(getString(R.string.cannot_empty), Toast.LENGTH_SHORT);
                } else {
                    loadingDialog.show();
                    AddDevEventReporter.setEVENT_ADCModifyName(deviceOid); //上报添加摄像头修改别名事件
                    // Both calls read the input text at click time, and the client ODM value for
                    // the device is sent along with the upsert.
                    HttpAdapterManger.getOssxRequest().OssxSetNickName(deviceOid, renameInput.getText().toString(),AppApplication.devHostPresenter.getClientOdm(deviceOid), new ZResponse("/api/upsert-hostname", RenameCameraActivity.this));
                    HttpAdapterManger.getPushRequest().setMessageNickNameChange(deviceOid, renameInput.getText().toString(), new ZResponse("/api/v3/userenv/change-nickname", RenameCameraActivity.this));
                }
            }
        });
        nameAdapter = new CameraNameAdapter(this);
        nameList.setAdapter(nameAdapter);
        nameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the preset into the field and puts the cursor after its last character so
                // the user can keep typing.
                renameInput.setText(cameraNames[position]);
                renameInput.setSelection(cameraNames[position].length());// 光标所在位置
            }
        });
    }

    /**
     * Lists the camera_name string array in the grid; its constructor stores the array in the
     * activity's cameraNames field, which the click listener also reads.
     */
    public class CameraNameAdapter extends BaseAdapter {
        public TextView nameView;
        public final Context context;

        public CameraNameAdapter(Context context) {
            this.context = context;
            cameraNames = context.getResources().getStringArray(R.array.camera_name);
        }

        @Override
        public int getCount() {
            return cameraNames.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed as an Integer, not the name at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused; nameView is
            // overwritten each time, so it only refers to the latest bound row.
            convertView = View.inflate(context, R.layout.item_query_member, null);
            nameView = (TextView) convertView.findViewById(R.id.relevance_member);
            nameView.setText(cameraNames[position]);
            return convertView;
        }
    }

    @Override
    public void onSuccess(String url, Object response) {
        loadingDialog.dismiss();
        // The change-nickname response matches no branch, so its success only dismisses the
        // dialog.
        if (url.equals("/api/upsert-hostname")) {
            ZDevHost devHost = AppApplication.devHostPresenter.getDevHost(deviceOid);
            // With a cached host, the name is changed in place and only that device's row is
            // refreshed; without one, a full list refresh is posted instead.
            if (devHost != null) {
                devHost.setName(renameInput.getText().toString());
                EventBus.getDefault().post(new RefreshDeviceRecycleViewMessage(deviceOid));
            } else {
                EventBus.getDefault().post(new RefreshDeviceListMessage(false, false, false));
            }
            //修改提示购买云存储
            Intent intent = new Intent(RenameCameraActivity.this, BuyCloudStorageActivity.class);
            intent.putExtra("oid", deviceOid);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onError(String url, int error) {
        // Failure of either request just dismisses the dialog; the typed name stays so the user
        // can press save again.
        loadingDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home icon takes the same path as the back key below.
        if (id == android.R.id.home) {
            AppApplication.finishToActivity(MainActivity.class);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled; repeats from holding the key go to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            AppApplication.finishToActivity(MainActivity.class);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
