/*
 * An activity that edits one lock family member: nickname, avatar choice and deletion. It reads
 * the member, the other members and the lock keys from the intent extras. Save checks that the
 * name is non-empty and not a case-insensitive duplicate. In experience mode it then changes
 * AppApplication.lockExperienceData in place and closes. Otherwise it may first upload a custom
 * portrait, then sends either the newer request (saveMemberNew) or the older one
 * (saveMemberLegacy), chosen by LockRequestLinks.isNewApi. Every network success path dismisses
 * the loading dialog and finishes; failures only dismiss it, leaving the screen open.
 */
package com.talletia.smartlock.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartlock.UploadCustomPortraitFile;
import com.talletia.smartlock.request.LockRequestLinks;
import com.talletia.smartlock.view.CustomPortraitView;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockCommonEvent;
import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;
import lib.zte.homecare.entity.DevData.Lock.LockKey;
import lib.zte.homecare.entity.DevData.Lock.LockSafeGoHomeSet;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.utils.CommandConstants;
import lib.zte.homecare.utils.Utils;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑成员信息界面
 */
public class EditorKeyMemberActivity extends HomecareActivity implements ResponseListener {
    public Toolbar toolbar;

    /**
     * Other members of the lock, used only for the duplicate-nickname check on save; empty unless
     * the "members" extra is given.
     */
    public ArrayList<LockFamilyMember> members = new ArrayList<LockFamilyMember>();
    /**
     * Keys passed in through "lockKeys"; saveMemberNew sends those with relation type 1 as the
     * member's keys.
     */
    public ArrayList<LockKey> lockKeys = new ArrayList<LockKey>();

    public EditText nickNameEdit;
    public ImageView cleanButton;
    public GridView avatarGrid;
    /**
     * Zero-based grid position of the chosen avatar. The last position stands for a custom
     * portrait, while stored picture indexes are one-based.
     */
    public int avatarIndex;
    /**
     * Filled in by the AvatarAdapter constructor, so it is zero until that adapter is built in
     * onCreate.
     */
    public int avatarCount;
    public AvatarAdapter avatarAdapter;
    public LockFamilyMember member;

    public ImageView avatarPreview;
    public String avatarTag;
    // 拍照
    public final static int PICK_FROM_CAMERA = 0;
    // 图库
    public final static int PICK_FROM_GALLERY = 1;
    // 裁剪
    public final static int REQUEST_CROP = 2;
    /**
     * Path of a custom portrait; when non-empty, save uploads it before saving the member.
     */
    public String picturePath;

    public TipDialog loadingDialog;

    public CustomPortraitView portraitView;
    /**
     * Stays empty until an upload succeeds, when it holds the uploaded path that the save methods
     * send as pictureUrl.
     */
    public String portraitUrl = "";

    public Button deleteButton;

