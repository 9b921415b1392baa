/*
 * Turns message-center events and push payloads into icons, title string ids and the Intent that
 * opens their detail screen. Callers pass a Bundle keyed by oid, ts, emid, url, sensorId and media
 * fields; the action code picks the target activity, and unmatched actions fall back to
 * MessageChildActivity with a category of action / 100. Viewer intents come from
 * getVideoViewerIntent and getImageViewerIntent, which wrap the media and its encryption data in
 * one PhoneImageListData. The upgrade branch of getJumpIntentForDetail stores the looked-up camera
 * in the shared currentCamera and posts PostMessage_Runnable on hHandler, which later reads that
 * field to send a ChangeFragmentMessage over EventBus.
 */
package com.welvitor.homecare.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.talletia.smartlock.activity.LockAlarmMessageActivity;
import com.talletia.smartlock.activity.LockOpenRecordActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CautionActivity;
import com.welvitor.homecare.activity.FAQActivity;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.activity.ListHelloVideoActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.activity.MessageChildActivity;
import com.welvitor.homecare.activity.MessageLockCenterActivity;
import com.welvitor.homecare.activity.RouterFWUpgradeActivity;
import com.welvitor.homecare.activity.SplashActivity;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.entity.emc.EMAction;
import com.welvitor.homecare.entity.emc.EMCate;
import com.welvitor.homecare.ui.homehost.HomeHostMessageActivity;
import com.welvitor.homecare.utils.eventbus.ChangeFragmentMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraModel;
import lib.zte.homecare.entity.emc.EMCImageEncrypt;
import lib.zte.homecare.entity.emc.EMCThumbEncrypt;
import lib.zte.homecare.entity.emc.EMCVideoEncrypt;
import lib.zte.homecare.entity.emc.EventMessage;

public class MessageCenterController {
    /**
     * Created at class load with the no-argument constructor, so it is bound to the Looper of
     * whichever thread first loads this class; that thread must have a Looper or the constructor
     * throws.
     */
    public static final Handler hHandler = new Handler();

    /**
     * Returns the camera last stored by the 1010/1015 branch of getJumpIntentForDetail. It is null
     * when that branch last found none.
     */
    public static Camera getCurrentCamera() {
        return currentCamera;
    }

    /**
     * Public and static, so one value is shared by every caller. A failed host lookup clears it to
     * null.
     */
    public static Camera currentCamera;

    /**
     * Builds a one-item viewer intent for an interaction video. The item is not put into the
     * intent: it reaches ImageViewer through the static addData call, and the intent carries only
     * oid and index 0. Each encryption field is copied only when its key is present, so absent
     * keys leave the encrypt objects with their own defaults.
     */
    public static Intent getVideoViewerIntent(Context context, Bundle bundle) {
        String oid = bundle.getString("oid");
        String video_url = bundle.getString("current_video_url");
        List<PhoneImageListData> data = new ArrayList<PhoneImageListData>();
        PhoneImageListData phoneImageListData = new PhoneImageListData();
        phoneImageListData.setOid(oid);
        EMCImageEncrypt imageEncrypt = new EMCImageEncrypt();
        if (bundle.containsKey("image_url")) {
            imageEncrypt.setImageurl(bundle.getString("image_url"));
        }
        if (bundle.containsKey("image_encryptmethod")) {
            imageEncrypt.setImage_encryptmethod(bundle.getInt("image_encryptmethod"));
        }
        if (bundle.containsKey("image_mediakey")) {
            imageEncrypt.setImage_mediakey(bundle.getString("image_mediakey"));
        }
        phoneImageListData.setImagePath(imageEncrypt.getImageurl());
        phoneImageListData.setEmcImageEncrypt(imageEncrypt);
        EMCVideoEncrypt videoEncrypt = new EMCVideoEncrypt();
        videoEncrypt.setVideo(video_url);
        if (bundle.containsKey("video_encryptmethod")) {
            videoEncrypt.setVideo_encryptmethod(bundle.getInt("video_encryptmethod"));
        }
        if (bundle.containsKey("video_mediakey")) {
            videoEncrypt.setVideo_mediakey(bundle.getString("video_mediakey"));
        }
        phoneImageListData.setVideoPath(video_url);
        phoneImageListData.setEmcVideoEncrypt(videoEncrypt);
        phoneImageListData.setOid(oid);
        phoneImageListData.setRestype(10);
        phoneImageListData.setDetailTime(bundle.getString("title"));
        Intent intent = new Intent(context, ImageViewer.class);
        intent.putExtra("oid", oid);
        intent.putExtra("index", 0);
        data.add(phoneImageListData);
        // Hands over a new ArrayList built from the local list rather than the local list itself.
        ImageViewer.addData(new ArrayList<PhoneImageListData>(data));
        return intent;
    }

