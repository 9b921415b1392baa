/*
 * Holds the scene list for a list adapter and handles taps on scene items. The presenter owns one
 * SceneSet, and the adapter is given that set's list object, so updateItems refills the list in
 * place and then posts refresh events over EventBus. A tap on a scene icon either asks the cloud
 * to run the scene, showing a dialog that excutionCallback later dismisses, or opens the
 * automation editor. Both the dialog and the editor intent use the context saved by
 * createSceneListAdapter, so that call has to come before any tap.
 */
package com.welvitor.homecare.entity.automation;

import android.content.Context;
import android.content.Intent;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.EventReporter.HPEventReporter;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import lib.zte.homecare.entity.cloud.CloudAnswerAsync;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.entity.scene.Scene;
import lib.zte.homecare.entity.scene.SceneSet;
import lib.zte.homecare.entity.scene.SceneType;
import lib.zte.homecare.net.cloud.CloudRpcBuilder;
import lib.zte.homecare.net.cloud.CloudRpcCallback;

import react.bridge.event.EVSceneRefresh;
import react.ui.automation.RCTAutomationActivity;

public class ScenePresenter implements SceneListAdapter.OnClickItemListener {
  public static final String TAG = "ScenePresenter";
  public final SceneSet sceneSet;
  public Context mListCtx;
  public TipDialog mDialog;
  /**
   * One callback is shared by every scene execution. Both outcomes dismiss mDialog, which
   * onClickSceneIcon creates and shows. On success it posts a RefreshDeviceListMessage with all
   * three flags false.
   */
  public final CloudRpcCallback excutionCallback = new CloudRpcCallback() {
    @Override public void onSucc(CloudAnswerAsync cloudAnswerAsync) {
      NewLog.debug(TAG, "Scene excution onSucc");
      ScenePresenter.this.mDialog.dismiss();
      ToastUtil.makeText(Utils.resToString(R.string.zhc_auto_scene_exe_succ));
      EventBus.getDefault().post(new RefreshDeviceListMessage(false, false, false));
    }

    @Override public void onFail(CloudError cloudError) {
      NewLog.debug(TAG, "Scene excution onFail(" + cloudError.getCode() + "):\n" + cloudError.getMsg());
      ScenePresenter.this.mDialog.dismiss();

      // Choosing the toast: a negative code gets the generic failure text. A positive code shows
      // the server message, unless that message is null or empty. Zero also gets the generic text,
      // so code 0 with message "x" still shows the generic string.
      if (cloudError.getCode() < 0) {
        NewLog.debug(TAG, cloudError.getMsg());
        ToastUtil.makeText(Utils.resToString(R.string.zhc_auto_scene_exe_fail));
      } else if (cloudError.getCode() > 0) {
        if (null == cloudError.getMsg() || cloudError.getMsg().isEmpty()) {
          ToastUtil.makeText(Utils.resToString(R.string.zhc_auto_scene_exe_fail));
        } else {
          ToastUtil.makeText(cloudError.getMsg());
        }
      } else {
        ToastUtil.makeText(Utils.resToString(R.string.zhc_auto_scene_exe_fail));
      }
    }
  };

  /**
   * The scene list starts empty and is never replaced afterwards. updateItems clears and refills
   * this same list, so the adapter keeps seeing current data.
   */
  public ScenePresenter() {
    sceneSet = new SceneSet();
    sceneSet.setScenes(new ArrayList<Scene>());
  }

  public SceneListAdapter createSceneListAdapter(Context ctx) {
    mListCtx = ctx;
    return new SceneListAdapter(ctx, sceneSet.getScenes(), this);
  }

  /**
   * Rows are the scene count integer-divided by column, plus one, multiplied by the item height.
   * For example, 4 scenes in 2 columns gives 3 rows, and 3 scenes gives 2 rows. A column of 0
   * throws ArithmeticException.
   */
  public int getSceneListHeight(int column) {
    return (sceneSet.getScenes().size() / column + 1) * ((int) Utils.resToDimension(R.dimen.zbase_scene_item_height));
  }

  public SceneSet getSceneSet() {
    return sceneSet;
  }

  /**
   * A null argument leaves the scenes unchanged, but both refresh events are still posted.
   */
  public void updateItems(SceneSet newSceneSet) {
    if (null != newSceneSet) {
      sceneSet.getScenes().clear();
      sceneSet.getScenes().addAll(newSceneSet.getScenes());
      sceneSet.setLinks(newSceneSet.getLinks());
    }
    EventBus.getDefault().post(new RefreshSceneListView());
    EventBus.getDefault().post(new EVSceneRefresh());
  }

  @Override public void onClickSceneTitle(int position, int button) {
  }

  /**
   * Button 0 runs the scene when it has members and returns early. An empty scene, button 1 or any
   * other button falls through to open the editor. Any exception, including a position outside the
   * list, is swallowed and printed only when logging is on.
   */
  @Override public void onClickSceneIcon(int position, int button) {
    NewLog.debug(TAG, "onClickSceneIcon(" + position + ", " + button + ")");
    try {
      String type = SceneType.Custom.toString();
      String id = "";
      if (0 == button) {
        Scene scene = sceneSet.getScenes().get(position);
        if (null == scene || null == scene.getType()) {
          NewLog.debug(TAG, "Illegal scene!");
          return;
        }
        // Only Away and Home scenes report an analytics event; other types skip straight to
        // reading type and id.
        switch (scene.getType()) {
          case Away:
            HPEventReporter.setHPEvent("HPSceneLeaveHome");
            break;
          case Home:
            HPEventReporter.setHPEvent("HPSceneGoHome");
            break;
          default:
            break;
        }
        type = scene.getType().toString();
        id = scene.getId();
        // The scene runs only when its embedded member list is present and non-empty, using its
        // execute link. A scene with no members falls through to the editor with its own type and
        // id.
        if (null != scene.getEmbedded() && null != scene.getEmbedded().getSceneMembers()
            && !scene.getEmbedded().getSceneMembers().isEmpty()) {
          // 执行场景
          CloudRpcBuilder.create().homeHostAPI
              .operatePost(scene.getLinks().getExcute().getHref(), null).onAsync(excutionCallback);
          // The dialog is built once, on first execution, and reused after that.
          if (null == mDialog) {
            mDialog = new TipDialog(mListCtx, null);
          }
          mDialog.show();
          NewLog.debug(TAG, "Scene " + id + " excuting...");
          return;
        }
      } else if (1 == button) {
        HPEventReporter.setHPEvent("HPSceneSet");
      }
      // The editor receives IsEditing true plus the scene type and id. For button 1 these are
      // still Custom and an empty id.
      Intent intent = new Intent(mListCtx, RCTAutomationActivity.class);
      intent.putExtra("IsEditing", true);
      intent.putExtra("SceneType", type);
      intent.putExtra("SceneID", id);
      mListCtx.startActivity(intent);
    } catch (Exception e) {
      if (LogSwitch.isLogOn) {
        e.printStackTrace();
      }
    }
  }

}
