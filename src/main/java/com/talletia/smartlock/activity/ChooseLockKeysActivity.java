/*
 * Lets the user choose which lock keys are bound to one family member and saves that choice.
 * onCreate numbers the keys from the "data" extra into sections, one per run of equal type, for
 * the sticky-header grid. The save menu item calls saveKeys, which only closes the screen when the
 * adapter reports no change or there are no keys. Otherwise saveKeys handles the keys with
 * relation type 1 in one of three ways: it writes them to the experience data, sends them through
 * LockRequestLinks on new-API devices, or posts them to /api/changeperson. The /api/changeperson
 * reply reaches onSuccess or onError.
 */
package com.talletia.smartlock.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.talletia.smartlock.adapter.ChooseLockKeysAdapter;
import com.talletia.smartlock.request.LockRequestLinks;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.activity.HomecareActivity;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;
import lib.zte.homecare.entity.DevData.Lock.LockKey;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为成员选择绑定的钥匙
 */
public class ChooseLockKeysActivity extends HomecareActivity implements ResponseListener {
    public Toolbar toolbar;
    public TextView titleView;
    public StickyGridHeadersGridView keyGrid;
    public ChooseLockKeysAdapter adapter;
    /**
     * Defaults to an empty list so the menu and save code can read it when the "data" extra is
     * missing.
     */
    public ArrayList<LockKey> keys = new ArrayList<>();
    public LinearLayout emptyLayout;
    public Menu menu;
    /**
     * From the "uuid" extra; used only by the old-API request, while the new API takes the uuid
     * from member.
     */
    public String uuid;
    /**
     * Shown while a save request runs; every request callback dismisses it.
     */
    public TipDialog dialog3;
    /**
     * From the "member" extra; saveKeys reads its nickname, picture fields and uuid, so it must be
     * non-null in the experience and new-API branches.
     */
    public LockFamilyMember member;

