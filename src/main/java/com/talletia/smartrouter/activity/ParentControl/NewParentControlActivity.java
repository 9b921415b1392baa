/*
 * Shows the parent-control screen by asking the router for its parent-control version, then
 * placing either the new or the old parent-control fragment into the R.id.fragment container.
 * onCreate builds the toolbar, creates handler28 and gets parentManage, then starts the version
 * query and shows a waiting dialog. The listener forwards the answer to handler28, so the fragment
 * swap runs on the thread that created the handler. A failed query brings up an error dialog, and
 * cancelling it finishes the activity. When leaving, if the launching intent carried a "filter"
 * extra, the first device name in the new fragment's tempMap is returned as the result.
 */
package com.talletia.smartrouter.activity.ParentControl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.JudgeBottomDialog;
import com.talletia.smartrouter.fragment.NewParentControlFragment;
import com.talletia.smartrouter.fragment.OldParentControlFragment;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

import java.util.Iterator;
import java.util.Map;

import lib.zte.router.business.CPEParentManage;
import lib.zte.router.util.ParentControlDeviceData;
import lib.zte.router.util.RouterToolStatus;

public class NewParentControlActivity  extends HomecareActivity implements JudgeBottomDialog.OnCancleListener{
    // 跳转到 家长管理界面的结果
    public static final int RESULT_CHANGED = -1;
    // 界面控件
    public FrameLayout fragmentContainer;
    // 使用新版家长管理
    public NewParentControlFragment newParentControlFragment;
    // 使用旧版本家长管理
    public OldParentControlFragment oldParentControlFragment;
    // 家长管理业务类
    public CPEParentManage parentManage;

    public Toolbar toolbar;
    public TextView titleView;
    // 弹出等待框
    public TipDialog tipDialog;
    /**
     * Copied from the launching intent's "filter" extra. When it is non-null, backToBeforeActivity
     * sets a result before finishing.
     */
    public String filter;
    /**
     * Created in onCreate with the no-argument Handler constructor, so it is bound to the UI
     * thread's Looper and versionListener's messages are handled there. It must exist before
     * GetParentVersion is called.
     */
    public Handler handler28;

    /**
     * 构造函数
     */
    public NewParentControlActivity(){
        super(R.string.null_tilte,NewParentControlActivity.class, 2);
    }

    /** 获取版本信息回调
     */
    public class ParentHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // A reply can arrive after the user has left the screen, so no fragment transaction is
            // committed on a finishing activity.
            if(isFinishing()){
                return;
            }
            switch (msg.what) {
                // 获取版本信息 成功
                case 0:
                    FragmentManager fragmentManager =getSupportFragmentManager();
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    // 根据版本将对应的Fragment添加到容器中去
                    if((map != null) &&
                            (map.get("ParentCtrlVersion")!=null) &&
                            ("Version_Add_Alias_20170117".equals(map.get("ParentCtrlVersion")))){
                        // Only an exact match of the ParentCtrlVersion value with the expected
                        // marker selects the new fragment. A null map, a missing key or any other
                        // value falls through to the old fragment. The flag is set on the shared
                        // manager before the new fragment is shown.
                        parentManage.setbNewVersion(true);
                        // The fragment is created once and reused if another success message
                        // arrives. replace swaps out whatever was already in the container.
                        if (newParentControlFragment == null) {
                            newParentControlFragment = new NewParentControlFragment();
                        }
                        fragmentManager.beginTransaction().replace(R.id.fragment, newParentControlFragment).commit();
                    }else{
                        if (oldParentControlFragment == null) {
                            oldParentControlFragment = new OldParentControlFragment();
                        }
                        fragmentManager.beginTransaction().replace(R.id.fragment, oldParentControlFragment).commit();
                    }
                    break;

                // 获取版本信息 失败
                // 弹出查询失败框
                case RESULT_CHANGED:
                    // The waiting dialog is closed first. The error dialog gets this activity as
                    // its cancel listener, so onCancle finishes the screen.
                    hideDialog();
                    showErrorDialog();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 取得版本号回调
     */
    public final CPEParentManage.GetVersiontListener versionListener = new CPEParentManage.GetVersiontListener() {
        @Override
        public void onGetVersion(Map<String, String> mapVersion, int statue) {

            // Any status other than RouterToolStatus.ERROR counts as success. Both paths pass the
            // map on as msg.obj.
            if (statue == RouterToolStatus.ERROR) {
                // 执行失败
                handler28.sendMessage(handler28.obtainMessage(RESULT_CHANGED,mapVersion));
            } else {
                // 执行成功
                handler28.sendMessage(handler28.obtainMessage(0,mapVersion));
            }
        }

    };
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_control_prepare);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = (TextView) findViewById(R.id.myTitle);
        titleView.setText(this.getString(R.string.sudoku_parent_mgr));
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        filter = getIntent().getStringExtra("filter");
        handler28 = new ParentHandler();

