/*
 * Lets the user pick which lock keys belong to a duress help item and returns their indexes.
 * onCreate keeps only the type 2 keys from the "data" extra and labels each with the nickname of
 * the family member who holds it. It then gives each key a relation type from the duress items'
 * finger indexes before handing the list to the adapter. The save menu item is shown only when
 * that list is not empty, and it calls saveSelection. saveSelection reads the relation types back
 * and returns the chosen indexes under "fingerIndex".
 */
package com.talletia.smartlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.talletia.smartlock.adapter.ChooseLockFingerprintAdapter;
import com.welvitor.homecare.activity.HomecareActivity;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockDuressFingerprintItem;
import lib.zte.homecare.entity.DevData.Lock.LockDuressHelp;
import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;
import lib.zte.homecare.entity.DevData.Lock.LockKey;

/**
 * 选择胁迫指纹
 */
public class ChooseLockFingerprintActivity extends HomecareActivity {
    public Toolbar toolbar;
    public TextView titleView;
    public StickyGridHeadersGridView keyGrid;
    public ChooseLockFingerprintAdapter adapter;
    public LinearLayout emptyLayout;
    /**
     * The duress item being edited, from the "item" extra; null when the extra is absent, and
     * saveSelection needs it set in edit mode.
     */
    public LockDuressFingerprintItem duressItem;
    public LockDuressHelp duressHelp;
    public String fingerIndex;// 当前绑定的指纹
    /**
     * From the "isEdit" extra; picks which branch of saveSelection builds the result and is passed
     * to the adapter along with fingerIndex.
     */
    public boolean isEdit;
    public Menu menu;

    /**
     * Filtered keys read by onCreate, onCreateOptionsMenu and saveSelection; the same LockKey
     * objects are added to the adapter's list.
     */
    public final ArrayList<LockKey> keyList = new ArrayList<>();

    public ChooseLockFingerprintActivity() {
        super(R.string.app_name, ChooseLockFingerprintActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.welvitor.homecare.R.layout.activity_choose_lock_keys);

        if (getIntent().getSerializableExtra("item") != null){
            duressItem = (LockDuressFingerprintItem) getIntent().getSerializableExtra("item");
        }

        if (getIntent().getSerializableExtra("data") != null){
            duressHelp = (LockDuressHelp) getIntent().getSerializableExtra("data");
        }

        fingerIndex = getIntent().getStringExtra("index");
        isEdit = getIntent().getBooleanExtra("isEdit", false);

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

        adapter = new ChooseLockFingerprintAdapter(this);

        if (null != duressHelp && !duressHelp.getLockList().isEmpty()) {
            for (LockKey key : duressHelp.getLockList()){
                // Only type 2 keys are kept, and their name and relation type are reset so the
                // loops below start from a blank name and relation type 0.
                if (key.getType() == 2){
                    key.setName("");
                    key.setRelationType(0);
                    keyList.add(key);
                }
            }

            // A key is matched by both type and index; if several members hold the same key, the
            // last member in the data list sets the name.
            for (LockFamilyMember member : duressHelp.getData()){
                ArrayList<LockKey> keys = member.getLockList();

                for (LockKey key : keys){
                    for (LockKey lockKey : keyList){
                        if (key.getType() == lockKey.getType() && key.getIndex() == lockKey.getIndex()){
                            lockKey.setName(member.getNickName());
                        }
                    }
                }
            }

            // Relation types come from every duress item's finger indexes, compared as strings. In
            // the item being edited, the index equal to fingerIndex gets 3 and its other indexes
            // get 4, while indexes in any other item get 2. For example, with fingerIndex "5", an
            // edited item holding "5" and "7", and another item holding "9", keys 5, 7 and 9 get
            // 3, 4 and 2. With no item passed, every listed index gets 2. A later item can
            // overwrite an earlier one's value, and unmatched keys keep 0.
            for (LockKey key : keyList){
                for (LockDuressFingerprintItem item : duressHelp.getFingerHelpInfo().getItem()){
                    if (null != duressItem && duressItem.getItemId().equalsIgnoreCase(item.getItemId())){
                        for (String index : item.getFingerIndex()){
                            if (index.equalsIgnoreCase(String.valueOf(key.getIndex()))){
                                if (index.equalsIgnoreCase(fingerIndex)){
                                    key.setRelationType(3);
                                }else {
                                    key.setRelationType(4);
                                }
                            }
                        }
                    }else {
                        for (String index : item.getFingerIndex()){
                            if (index.equalsIgnoreCase(String.valueOf(key.getIndex()))){
                                key.setRelationType(2);
                            }
                        }
                    }
                }
            }

            adapter.getKeyList().addAll(keyList);
        }

        adapter.setEdit(isEdit, fingerIndex);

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
        // With no keys to choose from, the save item is hidden.
        if (keyList.isEmpty()){
            this.menu.findItem(com.welvitor.homecare.R.id.save).setVisible(false);
        }else {
            this.menu.findItem(com.welvitor.homecare.R.id.save).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home and back close without setting a result, so nothing is returned.
            finish();
            return true;
        } else if (item.getItemId() == com.welvitor.homecare.R.id.save){
            saveSelection();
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

    /**
     * In edit mode the edited item's own index list is changed in place: fingerIndex is removed,
     * then every key with relation type 3 is appended, and the whole list is returned. For
     * example, "5","7" with fingerIndex "5" and key 5 still at 3 becomes "7","5". Otherwise the
     * result holds the indexes of keys with relation type 1 or 4.
     */
    private void saveSelection(){
        ArrayList<String> indexList = new ArrayList<>();
        if (isEdit){
            duressItem.getFingerIndex().remove(fingerIndex);

            for (LockKey key : keyList){
                if (3 == key.getRelationType()){
                    duressItem.getFingerIndex().add(String.valueOf(key.getIndex()));
                }
            }

            indexList.addAll(duressItem.getFingerIndex());
        }else {
            for (LockKey key : keyList){
                if (1 == key.getRelationType() || 4 == key.getRelationType()){
                    indexList.add(String.valueOf(key.getIndex()));
                }
            }
        }

        Intent dataIntent = new Intent();
        dataIntent.putExtra("fingerIndex", indexList);
        setResult(RESULT_OK, dataIntent);
        finish();
    }
}