    public ChooseLockKeysActivity() {
        super(R.string.app_name, ChooseLockKeysActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.welvitor.homecare.R.layout.activity_choose_lock_keys);
        dialog3 = new TipDialog(this, "");

        if (getIntent().getSerializableExtra("data") != null) {
            keys = (ArrayList<LockKey>) getIntent().getSerializableExtra("data");
        }

        if (getIntent().getSerializableExtra("member") != null){
            member = (LockFamilyMember) getIntent().getSerializableExtra("member");
        }

        uuid = getIntent().getStringExtra("uuid");

        // 得到toolbar控件，设置为APP的导航条
        toolbar = (Toolbar) findViewById(com.welvitor.homecare.R.id.toolbar_actionbar_portrait);
        titleView = (TextView) findViewById(com.welvitor.homecare.R.id.connectWifiText);
        keyGrid = (StickyGridHeadersGridView) findViewById(com.welvitor.homecare.R.id.monitor_object_listview);
        emptyLayout = (LinearLayout) findViewById(com.welvitor.homecare.R.id.empty_layout);

        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeAsUpIndicator(com.welvitor.homecare.R.drawable.nav_back);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleView.setText(getString(com.welvitor.homecare.R.string.smartlock_choose_lock_keys_title));

        adapter = new ChooseLockKeysAdapter(this);

        // Sections start at 1 and grow by one at each change of type between neighbours, so types
        // 2,2,3,2 give sections 1,1,2,3. A type that reappears after another type gets a new
        // section rather than rejoining its first one. The sections are written into the extra's
        // LockKey objects before they reach the adapter.
        if (null != keys && !keys.isEmpty()) {
            int insertNum = 1;
            int count = keys.size();

            // Each loop step sets the section of the following key, so key 0 is set here before
            // the loop.
            keys.get(0).setSection(1);
            for (int i = 0; i < count; i++) {
                int next = i + 1;

                if (next < count) {
                    if (keys.get(i).getType() == keys.get(next).getType()) {
                        keys.get(next).setSection(insertNum);
                    } else {
                        insertNum += 1;
                        keys.get(next).setSection(insertNum);
                    }
                }
            }

            adapter.getKeyList().addAll(keys);
        }

        keyGrid.setHeadersIgnorePadding(true);
        keyGrid.setCanHeadDispach(false);
        keyGrid.setLinePaddingLeft(0);

        keyGrid.setAdapter(adapter);

        if (adapter.getKeyList().isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            keyGrid.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            keyGrid.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.welvitor.homecare.R.menu.menu_message_save, menu);
        this.menu = menu;
        // No keys means nothing to save, so the save item is hidden.
        if (keys.isEmpty()) {
            this.menu.findItem(com.welvitor.homecare.R.id.save).setVisible(false);
        } else {
            this.menu.findItem(com.welvitor.homecare.R.id.save).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home and back close without saving.
            finish();
            return true;
        } else if (item.getItemId() == com.welvitor.homecare.R.id.save) {
            saveKeys();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void saveKeys(){
        // An unchanged selection skips all saving and just closes.
        if (!adapter.isChange()){
            finish();
            return;
        }

        if (null != keys && !keys.isEmpty()){
            if (AppApplication.isExperience){
                LockFamilyMember familyMember = new LockFamilyMember();

                // The stored member is found by nickname, ignoring case, and its lock list is
                // replaced in place by the keys with relation type 1; no request is sent.
                for (LockFamilyMember lockFamilyMember : AppApplication.lockExperienceData.getFamilyMemberKeys().getData()){
                    if (member.getNickName().equalsIgnoreCase(lockFamilyMember.getNickName())){
                        familyMember = lockFamilyMember;
                        break;
                    }
                }

                familyMember.getLockList().clear();

                for (LockKey key : keys){
                    if (key.getRelationType() == 1){
                        familyMember.getLockList().add(key);
                    }
                }

                finish();
            }else {
                dialog3.show();
                // Both payloads carry only the index and type of each key with relation type 1;
                // the new API also sends the member's nickname and picture fields and addresses
                // the member by its uuid.
                if (LockRequestLinks.isNewApi(AppApplication.deviceId)){
                    JsonObject object = new JsonObject();
                    object.addProperty("uid", AppApplication.signinfo.getUser().getUid());
                    object.addProperty("di", AppApplication.deviceId);
                    object.addProperty("nickName", member.getNickName());
                    object.addProperty("pictureIndex", member.getPictureIndex());
                    object.addProperty("pictureUrl", member.getPictureUrl());

                    JsonArray array = new JsonArray();
                    for (LockKey key : keys){
                        if (key.getRelationType() == 1){
                            JsonObject obj = new JsonObject();
                            obj.addProperty("index", key.getIndex());
                            obj.addProperty("type", key.getType());
                            array.add(obj);
                        }
                    }

                    object.add("keys", array);

                    // The screen closes only on success; on failure a save-failed toast is shown
                    // and the screen stays open for another try.
                    LockRequestLinks.putLockPerson(AppApplication.deviceId, member.getUuid(), object, new LockRequestLinks.ResponseResult() {
                        @Override
                        public void success(Object response) {
                            dialog3.dismiss();
                            finish();
                        }

                        @Override
                        public void fail(CloudError error) {
                            dialog3.dismiss();
                            Toast.makeText(ChooseLockKeysActivity.this, R.string.save_fail, Toast.LENGTH_SHORT).show();
                        }
                    });

                }else {
                    // The old-API payload holds device, proxy, user and the uuid extra, with the
                    // keys under lockList. A JSONException is only logged when LogSwitch.isLogOn,
                    // and the request is then sent with whatever was put before it.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("deviceId", AppApplication.deviceId);
                        object.put("proxyId", AppApplication.proxyId);
                        object.put("uid", AppApplication.signinfo.getUser().getUid());
                        object.put("uuid", uuid);

                        JSONArray array = new JSONArray();
                        for (LockKey key : keys){
                            if (key.getRelationType() == 1){
                                JSONObject obj = new JSONObject();
                                obj.put("index", key.getIndex());
                                obj.put("type", key.getType());
                                array.put(obj);
                            }
                        }

                        object.put("lockList", array);
                    } catch (JSONException e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }

                    // The reply comes back to this activity's onSuccess or onError.
                    HttpAdapterManger.getLockRequest().setLockPersonKeys(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId), object, new ZResponse("/api/changeperson", this));
                }
            }
        }else {
            finish();
        }
    }

    /**
     * Both callbacks close the dialog whatever url responded; only success closes the screen.
     */
    @Override
    public void onSuccess(String url, Object object) {
        dialog3.dismiss();
        finish();
    }

    @Override
    public void onError(String url, int error) {
        dialog3.dismiss();
        Toast.makeText(this, R.string.save_fail, Toast.LENGTH_SHORT).show();
    }

    /**
     * Static accessor for the given activity's dialog3 field.
     */
    public static TipDialog getTipDialog(ChooseLockKeysActivity activity){
        return activity.dialog3;
    }
}
