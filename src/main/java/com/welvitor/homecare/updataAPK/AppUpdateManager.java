/*
 * Checks the server for a newer app version and decides whether to show an update dialog.
 * checkAppUpdate sends a request; its callback parses the "result" object into updateModel and
 * saves the same JSON under "info" in the "appUpgradeData" preferences. It then calls
 * processUpdateState, which turns the state from UpdateUtil.getUpdateState into a toast or a call
 * to showUpdateDialog, and showUpdateDialog picks an operator. One shared instance holds checked,
 * updateModel, operator and loadingDialog, and clear resets them. getUpgradeState reloads the
 * saved copy when no model is in memory.
 */
package com.welvitor.homecare.updataAPK;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class AppUpdateManager {
    /**
     * Set by showUpdateDialog and released by clear, which also clears the operator's notification
     * and shared download state.
     */
    public AppUpdateOperator operator;
    /**
     * Set after every processed response, including a failed one, so later non-forced checks
     * return at once until clear runs.
     */
    public boolean checked = false;

    /**
     * getInstance returns this object, and BaiduAppUpdateOperator reads the model through it.
     */
    public static AppUpdateManager instance = new AppUpdateManager();
    /**
     * Created only for forced checks. processUpdateState dismisses it but leaves the reference;
     * clear nulls it.
     */
    public LoadingDialog loadingDialog;

    public AppUpdateManager() {

    }

    public static AppUpdateManager getInstance() {
        return instance;
    }

    /**
     * Without force, the check runs at most once per clear. With force, it shows a loading dialog,
     * always queries the server and toasts when no update applies.
     */
    public void checkAppUpdate(final Context context, String config_serverRootAPI,
                               final boolean force) {
        if (checked && !force) {
            return;
        }

        if (force) {
            loadingDialog = new LoadingDialog(context,"");
            loadingDialog.show();
        }

        // A request goes out when there is no model and no check yet, or when forced. If checked
        // is false but a model exists, for example one filled by getAppUpgradeInfoFromServer, the
        // cached model is processed without a network call.
        if ((null == updateModel && !checked)
                || force) {
            AjaxCallback<String> callback = new AjaxCallback<String>() {

                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    // A null body from a failed request or a timeout skips parsing, so updateModel
                    // keeps its earlier value, possibly null. The state is still processed below.
                    if (object != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(object);
                            Gson gson = new Gson();
                            Type type = new TypeToken<UpdateModel>() {
                            }.getType();
                            // If "result" is missing, getJSONObject throws before anything is
                            // written to preferences, and the exception is only logged.
                            updateModel = gson.fromJson(jsonObject.getJSONObject("result").toString(), type);

                            SharedPreferences sp = AppApplication.getInstance()
                                    .getSharedPreferences("appUpgradeData", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putString("info", jsonObject.getJSONObject("result").toString());
                            // commit writes synchronously, so the saved copy exists before
                            // processUpdateState runs.
                            edit.commit();
                        } catch (Exception e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Runs on success and failure alike, so the loading dialog is always dismissed
                    // and checked is always set.
                    processUpdateState(context, force);
                }
            };
            // Timeout in milliseconds: 5000 means 5 seconds.
            callback.setTimeout(5000);
            callback.header("Content-Type", "application/json");
            AQuery aq = new AQuery(context);
            aq.ajax(
                    config_serverRootAPI + "/api/v1/api/appversion?version=" + UpdateUtil.getVersionName(context) + "&type=android",
                    String.class, callback);
        } else if (null != updateModel) {
            processUpdateState(context, force);
        }
    }

    /**
     * After this the next non-forced check queries the server again. The "info" preference is not
     * removed, so getUpgradeState can still reload it.
     */
    public void clear() {
        if (null != operator) {
            operator.clear();
            operator = null;
        }
        if (null != loadingDialog){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        checked = false;
        updateModel = null;
    }

    public UpdateModel updateModel;

    public AppUpdateOperator getAppUpdateOperator() {
        return operator;
    }

    /**
     * checked is set and the loading dialog is dismissed before any early return, so a missing
     * model still ends the spinner.
     */
    private void processUpdateState(Context context, boolean force) {
        checked = true;
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
        int state = UpdateUtil.getUpdateState(context, updateModel);
        if (null == updateModel) {
            if (force) {
                Toast.makeText(context, context.getString(R.string.update_no_new_version),
                        Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Channel 1 returns here with a toast even on non-forced checks. From this method,
        // showUpdateDialog is therefore never reached for channel 1.
        if (updateModel.getChannel() == 1) {
            Toast.makeText(context, context.getString(R.string.update_no_new_version),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // -1 gives a toast only when forced; 0 and 1 always show the dialog, and 0 makes it a
        // forced operator; 2 shows it only when forced. Any other value does nothing.
        switch (state) {
            case -1:
                if (force) {
                    Toast.makeText(context, context.getString(R.string.update_no_new_version),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 0:// update force
                showUpdateDialog(context, state);
                break;
            case 1:// normal update,
                showUpdateDialog(context, state);
                break;
            case 2:
                if (force) {//update new without notify
                    showUpdateDialog(context, state);
                }
                break;

        }
    }

    /**
     * Makes the same request and stores the result the same way as checkAppUpdate. It leaves
     * checked and the loading dialog alone and shows nothing.
     */
    public void getAppUpgradeInfoFromServer(Context context, String config_serverRootAPI) {
        AjaxCallback<String> callback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                if (object != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(object);
                        Gson gson = new Gson();
                        Type type = new TypeToken<UpdateModel>() {
                        }.getType();
                        updateModel = gson.fromJson(jsonObject.getJSONObject("result").toString(), type);
                        SharedPreferences sp = AppApplication.getInstance()
                                .getSharedPreferences("appUpgradeData", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("info", jsonObject.getJSONObject("result").toString());
                        edit.commit();

                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        callback.setTimeout(5000);
        callback.header("Content-Type", "application/json");
        AQuery aq = new AQuery(context);
        aq.ajax(
                config_serverRootAPI + "/api/v1/api/appversion?version=" + UpdateUtil.getVersionName(context) + "&type=android",
                String.class, callback);
    }

    /**
     * Loads the model from preferences only when none is in memory. If nothing is stored, null is
     * passed to getUpdateState.
     */
    public int getUpgradeState(Context context) {
        if (null == updateModel) {
            SharedPreferences sp = AppApplication.getInstance()
                    .getSharedPreferences("appUpgradeData", Context.MODE_PRIVATE);
            if (sp.contains("info")) {
                Gson gson = new Gson();
                Type type = new TypeToken<UpdateModel>() {
                }.getType();
                updateModel = gson.fromJson(sp.getString("info", ""), type);
            }
        }
        return UpdateUtil.getUpdateState(context, updateModel);
    }

    /**
     * State 0 forces the self operator whatever the channel. For example, channel 1 with state 0
     * gives SelfAppUpdateOperator(force true); channel 1 with state 1 gives
     * BaiduAppUpdateOperator; any other channel falls back to self.
     */
    public void showUpdateDialog(Context context, int state) {
        boolean force = false;
        if (state == 0) {
            force = true;
        }
        // 0表示自升级，1表示百度升级
        if (updateModel.getChannel() == 0 || force) {
            operator = new SelfAppUpdateOperator(context, force);
        } else if (updateModel.getChannel() == 1) {
            operator = new BaiduAppUpdateOperator(context, force);
        } else
            operator = new SelfAppUpdateOperator(context, force);

        operator.show();
    }

    /**
     * Returns the current model, which is null before a successful fetch or reload.
     */
    public UpdateModel getmUpMode() {
        return updateModel;
    }
}