        // handleMessage uses parentManage, so it and handler28 must both be set before the version
        // request below.
        parentManage =CPEBusinessAdapterAdapter.getParentManage();
        // 初始化界面
        this.initView();

        // 获取版本信息
        parentManage.GetParentVersion(versionListener);
        // 弹出等待框
        showDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that the result logic in backToBeforeActivity runs instead of
        // the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {                    //KeyEvent.KEYCODE_BACK 告诉我们这个是返回键
            backToBeforeActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                backToBeforeActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 功能描述：执行失败的时候，处理对话框 <br>
     */
    private void showErrorDialog() {

        JudgeBottomDialog.getErrorDlgInstance(this, this).show();

    }

    /**
     * 是否对话框显示
     */
    public boolean isDialogShow(){
        return tipDialog!=null?tipDialog.isShowing():false;
    }

    /**
     * 回退到父Activity
     */
    public void backToBeforeActivity(){
        if(filter!=null) {
            Intent intentresult = null;
            // There is no result data when the new fragment was never shown or its tempMap is
            // empty. In that case setResult gets a null Intent.
            if(newParentControlFragment!=null && !newParentControlFragment.tempMap.isEmpty()){
                intentresult = new Intent();
                String deviceNames="";
                Iterator iter = newParentControlFragment.tempMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    if(newParentControlFragment.tempMap.get(key)!=null) {
                        ParentControlDeviceData deviceData= newParentControlFragment.tempMap.get(key);
                        if(deviceData!=null)
                            deviceNames=deviceData.getDeviceName();
                    }
                    // The unconditional break means only the first entry the iterator yields is
                    // read. For example, with two devices in tempMap, just one name is returned
                    // under "device_name".
                    break;
                }
                intentresult.putExtra("device_name",deviceNames);
            }
            setResult(RESULT_CHANGED, intentresult);
        }
        finish();
    }

    /**
     * 初始化容器
     */
    public void initView() {
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment);

    }

    /**
     * 功能描述：隐藏等待框 <br>
     */
    public void hideDialog() {
        if (null != tipDialog) {
            tipDialog.dismiss();
        }
    }

    /**
     * 功能描述：显示等待框 <br>
     */
    public void showDialog() {
        // Reuses the existing dialog and shows it only if it is hidden, so repeated calls never
        // stack dialogs. The first call creates it.
        if (null != tipDialog) {
            if (!tipDialog.isShowing()) {
                tipDialog.show();
            }
        } else {
            tipDialog = new TipDialog(this);
            tipDialog.show();
        }
    }

    @Override
    public void onCancle() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_CHANGED (-1) result from a child screen makes the new fragment reload.
        // Other codes are ignored, and so is the case where the old fragment is in use.
        if(resultCode == RESULT_CHANGED){

            if(newParentControlFragment!=null)
                newParentControlFragment.refreshData(resultCode);
        }

    }

    @Override
    public boolean isRouter() {
        return true;
    }
}
