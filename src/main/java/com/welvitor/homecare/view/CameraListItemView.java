/*
 * A list row that shows one camera's name, online status, SD card, firmware-update and alert
 * indicators, last-visit time and action buttons. The constructor inflates item_camera_list into
 * the row and injects the annotated fields. bind then turns the camera's CameraState into image
 * levels and visibility, and sets a click listener on each control, passing this view to every
 * listener. The static showUpdateDialog makes the private update dialog callable from other
 * classes. As a ResponseListener, onSuccess shows a toast and posts a RefreshDeviceListMessage on
 * the default EventBus, and onError shows a toast.
 */
package com.welvitor.homecare.view;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.welvitor.homecare.R;
import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraState;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;
import com.welvitor.homecare.utils.volley.ResponseHandler;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONObject;

import unnamed.AttachStateListener;
import unnamed.InstaPicClickListener;
import unnamed.PlayClickListener;
import unnamed.OfflineSettingClickListener;
import unnamed.CancelUpdateListener;
import unnamed.ConfirmUpdateListener;
import unnamed.UpdateWebViewClient;
import unnamed.CancelWebUpdateListener;
import unnamed.ConfirmWebUpdateListener;
import unnamed.NameLongClickListener;
import unnamed.TfCardClickListener;
import unnamed.CautionClickListener;
import unnamed.MediaClickListener;
import unnamed.CloudPlayClickListener;
import unnamed.OnlineSettingClickListener;
import unnamed.UpdateClickListener;

/**
 * 摄像机列表中具体的显示类
 *
 */
public class CameraListItemView extends LinearLayout implements ResponseHandler.ResponseListener{
    /**
     * Assigned by CameraListItemView$$ViewInjector during the constructor, which is why the fields
     * are public and not private.
     */
    @InjectView(R.id.camera_list_camera_name)       public TextView name;
    @InjectView(R.id.camera_list_camera_setting)    public AutoResizeTextView setting;
    @InjectView(R.id.camera_list_camera_online_status)      public ImageView status;
    @InjectView(R.id.camera_list_camera_caution)    public ImageView caution;
    @InjectView(R.id.camera_list_camera_tf_card)    public ImageView tfcard;
    @InjectView(R.id.camera_list_camera_update)     public ImageView update;
    @InjectView(R.id.camera_list_hellovideo)        public ImageView hellovideo;
    @InjectView(R.id.camera_list_camera_last_visit) public TextView lastVisit;
    @InjectView(R.id.camera_list_play)              public ImageView play;
    @InjectView(R.id.camera_list_media)             public AutoResizeTextView media;
    @InjectView(R.id.camera_list_insta_pic)         public AutoResizeTextView instaPic;
    @InjectView(R.id.camera_list_camera_cloud_play) public AutoResizeTextView cloudPlay;

    /**
     * Static, so every row shares it; each constructor call sets it again to the device's default
     * time zone before any bind formats a time.
     */
    public static SimpleDateFormat sf = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * One instance per row, so bind can remove it before adding it again and play never holds it
     * twice.
     */
    public View.OnAttachStateChangeListener onAttachStateChangeListener = new AttachStateListener(this);

    /**
     * 供外部监听类调用的更新对话框入口
     */
    public static boolean showUpdateDialog(CameraListItemView view, Camera camera) {
        // Passes the call on to the private instance method; false means the dialog was not shown
        // because the camera has no state or its firmware check failed.
        return view.showUpdateDialog(camera);
    }