    /**
     * Builds a one-item, deletable network image viewer intent for a detection event. Unlike
     * getVideoViewerIntent, the item travels inside the intent as the sources extra, together with
     * oid, emid and canDelete set to true.
     */
    public static Intent getImageViewerIntent(Context context, Bundle bundle) {
        List<PhoneImageListData> data = new ArrayList<PhoneImageListData>();
        PhoneImageListData phoneImageListData = new PhoneImageListData();
        phoneImageListData.setImagePath(bundle.getString("imageUrl"));
        phoneImageListData.setEmid(bundle.getString("emid"));
        phoneImageListData.setOid(bundle.getString("oid"));
        if (bundle.containsKey("ts")) {
            // ts must be a decimal millisecond count; Long.parseLong throws NumberFormatException
            // on anything else, such as "abc", and on a null string. A valid ts is formatted in
            // the oid's timezone as yyyy-MM-dd HH:mm, otherwise the raw title is used as the time
            // text.
            String timeMilli = bundle.getString("ts");
            phoneImageListData.setDetailTime(CameraUtils.getAssignTimezoneDate(phoneImageListData.getOid(), Long.parseLong(timeMilli), "yyyy-MM-dd HH:mm"));
        } else {
            phoneImageListData.setDetailTime(bundle.getString("title"));
        }
        // Bundle.getDouble returns 0.0 when duration is absent.
        phoneImageListData.setVideoDurationTime(bundle.getDouble("duration"));
        EMCImageEncrypt imageEncrypt = new EMCImageEncrypt();
        int image_encryptmethod = bundle.getInt("image_encryptmethod", 0);
        imageEncrypt.setImageurl(bundle.getString("imageUrl"));
        imageEncrypt.setImage_encryptmethod(image_encryptmethod);
        // The media key is read only for a non-zero method; with the default 0 it stays unset even
        // if the bundle holds one.
        if (image_encryptmethod != 0) {
            imageEncrypt.setImage_mediakey(bundle.getString("image_mediakey"));
        }
        phoneImageListData.setEmcImageEncrypt(imageEncrypt);
        EMCThumbEncrypt thumbEncrypt = new EMCThumbEncrypt();
        int thumb_encryptmethod = bundle.getInt("thumb_encryptmethod", 0);
        thumbEncrypt.setImage_encryptmethod(thumb_encryptmethod);
        if (bundle.containsKey("thumbUrl")) {
            phoneImageListData.setThumbUrl(bundle.getString("thumbUrl"));
            thumbEncrypt.setThumbs(bundle.getString("thumbUrl"));
        }
        // The thumbnail key needs both a non-zero method and a present thumb_mediakey; either
        // missing leaves it unset.
        if (thumb_encryptmethod != 0 && bundle.containsKey("thumb_mediakey")) {
            thumbEncrypt.setImage_mediakey(bundle.getString("thumb_mediakey"));
        }
        phoneImageListData.setEmcThumbEncrypt(thumbEncrypt);
        // The presence of video_path alone picks the resource type: 8 when a video is attached, 7
        // for a plain image.
        if (bundle.containsKey("video_path")) {
            EMCVideoEncrypt videoEncrypt = new EMCVideoEncrypt();
            videoEncrypt.setVideo(bundle.getString("video_path"));
            phoneImageListData.setVideoPath(videoEncrypt.getVideo());
            if (bundle.containsKey("video_encryptmethod")) {
                videoEncrypt.setVideo_encryptmethod(bundle.getInt("video_encryptmethod"));
            }
            if (bundle.containsKey("video_mediakey")) {
                videoEncrypt.setVideo_mediakey(bundle.getString("video_mediakey"));
            }
            phoneImageListData.setEmcVideoEncrypt(videoEncrypt);
            phoneImageListData.setRestype(8);
        } else {
            phoneImageListData.setRestype(7);
        }
        data.add(phoneImageListData);

        Intent intent = new Intent(context, ImageViewer.class);
        intent.putExtra("type", "network");
        // The cast selects the Serializable overload of putExtra, which a plain List does not
        // match; it holds because data was created as an ArrayList.
        intent.putExtra("sources", (ArrayList<PhoneImageListData>) data);
        intent.putExtra("index", 0);
        intent.putExtra("oid", bundle.getString("oid"));
        intent.putExtra("emid", bundle.getString("emid"));
        intent.putExtra("canDelete", true);
        return intent;
    }

