/*
 * Runs a runtime permission flow. getPermission first closes any open dialog. On Android M and
 * later, when the first permission is not yet granted, it shows an explanation dialog whose
 * confirm button starts the system request; otherwise it requests straight away.
 * requestPermissionsFromSystem reports PERMISSION_CHECKING first, then asks through RxPermissions
 * and on the main thread reports PERMISSION_OK or opens a settings prompt, whose buttons report
 * PERMISSION_ERROR or PERMISSION_NEED_CHECK; a stream error also reports PERMISSION_ERROR. One
 * static dialog field is shared by both dialog builders and dismissDialog, and every report goes
 * through dispatchResult.
 */
package com.welvitor.homecare.utils.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welvitor.homecare.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import lib.zte.homecare.utils.Utils;

// 授权管理器，启动页首次启动，用户授权请求权限列表,或者需要使用某一个权限
// 用户取消授权，显示提示框，等待用户明确是否引导用户去Setting授权的指令
public class RxPermissionUtil {

    /**
     * Holds the most recently built dialog, or null after dismissDialog; both dialog builders
     * overwrite it.
     */
    public static AlertDialog dialog;

    /**
     * Skips the explanation dialog and goes straight to the system request; title1, cancel1 and
     * content1 only reach the settings prompt shown after a denial.
     */
    public static void requestPermission(Activity activity, String title1, String cancel1, String content1, RxListener listener, String[] permissions) {
        requestPermissionsFromSystem(activity, title1, cancel1, content1, listener, permissions);
    }

    /**
     * Deferred step run when the user confirms the explanation dialog; getPermission uses it so
     * the system request starts only after that tap.
     */
    public interface PermissionAction {
        void onConfirm();
    }

    // 回调结果
    public static void notifyResult(RxListener listener, PERMISSION_STATE state) {
        // Delegates unchanged to dispatchResult, so a null or throwing listener is handled there.
        dispatchResult(listener, state);
    }

    // 提示需要开启设置页
    public static void showSettingPrompt(Activity activity, RxListener listener, String title1, String cancel1, String content1) {

        // Only builds and shows the dialog; the listener hears nothing until one of its buttons is
        // tapped.
        buildSettingDialog(activity, listener, title1, cancel1, content1);
    }

    // 关闭窗口
    public static void hideDialog() {

        // Dismisses without reporting any state; the settings dialog buttons report their own
        // state right after calling this.
        dismissDialog();
    }