    /**
     * 构造函数，初始化摄像机列表item
     *
     * @param context 上下文对象
     */
    public CameraListItemView(Context context) {
        super(context);
        sf.setTimeZone(TimeZone.getDefault());
        // Inflating with this as the parent adds the layout's views as children of this row, and
        // this has to happen first because ButterKnife.inject looks the ids up among those
        // children.
        LayoutInflater.from(context).inflate(R.layout.item_camera_list, this);
        ButterKnife.inject(this);
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * 更新摄像机列表item
     * @param thisCamera 摄像机
     */
    public void bind (final Camera thisCamera) {
        final CameraState state = thisCamera.getCameraState();
        name.setText(thisCamera.getName());
        name.setOnLongClickListener(new NameLongClickListener(this, thisCamera));

        // Level 1 only when a state exists and its status is 1; a null state or any other status
        // gives 0. For example, status 2 gives 0, so that camera gets the offline listeners below
        // even while the update animation plays.
        int complexLevel = state == null ? 0 : state.getStatus() == 1? 1 : 0;

        status.setImageLevel(complexLevel);
        // 取摄像机状态
        if (state != null) {
            // Status 2 swaps the play icon for the camera_update background and starts it as a
            // frame animation; the cast needs camera_update to be an AnimationDrawable.
            if (state.getStatus() == 2) {
                play.setBackgroundResource(R.drawable.camera_update);
                play.setImageResource(android.R.color.transparent);
                play.removeOnAttachStateChangeListener(onAttachStateChangeListener);
                play.addOnAttachStateChangeListener(onAttachStateChangeListener);
                AnimationDrawable frameAnimation = (AnimationDrawable)play.getBackground();
                // Checking isRunning keeps a rebind from starting the animation again while it is
                // already running.
                if (!frameAnimation.isRunning()) {
                    frameAnimation.start();
                }
            } else {
                // Any other status clears the animation background, shows camera_playable at the
                // row's level and detaches the attach listener.
                play.setBackgroundResource(0);
                play.setImageResource(R.drawable.camera_playable);
                play.setImageLevel(complexLevel);
                play.removeOnAttachStateChangeListener(onAttachStateChangeListener);
            }
        } else {
            play.setBackgroundResource(0);
            play.setImageResource(R.drawable.camera_playable);
            play.setImageLevel(complexLevel);
            play.removeOnAttachStateChangeListener(onAttachStateChangeListener);
        }

        // Index 0 is the left compound drawable, so the layout has to give instaPic a left
        // drawable; otherwise this call hits null.
        instaPic.getCompoundDrawables()[0].setLevel(complexLevel);

        //TF卡状态
        if (state == null) {
            tfcard.setImageLevel(0);
            tfcard.setOnClickListener(null);
        } else {
            // Maps sdstatus 0, 1, 2 and 3 to levels 3, 0, 1 and 2. Any other value leaves the
            // level from the previous bind, which can belong to another camera when the row is
            // reused.
            switch (state.getSdstatus()) {
            case 0:
                tfcard.setImageLevel(3);
                break;
            case 1:
                tfcard.setImageLevel(0);
                break;
            case 2:
                tfcard.setImageLevel(1);
                break;
            case 3:
                tfcard.setImageLevel(2);
                break;
            default:
                break;
            }
            // Set for every known state, but cleared again at the offline branch below, so only
            // online cameras keep it.
            tfcard.setOnClickListener(new TfCardClickListener(this, state));
        }

        // 升级
        update.setImageLevel(state == null || !state.getFwrefresh() ? 0 : 1);

        // 告警
        caution.setImageLevel(state == null || state.getCautions() == 0 ? 0 : 1);
        caution.setOnClickListener(new CautionClickListener(this, thisCamera));

        // Hidden on every bind regardless of the camera's state.
        hellovideo.setVisibility(View.GONE);

        // 最后访问时间
        if (state == null || state.getAccesstime() <= 0) {
            // INVISIBLE rather than GONE keeps the space in the layout, so rows with and without a
            // visit time line up.
            lastVisit.setVisibility(View.INVISIBLE);
        } else {
            // The time is passed to format as a long and read as milliseconds since the epoch,
            // giving something like the prefix string, a newline, then "03-15 14:05".
            lastVisit.setText(getResources().getString(R.string.last_visit_time_format) + "\n" + sf.format(state.getAccesstime()));
            lastVisit.setVisibility(View.VISIBLE);
        }

        // 点开相册
        media.setOnClickListener(new MediaClickListener(this, thisCamera,state));

        // Media and cloud play listeners are set whether the camera is online or not.
        cloudPlay.setOnClickListener(new CloudPlayClickListener(this,thisCamera));

        // 设备在线
        if (complexLevel == 1) {
            // 在线
            setting.setOnClickListener(new OnlineSettingClickListener(this, thisCamera, state));
            update.setOnClickListener(new UpdateClickListener(this, thisCamera, state));
            instaPic.setOnClickListener(new InstaPicClickListener(this, thisCamera));
            play.setOnClickListener(new PlayClickListener(this, thisCamera, state));
        } else {
            // 设备离线，状态未知
            setting.setOnClickListener(new OfflineSettingClickListener(this, thisCamera, state));
            // Offline rows clear the update, SD card, play and snapshot listeners so a reused row
            // can't keep listeners bound to an earlier camera.
            update.setOnClickListener(null);
            tfcard.setOnClickListener(null);
            play.setOnClickListener(null);
            instaPic.setOnClickListener(null);
        }
    }

    /**
     * 更新对话框
     * @param thiscamera 摄像机
     * @return 固件版本满足要求时返回true
     */
    private boolean showUpdateDialog(Camera thiscamera) {
        // Returns false without showing anything when the state is missing or CameraUtils rejects
        // the firmware version for this camera type.
        if (thiscamera.getCameraState()  == null || !CameraUtils.ensureDeviceFirmwareVersion(thiscamera.getType(), thiscamera.getCameraState().getFwversion())) {
            return false;
        }

        // A dialog appears only when the state reports a pending firmware refresh; the method
        // still returns true when no refresh is pending.
        if (thiscamera.getCameraState() != null && thiscamera.getCameraState().getFwrefresh()) {
            final CameraState state = thiscamera.getCameraState();
            // TextUtils.isEmpty is true for both null and "", and either case gets a plain
            // confirmation dialog with no release notes.
            if (TextUtils.isEmpty(state.getFwrlsnoteurl())) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.sure_to_update_camera)
                    .setPositiveButton(R.string.sure, new ConfirmUpdateListener(this, thiscamera, state))
                    .setNegativeButton(R.string.cancel, new CancelUpdateListener(this))
                    .create()
                    .show();
            } else {
                // With a release-note URL, a WebView loading that page becomes the dialog's
                // content, above the same confirm and cancel buttons.
                WebView webView = new WebView(getContext());
                webView.loadUrl(state.getFwrlsnoteurl());
                webView.setWebViewClient(new UpdateWebViewClient(this));
                new AlertDialog.Builder(getContext())
                .setTitle(R.string.sure_to_update_camera)
                .setPositiveButton(R.string.sure, new ConfirmWebUpdateListener(this,thiscamera, state))
                .setNegativeButton(R.string.cancel, new CancelWebUpdateListener(this))
                .setView(webView)
                .create()
                .show();
            }

        }
        return true;
    }

    /**
     * 升级成功提示
     * @param volleyResponse 响应信息代码
     * @param data 响应信息
     */
    @Override
    public void onSuccess(String volleyResponse, JSONObject data) {
        ToastUtil.makeText(getContext(), R.string.camera_list_rom_updating, Toast.LENGTH_SHORT).show();
        // Posts to the default EventBus so subscribers for RefreshDeviceListMessage can react; the
        // three flags are passed through unchanged.
        EventBus.getDefault().post(new RefreshDeviceListMessage(false, true, false));
    }

    /**
     * 升级失败弹窗
     * @param msg 响应信息
     */
    @Override
    public void onError(String msg) {
        ToastUtil.makeText(getContext(), R.string.fail_update, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetched once in the constructor from the context's clipboard service and kept public so
     * other classes can read it.
     */
    public ClipboardManager clipboardManager;

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