    public EditorKeyMemberActivity() {
        super(com.lzy.okserver.R.string.app_name, EditorKeyMemberActivity.class, 5);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_key_member);
        if (getIntent().getSerializableExtra("data") != null) {
            member = (LockFamilyMember) getIntent().getSerializableExtra("data");
        }
        if (getIntent().getSerializableExtra("members") != null) {
            members = (ArrayList<LockFamilyMember>) getIntent().getSerializableExtra("members");
        }
        if (getIntent().getSerializableExtra("lockKeys") != null) {
            lockKeys = (ArrayList<LockKey>) getIntent().getSerializableExtra("lockKeys");
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        loadingDialog = new TipDialog(this, "");
        // 更改标题栏返回图标
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        nickNameEdit = (EditText) findViewById(R.id.edit_key_member_et);
        cleanButton = (ImageView) findViewById(R.id.edit_key_member_clean);
        avatarGrid = (GridView) findViewById(R.id.edit_key_member_gridview);
        deleteButton = (Button) findViewById(R.id.edit_key_member_del_btn);


        // member comes from the "data" extra and is read here without a null check, so callers
        // must supply that extra.
        if (!TextUtils.isEmpty(member.getNickName())) {
            nickNameEdit.setText(member.getNickName());
            nickNameEdit.setSelection(member.getNickName().length());
            cleanButton.setVisibility(View.VISIBLE);
        } else {
            cleanButton.setVisibility(View.GONE);
        }
        nickNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the clear button visible only while there is text to clear.
                if (s.length() > 0) {
                    cleanButton.setVisibility(View.VISIBLE);
                } else {
                    cleanButton.setVisibility(View.GONE);
                }

            }
        });
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged above, which hides the clear button.
                nickNameEdit.setText("");
            }
        });
        // Built before the index math below because its constructor sets avatarCount and the grid
        // size.
        avatarAdapter = new AvatarAdapter(this);
        try {
            // Maps the stored one-based index to a grid position, for example "3" becomes 2.
            // Out-of-range values such as "-1" or "0", and unparsable or null strings that throw,
            // select the last slot (the custom portrait).
            avatarIndex = Integer.parseInt(member.getPictureIndex());
            if (avatarIndex <= avatarAdapter.getCount() && avatarIndex > 0) {
                avatarIndex--;
            } else {
                avatarIndex = avatarAdapter.getCount() - 1;
            }
        } catch (Exception e) {
            avatarIndex = avatarAdapter.getCount() - 1;
        }
        avatarGrid.setAdapter(avatarAdapter);
        avatarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                avatarIndex = position;
                // Redraws the grid so getView moves the selection mark to the tapped cell.
                avatarAdapter.notifyDataSetChanged();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Experience mode deletes from local demo data only and sends no request.
                if (AppApplication.isExperience) {
                    // Removes the first member whose nickname matches case-insensitively after
                    // clearing its lock list. The break ends the loop right after the removal so
                    // it never continues over the changed list.
                    for (LockFamilyMember member : AppApplication.lockExperienceData.getFamilyMemberKeys().getData()) {
                        if (EditorKeyMemberActivity.this.member.getNickName().equalsIgnoreCase(member.getNickName())) {
                            member.getLockList().clear();
                            AppApplication.lockExperienceData.getFamilyMemberKeys().getData().remove(member);
                            break;
                        }
                    }
                    // Also takes the member out of every safe-go-home set, removing at most one
                    // matching person per set.
                    for (LockSafeGoHomeSet goHomeSet : AppApplication.lockExperienceData.getSafeGoHome().getGoHomeItem()) {
                        for (LockFamilyMember lockFamilyMember : goHomeSet.getPersons()) {
                            if (EditorKeyMemberActivity.this.member.getNickName().equalsIgnoreCase(lockFamilyMember.getNickName())) {
                                goHomeSet.getPersons().remove(lockFamilyMember);
                                break;
                            }
                        }
                    }
                    finish();
                } else {
                    // The dialog stays up until a callback. The newer API reports through the
                    // inline listener, the older one through onSuccess/onError with the tag
                    // "/api/delperson".
                    loadingDialog.show();
                    if (LockRequestLinks.isNewApi(AppApplication.deviceId)) {
                        LockRequestLinks.delLockPerson(AppApplication.deviceId, member.getUuid(), new LockRequestLinks.ResponseResult() {
                            @Override
                            public void success(Object object) {
                                loadingDialog.dismiss();
                                finish();
                            }

                            @Override
                            public void fail(CloudError error) {
                                loadingDialog.dismiss();
                            }
                        });
                    } else {
                        HttpAdapterManger.getLockRequest().setLockDelPerson(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId), AppApplication.proxyId, member.getUuid(),
                                new ZResponse("/api/delperson", EditorKeyMemberActivity.this));
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_name_modify, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event finishes; auto-repeat events from a held key go to the
        // superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.name_menu_save) {
            // TextUtils.isEmpty checks length only, so a whitespace-only nickname passes here.
            if (!TextUtils.isEmpty(nickNameEdit.getText())) {
                // Rejects a name that matches any listed member case-insensitively, unless it also
                // matches this member's current name. For example, renaming "Mom" to "mom" is
                // allowed even if "Mom" is in the list.
                if (!members.isEmpty()) {
                    boolean nickNameNotExist = true;
                    for (LockFamilyMember familyMember : members) {
                        if (nickNameEdit.getText().toString().equalsIgnoreCase(familyMember.getNickName())) {
                            nickNameNotExist = false;
                            break;
                        }
                    }
                    if (!nickNameNotExist) {
                        if (!nickNameEdit.getText().toString().equalsIgnoreCase(member.getNickName())) {
                            ToastUtil.makeText(getString(R.string.smartlock_add_key_member_nickname_duplicate), Toast.LENGTH_SHORT);
                            return true;
                        }
                    }
                }
                // Experience mode edits the matching local member and closes; no dialog is shown
                // and no request is made.
                if (AppApplication.isExperience){
                    for (LockFamilyMember familyMember: AppApplication.lockExperienceData.getFamilyMemberKeys().getData()){
                        if (member.getNickName().equalsIgnoreCase(familyMember.getNickName())){
                            if (!member.getNickName().equalsIgnoreCase(nickNameEdit.getText().toString())){
                                // A rename inserts an event at the head of the warning list so it
                                // appears first. The event holds the old and new names, the chosen
                                // one-based picture index and the member's uuid.
                                LockCommonEvent event = new LockCommonEvent();
                                event.setAction(7060);
                                event.setCtime(System.currentTimeMillis());
                                event.getParams().setOldPerson(EditorKeyMemberActivity.this.member.getNickName());
                                event.getParams().setNewPerson(nickNameEdit.getText().toString());
                                event.getParams().setPictureIndex((avatarIndex + 1) % avatarCount + "");
                                event.getParams().setUuid(familyMember.getUuid());
                                AppApplication.lockExperienceData.getMainSet().getWarning().add(0, event);
                            }
                            familyMember.setNickName(nickNameEdit.getText().toString());
                            // If the custom slot is chosen and a new or earlier picture exists,
                            // only a new picturePath replaces the stored URL, with index "-1";
                            // otherwise the old URL is kept. Every other case stores a preset
                            // index and clears the URL. With 8 avatars, choosing the last slot
                            // with no picture gives (7+1)%8 = "0".
                            if (avatarIndex == avatarCount -1 && (!TextUtils.isEmpty(picturePath) || !TextUtils.isEmpty(member.getPictureUrl()))) {
                                if (!TextUtils.isEmpty(picturePath)){
                                    familyMember.setPictureUrl(picturePath);
                                    familyMember.setPictureIndex("-1");
                                }
                            } else {
                                familyMember.setPictureUrl("");
                                familyMember.setPictureIndex((avatarIndex + 1) % avatarCount + "");
                            }
                            break;
                        }
                    }
                    finish();
                    return true;
                }
                this.loadingDialog.show();
                // With a custom picture, the file is uploaded as "<uuid>.jpg" first, and the save
                // request is sent only from the upload success callback.
                if (!TextUtils.isEmpty(picturePath)) {
                    CommandConstants.putkey(picturePath, picturePath);
                    // The path is looked up again through the CommandConstants map; if that gives
                    // null, the upload is skipped and the member is saved directly.
                    String imagePath = CommandConstants.getMap().get(picturePath);
                    if (null != imagePath) {
                        File file = new File(imagePath);
                        UploadCustomPortraitFile uploadCustomPortraitFile = new UploadCustomPortraitFile(file,
                                member.getUuid() + ".jpg", AppApplication.deviceId, new UploadCustomPortraitFile.FileUploadResultListener() {
                            @Override
                            public void failure() {
                                loadingDialog.dismiss();
                                ToastUtil.makeText(getString(R.string.smartlock_editor_key_member_portrait_error), Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void success(String path) {
                                portraitUrl = path;
                                if (LockRequestLinks.isNewApi(AppApplication.deviceId)) {
                                    saveMemberNew();
                                } else {
                                    saveMemberLegacy();
                                }
                            }

                            // Overrides the listener's own finish callback, not the activity's
                            // finish(); it is empty, so the screen stays open until the save
                            // request answers.
                            @Override
                            public void finish() {

                            }
                        });
                        uploadCustomPortraitFile.start();
                    } else {
                        if (LockRequestLinks.isNewApi(AppApplication.deviceId)) {
                            saveMemberNew();
                        } else {
                            saveMemberLegacy();
                        }
                    }
                } else if (LockRequestLinks.isNewApi(AppApplication.deviceId)) {
                    saveMemberNew();
                } else {
                    saveMemberLegacy();
                }

                // Returns at once; the dialog stays up until an asynchronous callback dismisses
                // it.
                return true;
            } else {
                ToastUtil.makeText(getString(R.string.smartlock_add_key_member_nickname_empty), Toast.LENGTH_SHORT);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the older request body with org.json. The nickname is sent only when it differs
     * case-insensitively, so a change of letter case alone is not sent. A JSONException is only
     * logged, and the request still goes out with the fields put so far. The reply arrives in
     * onSuccess/onError tagged "/api/changeperson".
     */
    private void saveMemberLegacy() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceId", AppApplication.deviceId);
            jsonObject.put("proxyId", AppApplication.proxyId);
            jsonObject.put("uid", AppApplication.signinfo.getUser().getUid());
            jsonObject.put("uuid", member.getUuid());
            if (!member.getNickName().equalsIgnoreCase(nickNameEdit.getText().toString())) {
                jsonObject.put("nickName", nickNameEdit.getText());
            }
            if (avatarIndex == avatarCount - 1) {
                if (!TextUtils.isEmpty(portraitUrl)) {
                    jsonObject.put("pictureUrl", portraitUrl.startsWith("http") ? portraitUrl :
                            "http://" + portraitUrl);
                } else {
                    jsonObject.put("pictureUrl", member.getPictureUrl());
                }
            } else {
                // Sends a one-based preset index; the last slot never reaches here, so with 8
                // avatars position 2 sends 3.
                jsonObject.put("pictureIndex", (avatarIndex + 1) % avatarCount);
            }
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        HttpAdapterManger.getLockRequest().setLockPersonKeys(
                AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId),
                jsonObject,
                new ZResponse("/api/changeperson", this));
    }

    /**
     * Builds the newer request body with Gson. Unlike the legacy body, it always includes the
     * nickname and adds a "keys" array. The request addresses the member by uuid, and its
     * callbacks close the screen on success or only dismiss the dialog on failure.
     */
    private void saveMemberNew() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("uid", AppApplication.signinfo.getUser().getUid());
        jsonObject.addProperty("di", AppApplication.deviceId);
        jsonObject.addProperty("nickName", nickNameEdit.getText().toString());
        if (avatarIndex == avatarCount - 1) {
            if (!TextUtils.isEmpty(portraitUrl)) {
                jsonObject.addProperty("pictureUrl", portraitUrl.startsWith("http") ? portraitUrl :
                        "http://" + portraitUrl);
            } else {
                jsonObject.addProperty("pictureUrl", member.getPictureUrl());
            }
        } else {
            jsonObject.addProperty("pictureIndex", (avatarIndex + 1) % avatarCount);
        }
        JsonArray jsonElements = new JsonArray();
        for (LockKey key : lockKeys) {
            // Only keys with relation type 1 are listed, each as its index and type.
            if (key.getRelationType() == 1) {
                JsonObject keyObject = new JsonObject();
                keyObject.addProperty("index", key.getIndex());
                keyObject.addProperty("type", key.getType());
                jsonElements.add(keyObject);
            }
        }
        jsonObject.add("keys", jsonElements);
        LockRequestLinks.putLockPerson(AppApplication.deviceId,
                member.getUuid(), jsonObject, new LockRequestLinks.ResponseResult() {
                    @Override
                    public void success(Object object) {
                        loadingDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void fail(CloudError error) {
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Shared by the legacy delete and the legacy save; both close the screen whatever the tag.
     */
    @Override
    public void onSuccess(String tag, Object object) {
        loadingDialog.dismiss();
        finish();
    }

    @Override
    public void onError(String msg, int errorType) {
        // Only hides the dialog; no message is shown and the screen stays open for another try.
        loadingDialog.dismiss();
    }


    /**
     * Grid adapter over the avatar drawables from the lock_key_member_avatar array. Its
     * constructor also sets the outer avatarCount, which the outer index conversions depend on.
     */
    public class AvatarAdapter extends BaseAdapter {

        public final int[] avatarResIds;

        public final Activity context;
        public ImageView avatarImage;
        public ImageView selectedMark;

        public AvatarAdapter(Activity activity) {
            super();
            context = activity;

            // Copies each resource id out, with 0 for a missing entry, before recycling the
            // TypedArray, which must not be read after recycle().
            TypedArray typedArray = activity.getResources().obtainTypedArray(R.array.lock_key_member_avatar);
            avatarCount = typedArray.length();
            avatarResIds = new int[avatarCount];
            for (int i = 0; i < avatarCount; i++) {
                avatarResIds[i] = typedArray.getResourceId(i, 0);
            }
            typedArray.recycle();
        }

        @Override
        public int getCount() {
            return avatarResIds.length;
        }

        @Override
        public Object getItem(int position) {
            // Items are just their positions; the selection lives in the outer avatarIndex.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call instead of reusing convertView. avatarImage and
            // selectedMark therefore point only at the most recently built cell.
            View view = View.inflate(context, R.layout.item_avatar_style, null);
            avatarImage = (ImageView) view.findViewById(R.id.avatar_img);
            selectedMark = (ImageView) view.findViewById(R.id.avatar_select_img);
            avatarImage.setImageResource(avatarResIds[position]);
            // The mark shows on exactly the cell equal to avatarIndex, so the grid must be redrawn
            // whenever avatarIndex changes.
            if (position == avatarIndex) {
                selectedMark.setVisibility(View.VISIBLE);
            } else {
                selectedMark.setVisibility(View.GONE);
            }
            return view;
        }

    }

    /**
     * Launches the system crop action for the given image, going through the CommandConstants map
     * as the save path does. It asks for a square 300 by 300 crop with the cropped data returned
     * in the result, under the REQUEST_CROP request code.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        CommandConstants.putkey(uri.toString(), uri.toString());
        intent.setDataAndType(Uri.parse(CommandConstants.getMap().get(uri.toString())), "image/*");
        intent.putExtra("crop", "true");// 才能出剪辑的小方框，不然没有剪辑功能，只能选取图片
        // 宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪区的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true); // 裁剪完了后要data数据?不用再用uri来保存路径后面再decode一遍
        Utils.startActivityForResult(this, intent, REQUEST_CROP);
    }
}