    // 强迫关闭窗口
    public static void dismissDialog() {
        // Does nothing when no dialog is open, and clearing the field afterwards stops a dismissed
        // dialog from being dismissed twice.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    // 将状态往上抛
    public static void dispatchResult(RxListener listener, PERMISSION_STATE state) {
        // With a null listener the state is simply dropped.
        if (listener != null) {
            // Exceptions from the listener are caught so they do not propagate into the click
            // handler or Rx callback doing the reporting; the trace prints only when
            // LogSwitch.isLogOn.
            try {
                listener.onResult(state);
            } catch (Exception e) {
                if(LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 获取权限提示内容
    public static String getContentTip(Activity activity, String permission) {
        // Stays empty for any permission not matched below, so the explanation dialog then has a
        // blank body; for example, ACCESS_FINE_LOCATION matches none of the branches.
        String content = "";
        // Matching is by exact string against the Manifest constants, so permission must not be
        // null; READ and WRITE_EXTERNAL_STORAGE share one tip, and only ACCESS_COARSE_LOCATION
        // gets the location tip.
        if (permission.equals(android.Manifest.permission.CAMERA)) {
            content = activity.getString(R.string.camera_permission_content_tip);
        } else if (permission.equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                || permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            content = activity.getString(R.string.write_permission_content_tip);
        } else if (permission.equals(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            content = activity.getString(R.string.location_permission_content_tip);
        } else if (permission.equals(android.Manifest.permission.RECORD_AUDIO)) {
            content = activity.getString(R.string.audio_permission_content_tip);
        }
        return content;
    }

    // 授权第一入口方法，检查权限，先自己请求（PERMISSION_OK PERMISSION_CHECKING），不通过，给与手动提示信息（PERMISSION_NEED_CHECK）
    // 自己申请的话需要一段时间，此时先回调一个时态：PERMISSION_CHECKING
    public static boolean getPermission(final Activity activity, final String title1, final String cancel1, final String content1, final RxListener listener, final String... permissions) {
        // Any dialog left from an earlier call is closed silently, with no state reported for it.
        dismissDialog();    // 强迫关闭窗口，不执行回调
        // Only permissions[0] decides whether to explain first, so on M and later the array needs
        // at least one entry. For example, with CAMERA granted and RECORD_AUDIO not, {CAMERA,
        // RECORD_AUDIO} skips the explanation. Below M, short-circuiting skips checkSelfPermission
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            // Title and body describe only the first permission; title1, cancel1 and content1 are
            // kept for the settings prompt after a denial.
            String title = getTitle(activity, permissions[0]);
            String content = getContentTip(activity, permissions[0]);
            String doSome = activity.getString(R.string.I_get_it);

            // Nothing is requested and no state is reported until the user taps confirm.
            showPermissionDialog(activity, new PermissionAction() {
                @Override
                public void onConfirm() {
                    requestPermission(activity, title1, cancel1, content1, listener, permissions);
                }
            }, title, doSome, content);
            // Both branches return true, so callers cannot tell from the result which path ran.
            return true;
        } else {
            // Covers pre-M devices and an already granted first permission; the full array is
            // still passed on.
            requestPermissionsFromSystem(activity, title1, cancel1, content1, listener, permissions);
            return true;
        }
    }

    // 先取得标题，检测到权限不够，需要手动去
    public static String getTitle(Activity activity, String permission) {
        // Default title when the permission matches no branch, unlike getContentTip, which falls
        // back to an empty string.
        String title = activity.getString(R.string.zhc_privacy_title);
        if (permission.equals(android.Manifest.permission.CAMERA)) {
            title = activity.getString(R.string.camera_permission_titlte_tip);
        } else if (permission.equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                || permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            title = activity.getString(R.string.write_permission_titlte_tip);
        } else if (permission.equals(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            title = activity.getString(R.string.location_permission_titlte_tip);
        } else if (permission.equals(android.Manifest.permission.RECORD_AUDIO)) {
            title = activity.getString(R.string.audio_permission_titlte_tip);
        }
        return title;
    }

    @SuppressLint("CheckResult")
    public static void requestPermissionsFromSystem(final Activity activity, final String title, final String cancel, final String content, final RxListener listener, String[] permissions) {
        // PERMISSION_CHECKING is reported synchronously, before any other state this call
        // produces.
        dispatchResult(listener, PERMISSION_STATE.PERMISSION_CHECKING);
        // A fresh RxPermissions instance is made from the given activity for each request.
        RxPermissions rxPermissions = new RxPermissions(activity);
        // request emits one Boolean for the whole array, true only when every listed permission is
        // granted; observeOn moves handling to the main thread, which the dialog work in onNext
        // needs.
        rxPermissions
                .request(permissions)
                //实现线程切换
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    // The Disposable is not kept, so nothing here can cancel the request.
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {
                        // A denial reports no state directly; the settings prompt reports ERROR or
                        // NEED_CHECK once the user picks a button, using the title, cancel and
                        // content passed in.
                        if (aBoolean) {
                            // 用户已经授予了权限
                            notifyResult(listener, PERMISSION_STATE.PERMISSION_OK);
                        } else {
                            // 提示需要权限
                            showSettingPrompt(activity, listener, title, cancel, content);
                        }
                    }

                    // Stream errors map to PERMISSION_ERROR, the same state a cancel in the
                    // settings prompt reports.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        // 授权出错
                        notifyResult(listener, PERMISSION_STATE.PERMISSION_ERROR);
                    }

                    // Nothing to report here, since onNext already delivered the outcome.
                    @Override
                    public void onComplete() {
                        // 授权完成
                    }
                });
    }

    // 启动Setting窗，填充窗口信息
    public static void buildSettingDialog(final Activity activity, final RxListener listener, String title, String cancel, String content) {

        // Overwrites the shared dialog field, so a later dismissDialog closes this one.
        dialog = new AlertDialog.Builder(activity, R.style.Dialog).create();

        Window win = dialog.getWindow();
        //宽度
        final WindowManager.LayoutParams lp = win.getAttributes();
        // Width is six sevenths of the screen in integer math: a 1080-pixel screen gives 1080*6/7
        // = 925 after truncation, and dimAmount 0.3 lightly darkens what is behind.
        lp.width = activity.getResources().getDisplayMetrics().widthPixels * 6 / 7;
        lp.dimAmount = 0.3f;
        win.setAttributes(lp);

        // Outside taps are ignored, steering the user to one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);

        // Both dialogs inflate this layout, which must contain title, content, do_something and
        // cancel views, or the setText calls below fail.
        View dialogView = View.inflate(activity, R.layout.dialog_alert_in_center, null);
        TextView titleText = (TextView) dialogView.findViewById(R.id.title);
        TextView contentText = (TextView) dialogView.findViewById(R.id.content);
        TextView confirmText = (TextView) dialogView.findViewById(R.id.do_something);
        TextView cancelText = (TextView) dialogView.findViewById(R.id.cancel);

        // 填充标题
        titleText.setText(title);
        // 填充内容
        contentText.setText(content);
        // 填充Cancel
        cancelText.setText(cancel);
        // 填充Cancel按钮事件
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog, then reports PERMISSION_ERROR.
                hideDialog();
                notifyResult(listener, PERMISSION_STATE.PERMISSION_ERROR);
            }
        });
        // 填充Confirm
        confirmText.setText(R.string.zhc_permission_setting);
        // 填充Confirm按钮事件,引导用户去设置内部授权
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before settings opens with request code 0; NEED_CHECK is
                // reported at once, before the user comes back, so the caller has to check the
                // permission again itself.
                hideDialog();
                starSettingActivityForPermission(activity, 0);
                notifyResult(listener, PERMISSION_STATE.PERMISSION_NEED_CHECK);
            }
        });

        // show() comes before setContentView because a dialog from create() fills in its own
        // content when first shown, which would replace a view set earlier.
        dialog.show();
        dialog.setContentView(dialogView);
        // Clearing these flags lets the dialog window take focus and the soft keyboard; the input
        // mode resizes for the keyboard and keeps it hidden at first.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    // 启动普通权限请求
    public static void showPermissionDialog(final Activity activity, final PermissionAction action, String title, String doSome, String content) {
        // Same window setup as buildSettingDialog; getPermission has already dismissed any earlier
        // dialog before this replaces the shared field.
        dialog = new AlertDialog.Builder(activity, R.style.Dialog).create();

        Window win = dialog.getWindow();
        //宽度
        final WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = activity.getResources().getDisplayMetrics().widthPixels * 6 / 7;
        lp.dimAmount = 0.3f;
        win.setAttributes(lp);

        dialog.setCanceledOnTouchOutside(false);

        View dialogView = View.inflate(activity, R.layout.dialog_alert_in_center, null);
        TextView titleText = (TextView) dialogView.findViewById(R.id.title);
        TextView contentText = (TextView) dialogView.findViewById(R.id.content);
        TextView confirmText = (TextView) dialogView.findViewById(R.id.do_something);
        TextView cancelText = (TextView) dialogView.findViewById(R.id.cancel);

        // 填充标题
        titleText.setText(title);
        // 填充内容
        contentText.setText(content);
        // 填充Cancel
        cancelText.setText(R.string.cancel);
        // 填充Confirm
        confirmText.setText(doSome);

        // 填充Confirm按钮事件,引导用户重新授权
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding first clears the shared field before the action runs, so a dialog the
                // action later builds is not closed by this one.
                hideDialog();
                action.onConfirm();
            }
        });
        // 填充Cancel按钮事件,引导用户
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports no state, so the listener of getPermission gets no callback at
                // all on this path.
                hideDialog();
            }
        });

        dialog.show();
        dialog.setContentView(dialogView);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        // Returns true as soon as any one permission should show a rationale, and false for an
        // empty array; no other method in this class calls it.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }

        return false;
    }

    // 打开设置界面，让用户手动授权
    public static void starSettingActivityForPermission(Activity mActivity, int requestCode) {
        // Builds a package: uri from the activity's package name for the app details settings
        // screen and hands it to Utils.startActivityForResult; any exception is caught and printed
        // only when LogSwitch.isLogOn.
        try {
            Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            mIntent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
            Utils.startActivityForResult(mActivity, mIntent, requestCode);
        } catch (Exception e) {
            if(LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }
}
