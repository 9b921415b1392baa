/*
 * Feeds the add-device screen with three fixed entries built in the constructor: camera, router
 * and lock, in that order. Each row shows an icon and a name, and a tap passes through a login
 * check and, for all but the lock, a camera permission request before bindDevice starts the
 * entry's activity and reports its tag. Tags are the uMengReport strings and are compared
 * case-insensitively.
 */
package com.welvitor.homecare.entity.automation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.google.zxing.client.android.CaptureActivity;
import com.talletia.smartlock.activity.BindLockActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.EventReporter.BaseEventReporter;
import com.welvitor.homecare.utils.LoginUtils.LoginController;
import com.welvitor.homecare.utils.permission.PERMISSION_STATE;
import com.welvitor.homecare.utils.permission.RxListener;
import com.welvitor.homecare.utils.permission.RxPermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 新添加设备界面，RecycleViewAdapter
 *
 */
public class AddDeviceAdapter extends RecyclerView.Adapter<AddDeviceAdapter.ViewHolder> {
    public final Context context;
    /**
     * Filled once in the constructor; nothing in this class adds or removes entries afterwards.
     */
    public List<AddDeviceData> mDataList = new ArrayList<>();

    public AddDeviceAdapter(Context context) {
        this.context = context;
        // The camera and router entries both open CaptureActivity and differ only in their action
        // extra, "add" versus "router"; the lock entry opens BindLockActivity.
        AddDeviceData data = new AddDeviceData(
                context.getString(R.string.choose_scan_camera),
                R.drawable.app3_camera_hs320,
                CaptureActivity.class,
                "AddCamera", "add");
        mDataList.add(data);
        data = new AddDeviceData(
                this.context.getString(R.string.choose_scan_router),
                R.drawable.app3_router,
                CaptureActivity.class,
                "AddRouter", "router");
        mDataList.add(data);
        data = new AddDeviceData(
                this.context.getString(R.string.choose_scan_lock),
                R.drawable.app3_lock_bright,
                BindLockActivity.class,
                "AddLock", "wireless_host");
        mDataList.add(data);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView mydevimge;
        public final TextView mydevname;

        public final LinearLayout addcenterLayout;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            mydevimge = (ImageView) itemView.findViewById(R.id.img_device);
            mydevname = (TextView) itemView.findViewById(R.id.img_device_name);

            addcenterLayout = (LinearLayout) itemView.findViewById(R.id.addcenter_layout);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder != null) {
            final AddDeviceData mData = mDataList.get(position);
            holder.mydevimge.setImageResource(mData.getImg());
            holder.mydevname.setText(mData.getName());

            holder.addcenterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A user without a name is sent to login for every entry except the router
                        // one, so router scanning works while logged out; the return ends the
                        // click there.
                        if (TextUtils.isEmpty(AppApplication.UserName) &&
                                !"AddRouter".equalsIgnoreCase(mData.getuMengReport())) {
                            Bundle b = new Bundle();
                            b.putBoolean("finishMyself", true);
                            b.putInt("keepActivity", 1);
                            LoginController.autoController(context, b, false);
                            return;
                        } else if ("AddLock".equalsIgnoreCase(mData.getuMengReport())) {
                            bindDevice(mData);
                        } else {
                            // The context is cast to Activity, so the adapter must be built with
                            // an Activity; otherwise the cast throws and the catch below only logs
                            // it.
                            RxPermissionUtil.getPermission((Activity) context,
                                    context.getString(R.string.zhc_permission_camera_tip),
                                    context.getString(R.string.zhc_permission_camera_next),
                                    context.getString(R.string.zhc_permission_camera_message),
                                    new RxListener() {
                                        @Override
                                        public void onResult(PERMISSION_STATE state) {
                                            // bindDevice runs for both PERMISSION_OK and
                                            // PERMISSION_ERROR; any other state does nothing.
                                            if (state == PERMISSION_STATE.PERMISSION_OK || state == PERMISSION_STATE.PERMISSION_ERROR) {
                                                bindDevice(mData);
                                            }
                                        }
                                    }, Manifest.permission.CAMERA);
                        }

                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Puts the entry's action under the "add" extra, for example "router" for the router entry,
     * starts the activity, then reports the entry's tag as an event.
     */
    private void bindDevice(AddDeviceData data) {
        Intent intent = new Intent(context, data.getActivityClass());
        intent.putExtra("add", data.getAction());
        context.startActivity(intent);
        BaseEventReporter.onEvent(data.getuMengReport(), false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, so the RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_add_product_centerchild, parent, false);
        return new ViewHolder(view, viewType);
    }
}
