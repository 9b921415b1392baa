/*
 * Shows a list of lock family members that the user can tick, and returns the ticked nicknames to
 * the caller when the screen is left. Members first come from the "list" extra. After the add
 * button's screen returns, the list is reloaded from one of three sources: the local experience
 * data, LockRequestLinks on new-API devices, or the /api/listperson request, whose reply reaches
 * onSuccess. Each successful load with members replaces the adapter rows and switches between the
 * empty layout and the list. Both the toolbar home button and the back key send the selected names
 * and the current members back with RESULT_OK.
 */
package com.talletia.smartlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.R;
import com.talletia.smartlock.adapter.ChooseListAdapter;
import com.talletia.smartlock.request.LockRequestLinks;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.activity.HomecareActivity;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;
import lib.zte.homecare.entity.DevData.Lock.LockFamilyMemberKeys;
import lib.zte.homecare.entity.DevData.LockOCF.LockPersonAndCode;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

/**
 * 选择监视对象界面
 *
 */
public class ChooseListActivity extends HomecareActivity implements ResponseListener {
    public Toolbar toolbar;
    public ListView listView;
    public ChooseListAdapter adapter;
    /**
     * Starts as the "list" extra, or null without it, and is replaced by each reload; it is the
     * list handed back under "list" on exit.
     */
    public ArrayList<LockFamilyMember> members;
    public LinearLayout emptyLayout;
    public Button addButton;
    /**
     * Last loaded key data; set only in the experience branch of onActivityResult and in
     * populateList.
     */
    public LockFamilyMemberKeys memberKeys;
    /**
     * Created with an empty message; shown before a network reload and dismissed in every success
     * and failure callback.
     */
    public TipDialog tipDialog;

    public ChooseListActivity() {
        super(R.string.app_name, ChooseListActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.welvitor.homecare.R.layout.activity_choose_list);

        tipDialog = new TipDialog(this, "");

        // The extra is read twice, once for the null check and once for the unchecked cast;
        // without it members stays null and the empty layout is shown.
        if (getIntent().getSerializableExtra("list") != null) {
            members = (ArrayList<LockFamilyMember>) getIntent().getSerializableExtra("list");
        }

        // 得到toolbar控件，设置为APP的导航条
        toolbar = (Toolbar) findViewById(com.welvitor.homecare.R.id.toolbar_actionbar_portrait);
        listView = (ListView) findViewById(com.welvitor.homecare.R.id.monitor_object_listview);
        emptyLayout = (LinearLayout) findViewById(com.welvitor.homecare.R.id.empty_layout);
        addButton = (Button) findViewById(com.taobao.accs.R.id.add);

        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeAsUpIndicator(com.welvitor.homecare.R.drawable.nav_back);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add screen receives the lock's common passwords under "list" and is started
                // with request code 1, so its return lands in onActivityResult.
                Intent addIntent = new Intent(ChooseListActivity.this, AddKeyMemberActivity.class);
                addIntent.putExtra("list", AppApplication.lockCommonSet.getPasswords());
                startActivityForResult(addIntent, 1);
            }
        });


        adapter = new ChooseListAdapter(this);

        // The null and empty checks let onCreate run without any extra; rows are appended to
        // whatever the adapter's list already holds.
        if (members != null && !members.isEmpty()) {
            adapter.getList().addAll(members);
        }


        listView.setAdapter(adapter);

        // After this check exactly one of the empty layout and the list is visible.
        if (adapter.getList().isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button returns the same result as the back key, so the caller gets the
        // selection either way.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            intent.putExtra("monitorMember", getSelectedNickNames());
            intent.putExtra("list", members);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of zero limits this to the first press of a held back key, so the result
        // is set and finish is called once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("monitorMember", getSelectedNickNames());
            intent.putExtra("list", members);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Joins the nicknames of selected adapter rows with commas and drops the last comma: for
     * selected Alpha and Beta the builder holds "Alpha,Beta," and the result is "Alpha,Beta". With
     * no selection the empty string is returned.
     */
    private String getSelectedNickNames() {
        StringBuilder builder = new StringBuilder();

        for (LockFamilyMember member : adapter.getList()) {
            if (member.isSelect()) {
                builder.append(member.getNickName()).append(",");
            }
        }

        if (TextUtils.isEmpty(builder.toString())) {
            return "";
        } else {
            return builder.substring(0, builder.length() - 1);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked, so any returning screen triggers a reload.
        // In experience mode the members come from the application's local data and no request is
        // sent.
        if (AppApplication.isExperience) {
            memberKeys = AppApplication.lockExperienceData.getFamilyMemberKeys();
            members = memberKeys.getData();

            // Loaded members replace the rows already shown. The empty-state toggle runs
            // only when at least one member arrived.
            if (!members.isEmpty()) {
                adapter.getList().clear();
                adapter.getList().addAll(members);
                adapter.notifyDataSetChanged();

                if (adapter.getList().isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            tipDialog.show();
            // The device's API kind picks the transport: the new API answers through the anonymous
            // ResponseResult, and the old one answers through this activity's ResponseListener
            // callbacks.
            if (LockRequestLinks.isNewApi(AppApplication.deviceId)){
                LockRequestLinks.getLockPersonAndCode(AppApplication.deviceId, new LockRequestLinks.ResponseResult() {
                    @Override
                    public void success(Object response) {
                        tipDialog.dismiss();
                        LockPersonAndCode pwd = (LockPersonAndCode) response;
                        populateList(pwd.getLockFamilyMemberKeys());
                    }

                    @Override
                    public void fail(CloudError error) {
                        // On failure the dialog closes and the rows already shown stay as they
                        // were.
                        tipDialog.dismiss();
                    }
                });
            }else {
                // The url given to ZResponse is the value onSuccess compares against to route the
                // reply.
                HttpAdapterManger.getLockRequest().getLockListPerson(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId), AppApplication.proxyId, new ZResponse("/api/listperson", ChooseListActivity.this));
            }
        }
    }

    @Override
    public void onSuccess(String url, Object object) {
        tipDialog.dismiss();

        // Replies for any other url only close the dialog.
        if ("/api/listperson".equals(url)) {
            populateList((LockFamilyMemberKeys) object);
        }
    }

    @Override
    public void onError(String url, int error) {
        tipDialog.dismiss();
    }

    /**
     * Both network paths use this method. Any exception, such as a null argument or a null data
     * list, is caught and printed only when LogSwitch.isLogOn, and the current rows stay in place.
     * An empty member list also leaves the rows unchanged.
     */
    private void populateList(LockFamilyMemberKeys object) {
        try {
            memberKeys = object;
            members = memberKeys.getData();

            if (!members.isEmpty()) {
                adapter.getList().clear();
                adapter.getList().addAll(members);
                adapter.notifyDataSetChanged();

                if (adapter.getList().isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }
}