    /**
     * Returns the title string id: the listed lock and home-host actions get a specific id, and
     * every other action falls back to getTitle, which chooses by category.
     */
    public static int getActionTitle(EventMessage eventMessage) {
        int action = eventMessage.getAction();

        switch (action) {
            case EMAction.FAULT_LOCK_LOWPOWER:
            case EMAction.FAULT_LOCK_LOWPOWER_INFO: {
                return R.string.zhc_message_lock_low_battery_info;
            }
            case EMAction.FAULT_LOCK_POWER_LOST_FAST: {
                return R.string.smartlock_door_battery_lost_fast;
            }

            case EMAction.WARN_LOCK_ATTACK:
            case EMAction.WARN_LOCK_PASS_ATTACK:
                return R.string.zhc_message_lock_pass_attack;

            case EMAction.WARN_LOCK_NOT_HOME:
                return R.string.zhc_message_lock_un_go_home;
            case EMAction.LOCK_GO_HOME:
                return R.string.zhc_message_lock_go_home;
            case EMAction.LOCK_NOT_SECURED: {
                return R.string.smartlock_door_state_not_secured;
            }
            case EMAction.FAULT_LOCK_SIGNAL: {
                return R.string.smartlock_door_signal_not_stable;
            }
            case EMAction.HOMEHOST_INFRARED: {
                return R.string.zhc_host_infrared;
            }
            case EMAction.BREAKIN_LOCK_OPEN:
            case EMAction.BREAKIN_LOCK_OPEN_1: {
                return R.string.zhc_message_lock_open;
            }
            default:
                return getTitle(eventMessage);
        }
    }

    public static Intent getCroutonJumpIntentForDetail(Context context, int intentAction, Bundle bundle) {
        Intent intent = null;
        if (bundle.containsKey("url")) {
            String str = bundle.getString("url");
            if (!TextUtils.isEmpty(str) && (str.toLowerCase().startsWith("http:") || str.toLowerCase().startsWith("https:"))) {
                intent = new Intent(context, FAQActivity.class);
                intent.putExtra("title", bundle.getString("title"));
                intent.putExtra("url", str);
                intent.putExtra("action", intentAction);
                intent.putExtra("cate", bundle.getInt("cate"));
                // isRun defaults to true when the bundle lacks it.
                intent.putExtra("isRun", bundle.getBoolean("isRun", true));
                return intent;
            }
        }

        return getJumpIntentForDetail(context, intentAction, bundle);
    }

