/*
 * Edits one duress-fingerprint alarm rule for a lock: the fingers that trigger it, the help
 * contacts to notify and the alarm message, and then saves it. The rule comes in as the "item"
 * extra; without it a new rule is started. The surrounding duress configuration comes from the
 * "data" extra, or in experience mode from the app-wide sample data. Each click opens a picker for
 * a result, and onActivityResult merges the answer into fingerprintItem, swaps that rule into
 * duressHelp's item list and redraws the screen. Save checks the rule. In experience mode it only
 * cleans up and finishes; otherwise it sends the rule through the Gson-based kidnap-config calls
 * or the older org.json setFingerHelpInfo request, and finishes on success.
 */
package com.talletia.smartlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartlock.activity.AlarmContacts.ActivityLockAlarmPhone;
import com.talletia.smartlock.request.LockRequestLinks;
import com.talletia.smartlock.view.AddContactShowView;
import com.talletia.smartlock.view.AddFingerprintRuleItem;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.Utils;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockDuressFingerprintItem;
import lib.zte.homecare.entity.DevData.Lock.LockDuressHelp;
import lib.zte.homecare.entity.DevData.Lock.LockHelpFriend;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockDuressFingerprintActivity extends HomecareActivity implements View.OnClickListener,AddContactShowView.ContactHandleListener,ResponseListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to decide
     * which field of fingerprintItem the returned intent fills.
     */
    public static final int CHOOSE_FINGERPRINT = 0;
    public static final int ADD_CONTACT = 1;
    public static final int EDIT_MSG = 2;

    public RelativeLayout noAddLayout;
    public LinearLayout addLayout;
    public LinearLayout addContentLayout;
    public TextView maxTip;

    public LinearLayout contactsLayout;
    public LinearLayout contentLayout;

    public RelativeLayout addAssociateFriendLayout;

    public TextView msgContent;
    public Toolbar toolbar;

    /**
     * duressHelp holds the whole duress configuration, and the edited rule is written back into
     * its finger-help item list. fingerprintItem is the rule being edited; it stays null until an
     * "item" extra arrives or the first picker result creates it.
     */
    public LockDuressHelp duressHelp;
    public LockDuressFingerprintItem fingerprintItem;

    /**
     * Holds every contact row built by refreshView or delete, so that close() can call close on
     * each of them.
     */
    public final ArrayList<AddContactShowView> contactViews = new ArrayList<>();

    // 体验模式下进入页面时的原始条目，用于返回时恢复
    public LockDuressFingerprintItem originalItem;
    /**
     * Cleared when an existing rule is passed in. submitKidnapCfg uses it to choose between
     * creating with set and updating with put and the rule's item id.
     */
    public boolean isNewAdd = true;
    /**
     * Created with empty text in onCreate; every completion callback dismisses it.
     */
    public TipDialog tipDialog;
    private static class Tag {
        /**
         * Tag handed to ZResponse for the old-API save, and reported back to onSuccess and
         * onError.
         */
        private static final String SET_FINGER_HELP_INFO    = "/api/setFingerHelpInfo";
    }

    public LockDuressFingerprintActivity() {
        super(R.string.null_tilte,LockDuressFingerprintActivity.class,5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_duress_fingerprint);
        tipDialog = new TipDialog(this, "");
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A serialized "item" extra means an existing rule is being edited. Without it the screen
        // starts empty and isNewAdd stays true.
        if(getIntent().getSerializableExtra("item") != null){
            fingerprintItem = (LockDuressFingerprintItem) getIntent().getSerializableExtra("item");
            isNewAdd = false;
        }

        if(AppApplication.isExperience){
            duressHelp = AppApplication.lockExperienceData.getDuressAlarm();

            // Experience mode edits the shared sample list in place. The entry with the same item
            // id is kept as originalItem, so restoreExperienceItems can put it back if the edited
            // copy is left with no fingers.
            if(fingerprintItem != null){
                for(LockDuressFingerprintItem item : duressHelp.getFingerHelpInfo().getItem()){
                    if(fingerprintItem.getItemId().equals(item.getItemId())){
                        originalItem = item;
                        break;
                    }
                }
            }

        }else{
            // Outside experience mode the configuration comes only from the "data" extra; if that
            // extra is missing, duressHelp stays null.
            if(getIntent().getSerializableExtra("data") != null){
                duressHelp = (LockDuressHelp) getIntent().getSerializableExtra("data");
            }
        }

        // initView must run first because refreshView writes into the views it looks up.
        initView();
        refreshView();
    }

    /**
     * Rebuilds the screen from fingerprintItem: the fingerprint summary row or the empty
     * placeholder, the message or a grey hint, and one 50dp row per help contact. With no rule
     * yet, only the hint message is set.
     */
    private void refreshView(){
        if(fingerprintItem != null) {
            addContentLayout.removeAllViews();
            if(!fingerprintItem.getFingerIndex().isEmpty()) {
                ViewGroup.LayoutParams addParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                AddFingerprintRuleItem item = new AddFingerprintRuleItem(this, fingerprintItem,duressHelp);
                addContentLayout.addView(item.getView(), addParams);
                // Fewer than three chosen fingers shows maxTip and three or more hides it. For
                // example, two fingers leave the tip visible.
                if(fingerprintItem.getFingerIndex().size() < 3){
                    maxTip.setVisibility(View.VISIBLE);
                }else{
                    maxTip.setVisibility(View.GONE);
                }
                noAddLayout.setVisibility(View.GONE);
            }else{
                maxTip.setVisibility(View.GONE);
                noAddLayout.setVisibility(View.VISIBLE);
            }

            // A non-empty message is shown in the normal colour. A null or empty one is replaced
            // by the hint string in the grey colour.
            if(!TextUtils.isEmpty(fingerprintItem.getMailContent())){
                msgContent.setTextColor(getResources().getColor(R.color.second_bg));
                msgContent.setText(fingerprintItem.getMailContent());
            }else{
                msgContent.setTextColor(getResources().getColor(R.color.second_gray_bg));
                msgContent.setText(getString(R.string.smartlock_duress_alarm_msg_content_tip));
            }

            contactsLayout.removeAllViews();
            if(fingerprintItem.getHelpFriends()!= null && !fingerprintItem.getHelpFriends().isEmpty()){

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        Utils.dip2px(this,50));
                for(LockHelpFriend friend : fingerprintItem.getHelpFriends()){
                    AddContactShowView addContactShowView = new AddContactShowView(this,friend,this);
                    contactViews.add(addContactShowView);
                    contactsLayout.addView(addContactShowView.getView(),params);
                }

                // The add-contact row is hidden once five or more contacts exist. With four
                // contacts it stays visible; adding a fifth hides it.
                if (fingerprintItem.getHelpFriends().size() >= 5){
                    addAssociateFriendLayout.setVisibility(View.GONE);
                }else{
                    addAssociateFriendLayout.setVisibility(View.VISIBLE);
                }
            }
        }else{
            msgContent.setTextColor(getResources().getColor(R.color.second_gray_bg));
            msgContent.setText(getString(R.string.smartlock_duress_alarm_msg_content_tip));
        }
    }

    /**
     * Looks up the views and registers this activity as the click listener on four of them;
     * onClick then dispatches on the view id.
     */
    private void initView(){
        noAddLayout = (RelativeLayout) findViewById(R.id.lock_duress_fingerprint_no_add_layout);
        addLayout = (LinearLayout) findViewById(R.id.lock_duress_fingerprint_add_layout);
        addContentLayout = (LinearLayout) findViewById(R.id.lock_duress_fingerprint_add_content_layout);

        contactsLayout = (LinearLayout) findViewById(R.id.duress_alarm_contacts_layout);
        contentLayout = (LinearLayout) findViewById(R.id.duress_alarm_content_layout);

        addAssociateFriendLayout = (RelativeLayout) findViewById(R.id.duress_alarm_add_associate_friend_layout);

        msgContent = (TextView) findViewById(R.id.duress_alarm_msg_content);

        maxTip = (TextView) findViewById(R.id.lock_duress_fingerprint_max_tip);


        noAddLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        addAssociateFriendLayout.setOnClickListener(this);
        msgContent.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled results, or results without an intent, are ignored, so opening a picker and
        // backing out creates no rule.
        if(resultCode == RESULT_OK && intent != null) {
            // The first result for a new rule creates the rule. Only in experience mode does it
            // get a local id from the current time in milliseconds; otherwise no id is set here.
            if(fingerprintItem == null){
                fingerprintItem = new LockDuressFingerprintItem();
                if(AppApplication.isExperience) {
                    fingerprintItem.setItemId(System.currentTimeMillis()+"");
                }
            }
            switch(requestCode){
                case EDIT_MSG:
                    String msg = intent.getStringExtra("message");
                    fingerprintItem.setMailContent(msg);
                    break;
                case CHOOSE_FINGERPRINT:
                    // The chooser returns the finger indexes as a serializable ArrayList of
                    // strings, and it replaces the previous selection.
                    ArrayList<String> indexs = (ArrayList<String>) intent.getSerializableExtra("fingerIndex");
                    fingerprintItem.setFingerIndex(indexs);
                    break;
                case ADD_CONTACT:
                    LockHelpFriend friend = new LockHelpFriend();
                    friend.setName(intent.getStringExtra("name"));
                    friend.setNumber(intent.getStringExtra("number"));
                    // Each ADD_CONTACT result appends one friend built from the "name" and
                    // "number" extras; no duplicate check is made here.
                    fingerprintItem.getHelpFriends().add(friend);
                    break;
                default:
                    break;
            }

            // Removes at most one entry: the first whose id is empty or equal to the edited rule's
            // id. Breaking right after the remove stops the for-each loop before it iterates the
            // modified list again, which would otherwise throw ConcurrentModificationException.
            for(LockDuressFingerprintItem item : duressHelp.getFingerHelpInfo().getItem()){
                if(TextUtils.isEmpty(item.getItemId()) || item.getItemId().equals(fingerprintItem.getItemId())){
                    duressHelp.getFingerHelpInfo().getItem().remove(item);
                    break;
                }
            }

            // The rule is appended at the end, so an edited rule moves to the end of the list.
            duressHelp.getFingerHelpInfo().getItem().add(fingerprintItem);
            refreshView();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch(v.getId()){
            case R.id.lock_duress_fingerprint_no_add_layout:
                // The fingerprint chooser receives the whole configuration, not just this rule.
                intent = new Intent(this, ChooseLockFingerprintActivity.class);
                intent.putExtra("data",duressHelp);
                startActivityForResult(intent,CHOOSE_FINGERPRINT);
                break;
            case R.id.duress_alarm_add_associate_friend_layout:
                intent = new Intent(this, ActivityLockAlarmPhone.class);
                // Existing contacts are passed as "data" only when there are some.
                if(fingerprintItem != null && !fingerprintItem.getHelpFriends().isEmpty()){
                    intent.putExtra("data",fingerprintItem.getHelpFriends());
                }
                startActivityForResult(intent,ADD_CONTACT);
                break;
            case R.id.duress_alarm_msg_content:
                intent = new Intent(this, EditDuressAlarmMsgActivity.class);
                // The current message is passed for editing only when it is non-empty.
                if(fingerprintItem != null && !TextUtils.isEmpty(fingerprintItem.getMailContent())){
                    intent.putExtra("data",fingerprintItem.getMailContent());
                }
                startActivityForResult(intent,EDIT_MSG);
                break;
            default:
                break;
        }
    }

    /**
     * Callback from a contact row: every tracked row is told to close.
     */
    @Override
    public void close() {
        for(AddContactShowView view : contactViews){
            view.close();
        }
    }

    @Override
    public void delete(final String number) {
        for(LockHelpFriend friend : fingerprintItem.getHelpFriends()){
            if(number.equals(friend.getNumber())){
                // The break right after the remove keeps the for-each loop from touching the
                // changed list.
                fingerprintItem.getHelpFriends().remove(friend);
                break;
            }
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dip2px(this,50));
        contactsLayout.removeAllViews();
        for(LockHelpFriend friend : fingerprintItem.getHelpFriends()){
            AddContactShowView addContactShowView = new AddContactShowView(this,friend,this);
            contactViews.add(addContactShowView);
            contactsLayout.addView(addContactShowView.getView(),params);
        }

        if (fingerprintItem.getHelpFriends().size() >= 5){
            addAssociateFriendLayout.setVisibility(View.GONE);
        }else{
            addAssociateFriendLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // The up button runs the same experience-mode cleanup as the back key before
            // finishing.
            case android.R.id.home:
                restoreExperienceItems();
                finish();
                return true;
            case R.id.save:
                // 检查下数据
                if(fingerprintItem == null || fingerprintItem.getFingerIndex().isEmpty()){
                    ToastUtil.makeText(getString(R.string.smartlock_duress_alarm_fingerprint_item_cannot_empty), Toast.LENGTH_SHORT);
                    return true;
                }

                // Saving stops with a toast when the rule has no fingers or no help contacts.
                if(fingerprintItem.getHelpFriends().isEmpty()){
                    ToastUtil.makeText(getString(R.string.smartlock_duress_alarm_add_associate_friend_tip), Toast.LENGTH_SHORT);
                    return true;
                }

                // An empty message only shows a toast. Unlike the two checks above, it does not
                // return, so the save carries on.
                if(TextUtils.isEmpty(fingerprintItem.getMailContent())){
                    ToastUtil.makeText(getString(R.string.smartlock_duress_alarm_msg_null_tip), Toast.LENGTH_SHORT);
                }

                // Experience mode sends nothing. The edits already live in the shared sample data,
                // so the cleanup drops rules without fingers and the screen closes.
                if(AppApplication.isExperience){
                    restoreExperienceItems();
                    finish();
                }else {
                    // The device id decides which request format is used: the Gson-based kidnap
                    // config or the older setFingerHelpInfo body.
                    if (LockRequestLinks.isNewApi(AppApplication.deviceId)) {
                        saveKidnapCfgFromForm();
                    }else {
                        saveFingerHelpInfo();
                    }
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(String tag, Object data_) {
        // The old-API request finishes the screen on success. onError only dismisses the dialog
        // and leaves the screen open.
        dismissAndFinish();
    }

    @Override
    public void onError(String tag, int errorCode) {
        tipDialog.dismiss();
    }

    private void dismissAndFinish(){
       tipDialog.dismiss();
        finish();
    }

    /** The experience-mode cleanup that the up button, the back key and a save in experience mode run before finishing. */
    private void restoreExperienceItems() {
        // Walks backwards from the last element so a removal never shifts an element not yet
        // visited, and an appended originalItem lands past the current index and is not visited
        // again. Example: list [A, B] where B has no fingers and its id matches originalItem. At
        // i=2 B is removed and originalItem appended, giving [A, original]; at i=1 only A is
        // checked.
        if(AppApplication.isExperience) {
            for(int i = duressHelp.getFingerHelpInfo().getItem().size(); i > 0; i--) {
                LockDuressFingerprintItem tmpItem = duressHelp.getFingerHelpInfo().getItem().get(i - 1);

                if (tmpItem.getFingerIndex().isEmpty()) {
                    if (originalItem != null && originalItem.getItemId().equals(tmpItem.getItemId())) {
                        duressHelp.getFingerHelpInfo().getItem().remove(tmpItem);
                        duressHelp.getFingerHelpInfo().getItem().add(originalItem);
                    } else {
                        duressHelp.getFingerHelpInfo().getItem().remove(tmpItem);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key runs the same experience-mode cleanup as the up button before
        // finishing.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            restoreExperienceItems();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the old-API org.json body: uid, deviceId, itemId only when set, mailContent,
     * helpFriends as name/number objects and fingerIndex as a string array. The result returns
     * through onSuccess or onError.
     */
    private void saveFingerHelpInfo(){
        JSONObject jsonObject = new JSONObject();
        JSONArray friendsArray = new JSONArray();
        JSONArray fingerIndexArray = new JSONArray();
        try {
            jsonObject.put("uid", AppApplication.signinfo.getUser().getUid());
            jsonObject.put("deviceId",AppApplication.deviceId);
            if(!TextUtils.isEmpty(fingerprintItem.getItemId())){
                jsonObject.put("itemId", fingerprintItem.getItemId());
            }
            jsonObject.put("mailContent",fingerprintItem.getMailContent());

            for(LockHelpFriend friend : fingerprintItem.getHelpFriends()){
                JSONObject friendObject = new JSONObject();
                friendObject.put("name",friend.getName());
                friendObject.put("number", friend.getNumber());
                friendsArray.put(friendObject);
            }
            jsonObject.put("helpFriends",friendsArray);

            for(String index : fingerprintItem.getFingerIndex()){
                fingerIndexArray.put(index);
            }
            jsonObject.put("fingerIndex", fingerIndexArray);

            HttpAdapterManger.getLockRequest().setFingerHelpInfo(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId)
                    , jsonObject, new ZResponse(Tag.SET_FINGER_HELP_INFO, this));

        } catch (JSONException e) {
            // When a put throws, the exception is only printed, and only if logging is on. The
            // request is never sent, and the dialog and screen stay as they are.
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the newer Gson body. The device goes under "di", the fingers under "fingerprintIndex"
     * and the friends under "contacts". No item id is added, because the update call passes it
     * separately.
     */
    private void saveKidnapCfgFromForm() {
        JsonObject data = new JsonObject();
        data.addProperty("di", AppApplication.deviceId);
        data.addProperty("uid", AppApplication.signinfo.getUser().getUid());
        data.addProperty("mailContent", fingerprintItem.getMailContent());
        JsonArray fingerprintIndexs = new JsonArray();
        for(String fingerprintIndex : fingerprintItem.getFingerIndex()){
            fingerprintIndexs.add(fingerprintIndex);
        }
        data.add("fingerprintIndex", fingerprintIndexs);
        JsonArray contacts = new JsonArray();
        for(LockHelpFriend helpFriend : fingerprintItem.getHelpFriends()){
            JsonObject contact = new JsonObject();
            contact.addProperty("name", helpFriend.getName());
            contact.addProperty("number", helpFriend.getNumber());
            contacts.add(contact);
        }
        data.add("contacts", contacts);

        submitKidnapCfg(data);
    }

    private void submitKidnapCfg(JsonObject data) {
        // A new rule is created with set, and an existing one is updated with put using its item
        // id. Both calls finish the screen on success and only dismiss the dialog on failure.
        if(isNewAdd) {
            LockRequestLinks.setLockFingerprintKidnapCfg(AppApplication.deviceId, data, new LockRequestLinks.ResponseResult() {
                @Override
                public void success(Object obj) {
                    dismissAndFinish();
                }

                @Override
                public void fail(CloudError error) {
                    tipDialog.dismiss();
                }
            });
        }else{
            LockRequestLinks.putLockFingerprintKidnapCfg(AppApplication.deviceId, fingerprintItem.getItemId(), data, new LockRequestLinks.ResponseResult() {
                @Override
                public void success(Object obj) {
                    dismissAndFinish();
                }

                @Override
                public void fail(CloudError error) {
                    tipDialog.dismiss();
                }
            });
        }
    }
}
