/*
 * Lets the user edit a lock's duress-key alarm: a prefix and a suffix password, an alarm message
 * and up to MAX_CONTACT help contacts. onCreate takes a LockDuressKeyInfo from demo data in
 * experience mode, or otherwise from the intent's "data" extra, and refreshViews copies it into
 * the views. Adding a contact or editing the message opens another screen; its result is merged
 * into keyInfo and the views are redrawn. Delete changes only the local list. Save checks the
 * inputs, then either writes the passwords back to keyInfo and finishes (experience mode) or sends
 * one of two request formats, picked by LockRequestLinks.isNewApi. dialog4 is dismissed when the
 * request fails, and the screen finishes when it succeeds.
 */
package com.talletia.smartlock.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.Utils;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockDuressKeyInfo;
import lib.zte.homecare.entity.DevData.Lock.LockHelpFriend;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockDuressKeyActivity extends HomecareActivity implements View.OnClickListener, AddContactShowView.ContactHandleListener, ResponseListener {
    /**
     * Contact cap: once the help-friend list holds this many entries (5 or more), refreshViews and
     * delete hide the add-friend row.
     */
    public static final int MAX_CONTACT = 5;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int ADD_CONTACT = 0;
    public static final int EDIT_MSG = 1;

    public Toolbar toolbar;
    public LinearLayout contactsLayout;
    public LinearLayout contentLayout;
    public RelativeLayout addFriendLayout;
    public EditText prefixEditText;
    public EditText suffixEditText;
    public TextView msgContent;
    public TipDialog dialog4;

    /**
     * Holds every AddContactShowView built by refreshViews or delete, so that close() can forward
     * to each of them.
     */
    public final ArrayList<AddContactShowView> contactViews = new ArrayList<>();
    /**
     * The model being edited in place. onActivityResult and delete change its friend list and
     * message. Save reads the message and contacts from it, but reads the passwords from the two
     * edit texts.
     */
    public LockDuressKeyInfo keyInfo;
    /**
     * Per-device preferences file; submitHelpInfo reads its "helpPwdId" counter.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;

    public LockDuressKeyActivity() {
        super(R.string.null_tilte, LockDuressKeyActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_duress_key);

        // Naming the file by deviceId gives each lock its own session counter.
        preferences = getSharedPreferences(AppApplication.deviceId, Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        // Progress dialog shown by submitHelpInfo and dismissed by both response paths.
        dialog4 = new TipDialog(this, "");
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initView();
        // keyInfo must be non-null before refreshViews, which dereferences it without a check.
        if (AppApplication.isExperience) {
            this.keyInfo = AppApplication.lockExperienceData.getDuressAlarm().getKeyHelpInfo();
        } else {
            this.keyInfo = (LockDuressKeyInfo) getIntent().getSerializableExtra("data");
        }

        refreshViews();
    }

    /**
     * Pushes keyInfo into the views. An empty password leaves its field as it is. An empty message
     * shows a grey placeholder tip. The contact rows are rebuilt from the friend list.
     */
    private void refreshViews() {
        if (!TextUtils.isEmpty(keyInfo.getEndPassword())) {
            suffixEditText.setText(keyInfo.getEndPassword());
        }
        if (!TextUtils.isEmpty(keyInfo.getStartPassword())) {
            prefixEditText.setText(keyInfo.getStartPassword());
            // Puts the cursor after the loaded prefix. Because setText fires the prefix
            // TextWatcher, a loaded prefix of 3 or more characters also moves focus to the suffix.
            prefixEditText.setSelection(keyInfo.getStartPassword().length());
        }

        if (!TextUtils.isEmpty(keyInfo.getMailContent())) {
            msgContent.setTextColor(getResources().getColor(R.color.second_bg));
            msgContent.setText(keyInfo.getMailContent());
        } else {
            msgContent.setTextColor(getResources().getColor(R.color.second_gray_bg));
            msgContent.setText(getString(R.string.smartlock_duress_alarm_msg_content_tip));
        }

        // Clearing first lets this run again after each child-screen result without duplicating
        // rows.
        contactsLayout.removeAllViews();
        // A null or empty list leaves the add-friend row at whatever visibility it already has.
        if (keyInfo.getHelpFriends() != null && !keyInfo.getHelpFriends().isEmpty()) {
            // Each row is 50dp tall, converted to pixels for this screen's density.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 50));

            for (LockHelpFriend help : keyInfo.getHelpFriends()) {
                AddContactShowView phoneView = new AddContactShowView(this, help, this);
                contactViews.add(phoneView);
                contactsLayout.addView(phoneView.getView(), layoutParams);
            }
            // For example, 5 friends gives GONE and 4 gives VISIBLE.
            if (keyInfo.getHelpFriends().size() >= MAX_CONTACT) {
                addFriendLayout.setVisibility(View.GONE);
            } else {
                addFriendLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initView() {
        contactsLayout = ((LinearLayout) findViewById(R.id.duress_alarm_contacts_layout));
        contentLayout = ((LinearLayout) findViewById(R.id.duress_alarm_content_layout));
        addFriendLayout = ((RelativeLayout) findViewById(R.id.duress_alarm_add_associate_friend_layout));
        msgContent = (TextView) findViewById(R.id.duress_alarm_msg_content);
        prefixEditText = (EditText) findViewById(R.id.alarm_pre_et);
        suffixEditText = (EditText) findViewById(R.id.alarm_suf_et);
        prefixEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Move on to the suffix field once three prefix characters are typed
                if (start + count >= 3) {
                    suffixEditText.requestFocus();
                    // Places the cursor after any existing suffix text, so typing goes on at the
                    // end.
                    if(!TextUtils.isEmpty(suffixEditText.getText())) {
                        suffixEditText.setSelection(suffixEditText.getText().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        addFriendLayout.setOnClickListener(this);
        msgContent.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Checks run in order: both passwords empty; then either empty or shorter than 3; then no
        // help friends. Only the first failure is reported. For example, prefix "12" with suffix
        // "345" gives the not-right toast.
        if (item.getItemId() == R.id.save) {
            if (TextUtils.isEmpty(prefixEditText.getText().toString()) && TextUtils.isEmpty(suffixEditText.getText())) {
                ToastUtil.makeText(getString(R.string.smartlock_alarm_psw_set_empty), Toast.LENGTH_SHORT);
            }
            else if (TextUtils.isEmpty(prefixEditText.getText().toString()) || TextUtils.isEmpty(suffixEditText.getText()) || (!TextUtils.isEmpty(prefixEditText.getText().toString()) && prefixEditText.getText().length() < 3) || (!TextUtils.isEmpty(suffixEditText.getText().toString()) && suffixEditText.getText().length() < 3)) {
                ToastUtil.makeText(getString(R.string.smartlock_alarm_psw_set_not_right), Toast.LENGTH_SHORT);
            }
            else if (keyInfo.getHelpFriends().isEmpty()) {
                ToastUtil.makeText(getString(R.string.smartlock_duress_alarm_add_associate_friend_tip), Toast.LENGTH_SHORT);
            }
            else {
                // An empty message only warns; the save still goes ahead.
                if (TextUtils.isEmpty(keyInfo.getMailContent())) {
                    ToastUtil.makeText(getString(R.string.smartlock_duress_alarm_msg_null_tip), Toast.LENGTH_SHORT);
                }
                // In experience mode only the passwords need copying, because the message and
                // contacts were already written into keyInfo.
                if (AppApplication.isExperience) {
                    keyInfo.setStartPassword(prefixEditText.getText().toString());
                    keyInfo.setEndPassword(suffixEditText.getText().toString());
                    finish();
                } else {
                    // The device id decides which payload format and endpoint are used.
                    if(LockRequestLinks.isNewApi(AppApplication.deviceId)) {
                        submitKidnapConfig();
                    } else {
                        submitHelpInfo();
                    }

                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a Gson payload (di, uid, both passwords, mailContent, and contacts as name/number
     * pairs) and sends it with putLockPasswordKidnapCfg. Success dismisses the dialog and
     * finishes; failure only dismisses it, so the edits stay on screen.
     */
    private void submitKidnapConfig() {
        JsonObject requestData = new JsonObject();
        requestData.addProperty("di", AppApplication.deviceId);
        requestData.addProperty("uid", AppApplication.signinfo.getUser().getUid());
        requestData.addProperty("startPassword", prefixEditText.getText().toString());
        requestData.addProperty("endPassword", suffixEditText.getText().toString());
        requestData.addProperty("mailContent", keyInfo.getMailContent());
        JsonArray array = new JsonArray();
        try {
            for (LockHelpFriend friend : keyInfo.getHelpFriends()) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("name", friend.getName());
                jsonObject.addProperty("number", friend.getNumber());
                array.add(jsonObject);
            }
            requestData.add("contacts", array);
        } catch (Exception e) {
            if(LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }

        LockRequestLinks.putLockPasswordKidnapCfg(AppApplication.deviceId, requestData, new LockRequestLinks.ResponseResult() {
            @Override
            public void fail(CloudError errType) {
                dialog4.dismiss();
            }

            @Override
            public void success(Object result) {
                dismissDialogAndFinish();
            }
        });
    }

    /**
     * Older payload format: uses "deviceId" instead of "di" and "helpFriends" instead of
     * "contacts", adds a sessionId, and goes to /api/setKeyHelpInfo. The response arrives in
     * onSuccess or onError.
     */
    private void submitHelpInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", AppApplication.signinfo.getUser().getUid());
            jsonObject.put("deviceId", AppApplication.deviceId);
            jsonObject.put("startPassword", prefixEditText.getText());
            jsonObject.put("endPassword", suffixEditText.getText());
            jsonObject.put("mailContent", keyInfo.getMailContent());
            JSONArray array = new JSONArray();
            for (LockHelpFriend friend : keyInfo.getHelpFriends()) {
                JSONObject friendObj = new JSONObject();
                friendObj.put("name", friend.getName());
                friendObj.put("number", friend.getNumber());
                array.put(friendObj);
            }
            jsonObject.put("helpFriends", array);

            SharedPreferences sharedPreferences = getSharedPreferences(AppApplication.deviceId, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Reads the counter (5 when absent) and sends it as a string. The stored next value is
            // id % 255 + 5, so 5 becomes 10, and 259 becomes 4 + 5 = 9. After the first write the
            // value stays in the range 5 to 259.
            int sessionId = preferences.getInt("helpPwdId", 5);
            jsonObject.put("sessionId", "" + (sessionId));
            // Writes to the same file that preferences reads, and commit stores it synchronously
            // before the request is sent.
            editor.putInt("helpPwdId", (sessionId) % 255 + 5).commit();

            // Shown before the asynchronous call; both onSuccess and onError dismiss it.
            dialog4.show();
            // The ZResponse carries the api name and routes the result back to this activity's
            // ResponseListener methods.
            HttpAdapterManger.getLockRequest().setKeyHelpInfo(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId),
                    jsonObject, new ZResponse("/api/setKeyHelpInfo", this));

        } catch (JSONException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared success path for both request formats.
     */
    private void dismissDialogAndFinish() {
        dialog4.dismiss();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without saving; only the save menu item sends anything.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hands over the current friend list as "data". The new contact comes back as "name"
            // and "number" extras under ADD_CONTACT.
            case R.id.duress_alarm_add_associate_friend_layout:
                Intent intent = new Intent(this, ActivityLockAlarmPhone.class);
                intent.putExtra("data", keyInfo.getHelpFriends());
                startActivityForResult(intent, ADD_CONTACT);
                break;

            // Hands over the current message; the edited text comes back in the "message" extra
            // under EDIT_MSG.
            case R.id.duress_alarm_msg_content:
                Intent intent1 = new Intent(this, EditDuressAlarmMsgActivity.class);
                intent1.putExtra("data", keyInfo.getMailContent());
                startActivityForResult(intent1, EDIT_MSG);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. Only a non-null data Intent changes keyInfo, so a result with
        // no data leaves it as it was.
        switch (requestCode) {
            case ADD_CONTACT:
                if (data != null) {
                    LockHelpFriend friend = new LockHelpFriend();
                    friend.setName(data.getStringExtra("name"));
                    friend.setNumber(data.getStringExtra("number"));
                    // Appended without checking for duplicates. If the same number is added twice,
                    // delete removes only the first entry.
                    keyInfo.getHelpFriends().add(friend);
                    refreshViews();
                }
                break;

            case EDIT_MSG:
                if (data != null) {
                    keyInfo.setMailContent(data.getStringExtra("message"));
                    refreshViews();
                }
                break;

        }
    }

    /**
     * Removes the first friend whose number matches; number must be non-null because equals is
     * called on it. The break stops the foreach right after the removal, so the loop does not go
     * on over the list it has just changed. Unlike refreshViews, this rebuilds the rows and sets
     * the add-row visibility even when the list becomes empty. Nothing is sent to the server until
     * save.
     */
    @Override
    public void delete(String number) {
        for (LockHelpFriend help : keyInfo.getHelpFriends()) {
            if (number.equals(help.getNumber())) {
                keyInfo.getHelpFriends().remove(help);
                break;
            }
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 50));
        contactsLayout.removeAllViews();
        for (LockHelpFriend help : keyInfo.getHelpFriends()) {
            AddContactShowView phoneView = new AddContactShowView(this, help, this);
            contactViews.add(phoneView);
            contactsLayout.addView(phoneView.getView(), layoutParams);
        }
        if (keyInfo.getHelpFriends().size() >= MAX_CONTACT) {
            addFriendLayout.setVisibility(View.GONE);
        } else {
            addFriendLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Forwards close to every contact view held in contactViews.
     */
    @Override
    public void close() {
        for (AddContactShowView phoneView : contactViews) {
            phoneView.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs for the /api/setKeyHelpInfo response whatever the apiName, then closes the screen.
     */
    @Override
    public void onSuccess(String apiName, Object result) {
        dismissDialogAndFinish();
    }

    /**
     * Keeps the screen open with the user's edits so they can try again.
     */
    @Override
    public void onError(String apiName, int ret) {
        dialog4.dismiss();
    }
}