    /**
     * Maps an event action to its detail screen. Returns null when the upgrade branch only shows a
     * toast, so callers must check before starting an activity.
     */
    public static Intent getJumpIntentForDetail(Context context, int action, Bundle bundle) {
        Intent it = null;
        String Oid = bundle.getString("oid");
        // Integer division takes the category from the action code: an action of 305 would give
        // cate 3. Only the default branch uses it.
        int cate = action / 100;
        // Writes into the caller's bundle, so it keeps the action key even when this method
        // returns null; the viewer builders called below receive that same bundle.
        bundle.putInt("action", action);
        switch (action) {
            case EMAction.UPGRADE_CAMERAROM:
            case EMAction.UPGRADE_SECHOSTROM: {
                // Opens the firmware upgrade page only when an update exists and the camera is ready
                DevHost takeHost = AppApplication.devHostPresenter.getDevHost(Oid);
                // Each pass through this branch replaces any earlier currentCamera, with null when
                // the host or its resident data is missing.
                if (takeHost != null && takeHost.getResideUserData() != null) {
                    currentCamera = (Camera) takeHost.getResideUserData();
                } else {
                    currentCamera = null;
                }
                if (currentCamera != null && currentCamera.getCameraState() != null) {
                    // With no refresh flagged, a toast says the firmware is newest and null is
                    // returned. With a refresh flagged, status 1 opens the upgrade screen; any
                    // other status shows camera_not_ready and returns null.
                    if (!currentCamera.getCameraState().getFwrefresh()) {
                        Toast.makeText(AppApplication.getInstance(), R.string.router_fw_upgrade_newest, Toast.LENGTH_SHORT).show();
                    } else {
                        if (currentCamera.getCameraState().getStatus() == 1) {
                            // The runnable reads currentCamera when it fires 200 ms later, not
                            // now; a failed lookup in between clears it, and nothing is posted.
                            hHandler.postDelayed(PostMessage_Runnable, 200);
                            it = new Intent(context, RouterFWUpgradeActivity.class);
                            it.putExtra("camera", currentCamera);
                            it.putExtra("parent", "MessageCenterActivity");
                        } else {
                            Toast.makeText(AppApplication.getInstance(), context.getString(R.string.camera_not_ready), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }
            case EMAction.HOMEHOST_INFRARED: {
                it = new Intent(context, HomeHostMessageActivity.class);
                // Keyed as Oid with a capital O, unlike the lowercase oid used by the other
                // targets.
                it.putExtra("Oid", bundle.getString("oid"));
                it.putExtra("EMAction", EMAction.HOMEHOST_INFRARED);
                break;
            }
            // Lock status, fault and break-in actions share MessageLockCenterActivity, which
            // receives the action and the oid as deviceId. WARN_LOCK_OPEN_INSIDE is listed only
            // here, so the splash path sends it to the default MessageChildActivity.
            case EMAction.FAULT_LOCK_LOWPOWER:
            case EMAction.FAULT_LOCK_LOWPOWER_INFO:
            case EMAction.FAULT_LOCK_POWER_LOST_FAST:
            case EMAction.FAULT_LOCK_SIGNAL:
            case EMAction.BREAKIN_LOCK_OPEN:
            case EMAction.BREAKIN_LOCK_OPEN_1:
            case EMAction.WARN_LOCK_NOT_HOME:
            case EMAction.WARN_LOCK_OPEN_INSIDE:
            case EMAction.LOCK_NOT_SECURED:
            case EMAction.LOCK_GO_HOME: {
                it = new Intent(context, MessageLockCenterActivity.class);
                it.putExtra("action", action);
                it.putExtra("deviceId", bundle.getString("oid"));
                break;
            }

            case EMAction.SOS_LOCK:
            case EMAction.WARN_LOCK_ATTACK:
            case EMAction.WARN_LOCK_PASS_ATTACK:
            case EMAction.LOCK_ALARM:
            case EMAction.LOCK_ALARM_SENSOR: {
                it = new Intent(context, LockAlarmMessageActivity.class);
                // A non-empty sensorId wins over oid as deviceId; a missing or empty one falls
                // back to oid.
                if(TextUtils.isEmpty(bundle.getString("sensorId"))){
                    it.putExtra("deviceId",bundle.getString("oid"));
                }else
                    it.putExtra("deviceId",bundle.getString("sensorId"));
                break;
            }

            case EMAction.LOCK_OPEN_RECORD:
            case EMAction.LOCK_OPEN_RECORD_1:
            case EMAction.LOCK_OPEN_RECORD_2: {
                it = new Intent(context, LockOpenRecordActivity.class);
                if(TextUtils.isEmpty(bundle.getString("sensorId"))){
                    it.putExtra("deviceId",bundle.getString("oid"));
                }else
                    it.putExtra("deviceId",bundle.getString("sensorId"));
                break;
            }

            // A non-empty current_video_url plays the video directly in ImageViewer; otherwise
            // ListHelloVideoActivity opens with the oid and the raw ts string.
            case EMAction.INTERACT_VIDEO: {
                String ts = bundle.getString("ts");
                String url = bundle.getString("current_video_url");
                if (!TextUtils.isEmpty(url)) {
                    it = MessageCenterController.getVideoViewerIntent(context, bundle);
                } else {
                    it = new Intent(context, ListHelloVideoActivity.class);
                    it.putExtra("oid", Oid);
                    it.putExtra("ts", ts);
                }
                break;
            }

            case EMAction.DETECTION_MOTION:
            case EMAction.DETECTION_PERSON:
            case EMAction.DETECTION_SOUND: {
                String theContent = bundle.getString("theContent");
                // An empty theContent opens CautionActivity for the oid as cid; otherwise the
                // bundle must hold the fields getImageViewerIntent reads, including a numeric ts
                // if one is present.
                if (TextUtils.isEmpty(theContent)) {
                    it = new Intent(context, CautionActivity.class);
                    it.putExtra("cid", Oid);
                } else {
                    it = MessageCenterController.getImageViewerIntent(context, bundle);
                }

                break;
            }
            default: {
                // Any action not listed opens MessageChildActivity with cate, oid and action, plus
                // ts and emid when they are non-empty.
                it = new Intent(context, MessageChildActivity.class);
                it.putExtra("cate", cate);
                it.putExtra("oid", Oid);
                it.putExtra("action", action);
                String ts = bundle.getString("ts");
                if (!TextUtils.isEmpty(ts)) {
                    // Unlike the splash variant, ts is not checked with isDigitsOnly here, so a
                    // value such as "12a" makes Long.parseLong throw NumberFormatException.
                    it.putExtra("ts", Long.parseLong(ts));
                }
                String emid = bundle.getString("emid");
                if (!TextUtils.isEmpty(emid)) {
                    it.putExtra("emid", emid);
                }
                break;
            }
        }
        return it;
    }

    /**
     * Opens an http: or https: url in FAQActivity with type 9018; the prefix test is
     * case-sensitive, and any other or missing url returns null. action and cate are 0 when
     * absent.
     */
    public static Intent getJumpIntentForMoreDetail(Context context, Bundle bundle) {
        Intent it = null;
        if (bundle.containsKey("url")) {
            String str = bundle.getString("url");
            if (!TextUtils.isEmpty(str) && (str.startsWith("http:") || str.startsWith("https:"))) {
                it = new Intent(context, FAQActivity.class);
                it.putExtra("title", bundle.getString("title"));
                it.putExtra("type", 9018);
                it.putExtra("url", str);
                it.putExtra("action", bundle.getInt("action"));
                it.putExtra("cate", bundle.getInt("cate"));
                it.putExtra("isRun", bundle.getBoolean("isRun", true));
            }
        }
        return it;
    }

    /**
     * Wraps the whole payload as the param extra of a launcher-style intent to SplashActivity.
     * FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is not an
     * Activity.
     */
    public static Intent getJumpIntentForNotification(Context context, Bundle bundle) {
        Intent it = new Intent(context, SplashActivity.class);
        it.putExtra("param", bundle);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.addCategory(Intent.CATEGORY_LAUNCHER);
        it.setAction(Intent.ACTION_MAIN);
        return it;
    }

    /**
     * Routes a payload when the app is opened through the splash screen. It mirrors
     * getJumpIntentForDetail, but does no camera lookup and posts nothing, sends camera upgrades
     * to MainActivity, and handles notice and advert urls itself.
     */
    public static Intent getJumpIntentForSplashActivity(Context context, Bundle bundle) {
        Intent it = null;
        // getInt returns 0 for a missing action; the boxed Integer is unboxed again by the switch.
        Integer action = bundle.getInt("action");
        switch (action) {
            case EMAction.NOTICE_WITH_URL:
            case EMAction.ADVERT: {
                if (bundle.containsKey("url")) {
                    String str = bundle.getString("url");
                    // Both actions return null when url is absent, empty or not http:/https:
                    // (case-sensitive); they never reach the MessageChildActivity fallback.
                    if (!TextUtils.isEmpty(str) && (str.startsWith("http:") || str.startsWith("https:"))) {
                        it = new Intent(context, FAQActivity.class);
                        it.putExtra("title", bundle.getString("title"));
                        it.putExtra("url", str);
                        it.putExtra("action", bundle.getInt("action"));
                        it.putExtra("cate", bundle.getInt("cate"));
                        it.putExtra("isRun", bundle.getBoolean("isRun", true));
                        return it;
                    }
                }
                return it;
            }

            case EMAction.HOMEHOST_INFRARED: {
                it = new Intent(context, HomeHostMessageActivity.class);
                it.putExtra("Oid", bundle.getString("oid"));
                it.putExtra("EMAction", EMAction.HOMEHOST_INFRARED);
                break;
            }

            case EMAction.INTERACT_VIDEO: {
                String ts = bundle.getString("ts");
                String url = bundle.getString("current_video_url");
                if (!TextUtils.isEmpty(url)) {
                    it = MessageCenterController.getVideoViewerIntent(context, bundle);
                } else {
                    it = new Intent(context, ListHelloVideoActivity.class);
                    it.putExtra("oid", bundle.getString("oid"));
                    it.putExtra("ts", ts);
                }
                break;
            }

            case EMAction.DETECTION_MOTION:
            case EMAction.DETECTION_PERSON:
            case EMAction.DETECTION_SOUND: {
                String theContent = bundle.getString("theContent");
                if (TextUtils.isEmpty(theContent)) {
                    it = new Intent(context, CautionActivity.class);
                    it.putExtra("cid", bundle.getString("oid"));
                } else {
                    it = MessageCenterController.getImageViewerIntent(context, bundle);
                }

                break;
            }

            // Only the camera upgrade is matched here; UPGRADE_SECHOSTROM falls to the default
            // branch.
            case EMAction.UPGRADE_CAMERAROM:
                it = new Intent(context, MainActivity.class);
                it.putExtra("upgrade_from_notice", bundle.getString("oid"));
                break;

            case EMAction.LOCK_OPEN_RECORD:
            case EMAction.LOCK_OPEN_RECORD_1:
            case EMAction.LOCK_OPEN_RECORD_2: {
                it = new Intent(context, LockOpenRecordActivity.class);
                if(TextUtils.isEmpty(bundle.getString("sensorId"))){
                    it.putExtra("deviceId",bundle.getString("oid"));
                }else
                    it.putExtra("deviceId",bundle.getString("sensorId"));
                break;
            }
            case EMAction.SOS_LOCK:
            case EMAction.WARN_LOCK_ATTACK:
            case EMAction.WARN_LOCK_PASS_ATTACK:
            case EMAction.LOCK_ALARM:
            case EMAction.LOCK_ALARM_SENSOR: {
                it = new Intent(context, LockAlarmMessageActivity.class);
                if(TextUtils.isEmpty(bundle.getString("sensorId"))){
                    it.putExtra("deviceId",bundle.getString("oid"));
                }else
                    it.putExtra("deviceId",bundle.getString("sensorId"));
                break;
            }
            case EMAction.FAULT_LOCK_LOWPOWER:
            case EMAction.FAULT_LOCK_LOWPOWER_INFO:
            case EMAction.FAULT_LOCK_POWER_LOST_FAST:
            case EMAction.FAULT_LOCK_SIGNAL:
            case EMAction.BREAKIN_LOCK_OPEN:
            case EMAction.BREAKIN_LOCK_OPEN_1:
            case EMAction.WARN_LOCK_NOT_HOME:
            case EMAction.LOCK_NOT_SECURED:
            case EMAction.LOCK_GO_HOME: {
                it = new Intent(context, MessageLockCenterActivity.class);
                it.putExtra("action", action);
                it.putExtra("deviceId", bundle.getString("oid"));
                break;
            }
            default: {
                it = new Intent(context, MessageChildActivity.class);
                it.putExtra("cate", action / 100);
                it.putExtra("oid", bundle.getString("oid"));
                it.putExtra("action", action);
                // ts is added only when non-empty and all digits, so "12a" is skipped instead of
                // throwing. A digit string too long for a long, such as one of 20 digits, still
                // makes Long.valueOf throw.
                if (!TextUtils.isEmpty(bundle.getString("ts")) && TextUtils.isDigitsOnly(bundle.getString("ts"))) {
                    it.putExtra("ts", Long.valueOf(bundle.getString("ts")));
                }
                String emid = bundle.getString("emid");
                if (!TextUtils.isEmpty(emid)) {
                    it.putExtra("emid", emid);
                }
                break;
            }
        }

        return it;
    }

    /**
     * Maps the message category to a title string id, starting from emc_title_other so any
     * category without a case keeps it.
     */
    public static int getTitle(EventMessage eventMessage) {
        int ret = R.string.emc_title_other;
        switch (eventMessage.getCate()) {
            case EMCate.BREAKIN: {
                ret = R.string.emc_title_breakin;
                break;
            }
            case EMCate.GAS: {
                ret = R.string.emc_title_gas;
                break;
            }
            case EMCate.UPGRADE: {
                ret = R.string.emc_title_upgrade;
                break;
            }
            case EMCate.SMOKE: {
                ret = R.string.emc_title_smoke;
                break;
            }
            case EMCate.FAULT: {
                ret = R.string.emc_title_fault;
                break;
            }
            case EMCate.DETECTION: {
                ret = R.string.emc_title_detection;
                // cameras with sound or person detection (and HS562) use the event detection title
                if(eventMessage.getParams().containsKey("oid")){
                    DevHost host = AppApplication.devHostPresenter.getDevHost(eventMessage.getParams().get("oid"));
                    if(host != null){
                        Object object = host.getResideUserData();
                        if(object != null){
                            Camera camera = (Camera)object;
                            if(camera != null){
                                CameraModel model = camera.getCapAbility();
                                if((model != null && (1 == model.getFeatures().getSounddetect()||1 == model.getFeatures().getPersondetect())) || "HS562".equals(camera.getType()))
                                    ret = R.string.event_detect;
                            }
                        }
                    }
                }
                break;
            }
            case EMCate.SOS: {
                ret = R.string.emc_title_sos;
                break;
            }
            case EMCate.WARN: {
                ret = R.string.emc_title_warn;
                break;
            }
            case EMCate.ADMIN_PASSWORD: {
                ret = R.string.message_center_adminstrator_password;
                break;
            }

            case EMCate.WIFI_PASSWORD: {
                ret = R.string.message_center_wifi_password;
                break;
            }
            case EMCate.FAMILY_CONCERN: {
                ret = R.string.family_concern_title;
                break;
            }

            case EMCate.INTERACT: {
                ret = R.string.emc_title_interact;
                break;
            }
            case EMCate.NOTICE: {
                ret = R.string.emc_title_notice;
                break;
            }
            case EMCate.ADVERT: {
                ret = R.string.message_advert;
                break;
            }
        }
        return ret;
    }

    /**
     * Small list icon per category; categories without a case keep the warning icon, and NOTICE
     * and WARN share em_caution.
     */
    public static int getDrawable(int cate) {
        int drawable = R.drawable.warning;
        switch (cate) {
            case EMCate.BREAKIN: {
                drawable = R.drawable.zandra_list_thief_abnormal;
                break;
            }
            case EMCate.GAS: {
                drawable = R.drawable.zandra_list_poison_abnormal;
                break;
            }
            case EMCate.UPGRADE: {
                drawable = R.drawable.em_upgrade;
                break;
            }
            case EMCate.SMOKE: {
                drawable = R.drawable.zandra_list_fire_abnormal;
                break;
            }
            case EMCate.SOS: {
                drawable = R.drawable.zandra_list_sos_abnormal;
                break;
            }
            case EMCate.NOTICE: {
                drawable = R.drawable.em_caution;
                break;
            }

            case EMCate.WARN: {
                drawable = R.drawable.em_caution;
                break;
            }

            case EMCate.FAULT: {
                drawable = R.drawable.em_fault;
                break;
            }

            case EMCate.DETECTION: {
                drawable = R.drawable.em_detection;
                break;
            }

            default:
                break;
        }

        return drawable;
    }

    /**
     * Large icon per category. NOTICE, WARN and any unlisted category get the em_caution default;
     * UPGRADE, FAULT and DETECTION use the same drawables as getDrawable.
     */
    public static int getDrawableBig(int cate) {
        int drawable = R.drawable.em_caution;
        switch (cate) {
            case EMCate.BREAKIN: {
                drawable = R.drawable.em_thief;
                break;
            }
            case EMCate.GAS: {
                drawable = R.drawable.em_poison;
                break;
            }
            case EMCate.UPGRADE: {
                drawable = R.drawable.em_upgrade;
                break;
            }
            case EMCate.SMOKE: {
                drawable = R.drawable.em_fire;
                break;
            }
            case EMCate.SOS: {
                drawable = R.drawable.em_sos;
                break;
            }
            case EMCate.FAULT: {
                drawable = R.drawable.em_fault;
                break;
            }

            case EMCate.DETECTION: {
                drawable = R.drawable.em_detection;
                break;
            }

            default:
                break;
        }
        return drawable;
    }

    /**
     * One shared instance. Each post of it fires separately and sends the oid of whatever camera
     * is current at that moment, if any.
     */
    public final static Runnable PostMessage_Runnable = new Runnable() {
        @Override
        public void run() {
            // Subscribers receive only the camera's oid, not the Camera object.
            if (MessageCenterController.getCurrentCamera() != null)
                EventBus.getDefault().post(new ChangeFragmentMessage(MessageCenterController.getCurrentCamera().getOid()));
        }
    };
}
