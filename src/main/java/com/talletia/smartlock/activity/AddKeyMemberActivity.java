/*
 * Screen for adding a smart-lock family member: the user picks a built-in avatar from a grid or a
 * custom portrait, enters a nickname, and saves from the toolbar. Saving checks the nickname, then
 * takes one of three paths: a local experience-mode record, the newer cloud API (create person,
 * optionally upload and save the portrait, then bind a key), or the older host API (add person or
 * modify a lock key, then optionally upload the portrait and change the person). The steps chain
 * through callbacks and the ZResponse method strings handled in onSuccess. State is shared through
 * fields such as selectedIndex, familyPerson and personUuid. The static helpers handle media-store
 * URIs, camera access and image cropping.
 */
package com.talletia.smartlock.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.google.gson.JsonObject;
import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.R;
import com.talletia.smartlock.UploadCustomPortraitFile;
import com.talletia.smartlock.request.LockRequestLinks;
import com.talletia.smartlock.view.CustomPortraitView;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockAddPerson;
import lib.zte.homecare.entity.DevData.Lock.LockCommonEvent;
import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;
import lib.zte.homecare.entity.DevData.Lock.LockKey;
import lib.zte.homecare.entity.DevData.LockOCF.LockFamilyPerson;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.utils.CommandConstants;
import lib.zte.homecare.utils.Utils;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
* @describe  新增用户
*/
public class AddKeyMemberActivity extends HomecareActivity implements ResponseListener {

    public CustomPortraitView portraitView;
    public AvatarAdapter avatarAdapter;
    public EditText nickNameInput;
    public GridView avatarGrid;
    /**
     * Empty unless the "list" extra is present; it is passed on unchanged to
     * ChooseLockKeysActivity under the "data" key.
     */
    public ArrayList<LockKey> lockKeys = new ArrayList<LockKey>();
    /**
     * Existing members, compared case-insensitively against the entered nickname so that a name
     * cannot be added twice.
     */
    public ArrayList<LockFamilyMember> familyMembers = new ArrayList<LockFamilyMember>();
    public Toolbar toolbar;
    /**
     * Used only when it is non-empty and the last grid cell is selected; in that case the portrait
     * file is uploaded after the person is created or modified.
     */
    public String customPortraitPath;
    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;
    public static final int TYPE_THIRD = 2;
    public ImageView portraitImage;
    /**
     * Starts at avatarCount, set in the AvatarAdapter constructor, which matches no grid position,
     * so no selection mark is shown until the user taps a cell.
     */
    public int selectedIndex; // 选择的头像索引
    public int avatarCount; // 头像个数
    public TipDialog progressDialog;
    /**
     * When present, saving attaches the new person to this event's first key instead of only
     * creating a person.
     */
    public LockCommonEvent commonEvent;
    public String deviceId;
    public String[] avatarNames;
    /**
     * Always reset to an empty string by createPersonWithoutPicture before it is sent, so new-API
     * persons are created without a picture URL.
     */
    public String pictureUrl;
    public String portraitFilePath;
    /**
     * Filled only by a successful new-API createLockPerson; savePersonPicture and the key binding
     * in saveAndContinue read its personId and di.
     */
    public LockFamilyPerson familyPerson;
    public String uploadedPictureUrl = "";
    /**
     * Assigned only from old-API responses; on the new API, ChooseLockKeysActivity gets the person
     * through the "member" extra instead.
     */
    public String personUuid;
    public AddKeyMemberActivity() {
        super(R.string.app_name, AddKeyMemberActivity.class,
                5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.welvitor.homecare.R.layout.activity_add_key_member);

        allowFileUriExposure();

        // Each extra is optional; when one is missing, the field keeps its default (empty lists,
        // null event).
        if(getIntent().getSerializableExtra("list") != null)
            lockKeys = (ArrayList<LockKey>) getIntent().getSerializableExtra("list");
        if(getIntent().getSerializableExtra("members") != null)
            familyMembers = (ArrayList<LockFamilyMember>) getIntent().getSerializableExtra("members");
        if(getIntent().getSerializableExtra("data") != null)
            commonEvent = (LockCommonEvent) getIntent().getSerializableExtra("data");
        // May be null or empty; every request below then falls back to AppApplication.deviceId.
        deviceId = getIntent().getStringExtra("deviceId");
        toolbar = (Toolbar) findViewById(com.welvitor.homecare.R.id.toolbar_actionbar_portrait);
        progressDialog = new TipDialog(this, "");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(com.welvitor.homecare.R.drawable.nav_back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        nickNameInput = (EditText) findViewById(com.welvitor.homecare.R.id.add_key_member_et);
        avatarGrid = (GridView) findViewById(com.welvitor.homecare.R.id.add_key_member_gridview);
        avatarAdapter = new AvatarAdapter(this);
        avatarGrid.setAdapter(avatarAdapter);
        // A tap stores the position, copies that avatar's name into the nickname box with the
        // cursor at the end, and redraws the grid so that only the tapped cell shows its mark.
        avatarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                nickNameInput.setText(avatarNames[position]);
                nickNameInput.setSelection(avatarNames[position].length());
                avatarAdapter.notifyDataSetChanged();
            }
        });
        // Defaults the nickname to the first avatar name, which matches the default picture index
        // of "1" computed from selectedIndex = avatarCount.
        nickNameInput.setText(avatarNames[0]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.welvitor.homecare.R.menu.menu_next, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press finishes the screen; auto-repeat events from a held key go to
        // the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        } else if(item.getItemId() == com.welvitor.homecare.R.id.save){
            // An empty nickname shows a toast and keeps the screen open; the method still returns
            // true.
            if(TextUtils.isEmpty(nickNameInput.getText())){
                ToastUtil.makeText(getString(com.welvitor.homecare.R.string.smartlock_add_key_member_nickname_empty), Toast.LENGTH_SHORT);
            }
            else{
                if(!familyMembers.isEmpty()){
                    for(LockFamilyMember member : familyMembers){
                        // The match ignores case, so "Mom" is rejected when a member named "mom"
                        // exists.
                        if(nickNameInput.getText().toString().equalsIgnoreCase(member.getNickName())){
                            ToastUtil.makeText(getString(com.welvitor.homecare.R.string.smartlock_add_key_member_nickname_duplicate), Toast.LENGTH_SHORT);
                            return true;
                        }
                    }
                }
                // Experience mode makes no network call: the member is appended to the in-memory
                // experience data and the user moves straight to key selection.
                if(AppApplication.isExperience){
                    LockFamilyMember member = new LockFamilyMember();
                    member.setNickName(nickNameInput.getText().toString());
                    // A custom portrait counts only when the last cell is selected; its picture
                    // index is stored as "-1".
                    if(!TextUtils.isEmpty(customPortraitPath) &&  selectedIndex == avatarCount - 1){
                        member.setPictureUrl(customPortraitPath);
                        member.setPictureIndex("-1"); // 自定义头像索引设为-1
                    }
                    else{
                        member.setPictureUrl("");
                        // The stored index is one more than the position, wrapping around. With 8
                        // avatars, position 0 gives "1", position 7 gives "0", and the untouched
                        // default of 8 gives "1".
                        member.setPictureIndex((selectedIndex + 1) % avatarCount + "");
                    }
                    // The current time in milliseconds serves as a local uuid for the experience
                    // record.
                    member.setUuid(System.currentTimeMillis() + "");
                    AppApplication.lockExperienceData.getFamilyMemberKeys().getData().add(member);
                    Intent intent = new Intent(AddKeyMemberActivity.this, ChooseLockKeysActivity.class);
                    intent.putExtra("data", lockKeys);
                    intent.putExtra("member", member);
                    startActivity(intent);
                    finish();
                }
                else{
                    // From here the dialog is closed in every success and failure callback of the
                    // chain, but only the success and onError paths also finish the screen.
                    progressDialog.show();
                    if(commonEvent == null){
                        // Without an event, the new API goes through createLockPerson, and the old
                        // API sends "/api/addperson", whose result arrives in onSuccess.
                        if (LockRequestLinks.isNewApi(!TextUtils.isEmpty(deviceId) ? deviceId : AppApplication.deviceId)) {
                            createPersonWithoutPicture();
                        } else {
                            HttpAdapterManger.getLockRequest().setLockAddPerson(
                                    AppApplication.devHostPresenter.getDevHost(!TextUtils.isEmpty(deviceId)
                                            ? deviceId : AppApplication.deviceId),
                                    AppApplication.proxyId,
                                    nickNameInput.getText().toString(),
                                    (selectedIndex + 1) % avatarCount + "",
                                    "",
                                    new ZResponse("/api/addperson", this));
                        }
                    }
                    else{
                        // With an event, the new API still creates a person first, and the key
                        // binding happens later in saveAndContinue. The old API instead modifies
                        // the event's first key with the nickname and picture index.
                        if (LockRequestLinks.isNewApi(!TextUtils.isEmpty(deviceId)
                                ? deviceId : AppApplication.deviceId)) {
                            createPersonWithoutPicture();
                        } else {
                            HttpAdapterManger.getLockRequest().setModifyLockKeys(
                                    AppApplication.devHostPresenter.getDevHost(!TextUtils.isEmpty(deviceId)
                                            ? deviceId : AppApplication.deviceId),
                                    AppApplication.proxyId,
                                    nickNameInput.getText().toString(),
                                    commonEvent.getParams().getFirstKeyId(),
                                    commonEvent.getParams().getFirstKeyType(),
                                    "",
                                    (selectedIndex + 1) % avatarCount + "",
                                    new ZResponse("/api/modifylock", this));
                        }
                    }
                }
            }
            // The save item is always consumed here, whether validation failed or a request was
            // started.
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    /**
     * @describe 头像类型适配器
     */
    public class AvatarAdapter extends BaseAdapter {
        /**
         * The constructor also writes the outer activity's avatarCount, selectedIndex and
         * avatarNames, so creating the adapter sets up screen state as well.
         */
        public final Activity context;
        public final int[] avatarResIds;
        public ImageView avatarImage;
        public ImageView  avatarSelectImage;
        public TextView avatarName;

        public AvatarAdapter(Activity context) {
            this.context = context;
            // The typed array is read once into plain resource ids and then recycled; getView
            // relies only on avatarResIds.
            TypedArray array = context.getResources().obtainTypedArray(com.welvitor.homecare.R.array.lock_key_member_avatar);
            avatarCount = array.length();
            avatarResIds = new int[avatarCount];
            for (int i = 0; i < avatarCount; i++) {
                avatarResIds[i] = array.getResourceId(i, 0);
            }
            selectedIndex = avatarCount;
            array.recycle();
            // Names are indexed by grid position in getView and onItemClick, so this array needs
            // at least as many entries as the avatar array.
            avatarNames = context.getResources().getStringArray(com.welvitor.homecare.R.array.lock_persons);
        }

        @Override
        public int getCount() {
            return avatarResIds.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and ignores convertView. The three view fields are
            // overwritten on every call, so they refer to the last row built.
            convertView = View.inflate(context, com.welvitor.homecare.R.layout.item_avatar_style, null);
            avatarImage = (ImageView) convertView.findViewById(com.welvitor.homecare.R.id.avatar_img);
            avatarSelectImage = (ImageView) convertView.findViewById(com.welvitor.homecare.R.id.avatar_select_img);
            avatarName = (TextView) convertView.findViewById(com.welvitor.homecare.R.id.avatar_name);
            avatarImage.setImageResource(avatarResIds[position]);
            avatarName.setText(avatarNames[position]);
            // Only the cell equal to selectedIndex shows the mark; with the initial value
            // avatarCount, none does.
            if (position == selectedIndex) {
                avatarSelectImage.setVisibility(View.VISIBLE);
            }
            else {
                avatarSelectImage.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    @Override
    public void onSuccess(String method, Object object) {
        // Old-API responses are told apart by the method string given to ZResponse. A new person's
        // uuid leads to the optional portrait upload, which then calls saveAndContinue.
        if("/api/addperson".equals(method)){
            personUuid = ((LockAddPerson) object).getUuid();
            uploadCustomPortrait(personUuid);
        }
        else if("/api/changeperson".equals(method)){
            // Reached only after the old-API portrait URL has been saved for the person.
            saveAndContinue();
        }
        else if("/api/modifylock".equals(method)){
            // After a key modification, the portrait is uploaded only for a custom avatar;
            // otherwise the flow ends here without going to key selection.
            if(!TextUtils.isEmpty(customPortraitPath) && selectedIndex == avatarCount - 1){// 更新成功后需要上传自定义头像图片文件
                personUuid = ((LockAddPerson) object).getUuid();
                uploadCustomPortrait(personUuid);
            }
            else{
                progressDialog.dismiss();
                finish();
            }

        }
    }

    @Override
    public void onError(String method, int errorCode) {
        // Any old-API failure closes the dialog and leaves the screen, unlike the new-API failure
        // callbacks, which keep the screen open.
        progressDialog.dismiss();
        finish();
    }

    /**
     * 第三步：保存并继续
     */
    private void saveAndContinue() {
        // Without an event, the next step is choosing keys. It passes the key list and personUuid,
        // plus the new-API person only when one was created.
        if(commonEvent == null){
            progressDialog.dismiss();
            Intent intent = new Intent(AddKeyMemberActivity.this, ChooseLockKeysActivity.class);
            intent.putExtra("data", lockKeys);
            intent.putExtra("uuid", personUuid);
            if(familyPerson != null)
                intent.putExtra("member", familyPerson.getLockFamilyMember());
            startActivity(intent);
            finish();
        }
        else{
            // With an event on the new API, the event's first key (type and index) is bound to the
            // created person's id. The screen closes only if that binding succeeds.
            if (LockRequestLinks.isNewApi(!TextUtils.isEmpty(deviceId)
                    ? deviceId : AppApplication.deviceId)) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("type", commonEvent.getParams().getFirstKeyType());
                jsonObject.addProperty("index", commonEvent.getParams().getFirstKeyId());
                jsonObject.addProperty("personId", familyPerson.getPersonId());
                LockRequestLinks.setLockCodeBinding(!TextUtils.isEmpty(deviceId)
                        ? deviceId : AppApplication.deviceId, jsonObject,
                        new LockRequestLinks.ResponseResult() {
                    @Override
                    public void success(Object object) {
                        progressDialog.dismiss();
                        finish();

                    }

                    @Override
                    public void fail(CloudError error) {
                        // A failed binding leaves the screen open, with the person already
                        // created.
                        progressDialog.dismiss();
                    }
                });

            } else {
                progressDialog.dismiss();
                finish();
            }
        }
    }

    private void allowFileUriExposure() {
        // 配置为允许使用file://形式的URI
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    private void createPersonWithoutPicture() {
        // The person is created without a URL; any custom portrait is uploaded afterwards and
        // saved through savePersonPicture.
        pictureUrl = "";
        createLockPerson();
    }

    private void savePersonPicture() {
        // The uploaded URL is stored on the local person first, so the request body and later
        // steps see the same value.
        familyPerson.setPictureUrl(uploadedPictureUrl);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("uid", AppApplication.signinfo.getUser().getUid());
        jsonObject.addProperty("di", familyPerson.getDi());
        jsonObject.addProperty("nickName", familyPerson.getNickName());
        jsonObject.addProperty("pictureIndex", familyPerson.getPictureIndex());
        if (!TextUtils.isEmpty(familyPerson.getPictureUrl())) {
            jsonObject.addProperty("pictureUrl", familyPerson.getPictureUrl().startsWith("http") ?
                    familyPerson.getPictureUrl() : "http://" + familyPerson.getPictureUrl());
        }
        // The request is keyed by the person's di and personId. Success continues to
        // saveAndContinue, while failure only closes the dialog.
        LockRequestLinks.putLockPerson(familyPerson.getDi(), familyPerson.getPersonId(),
                jsonObject, new LockRequestLinks.ResponseResult() {
            @Override
            public void success(Object object) {
                saveAndContinue();
            }

            @Override
            public void fail(CloudError error) {
                progressDialog.dismiss();
            }
        });
    }

    private void createLockPerson() {
        // Builds the create request from the signed-in user's uid, the resolved device id, the
        // entered nickname and the computed picture index.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("uid", AppApplication.signinfo.getUser().getUid());
        jsonObject.addProperty("di", !TextUtils.isEmpty(deviceId)
                ? deviceId : AppApplication.deviceId);
        jsonObject.addProperty("nickName", nickNameInput.getText().toString());
        // Uses the same wrapping formula as the other paths, so the picture index stays the same
        // whichever API is used.
        jsonObject.addProperty("pictureIndex", (selectedIndex + 1) % avatarCount + "");
        jsonObject.addProperty("pictureUrl", pictureUrl);
        LockRequestLinks.setLockPerson(!TextUtils.isEmpty(deviceId)
                ? deviceId : AppApplication.deviceId, jsonObject,
                new LockRequestLinks.ResponseResult() {

            @Override
            public void success(Object object) {
                // The returned person supplies the personId that names the uploaded portrait file
                // and is used later for the key binding.
                familyPerson = (LockFamilyPerson) object;
                uploadCustomPortrait(familyPerson.getPersonId());

            }

            @Override
            public void fail(CloudError error) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 第二步：上传自定义头像
     */
    private void uploadCustomPortrait(final String uuid) {
        // Uploads only when a custom portrait path exists and the last avatar is selected; with a
        // built-in avatar the flow goes straight on to saveAndContinue.
        if(!TextUtils.isEmpty(customPortraitPath) && selectedIndex == avatarCount - 1){
            // The portrait path is registered in CommandConstants' map under itself and then read
            // back; a null lookup skips the upload.
            CommandConstants.putkey(customPortraitPath, customPortraitPath);
            String path = CommandConstants.getMap().get(customPortraitPath);
            // Without a resolvable path, the flow goes on as if a built-in avatar had been chosen.
            if (path != null) {
                File file = new File(path);
                // The file is uploaded as "<uuid>.jpg" for the resolved device, where uuid is the
                // old-API uuid or the new-API personId.
                UploadCustomPortraitFile uploadCustomPortraitFile = new UploadCustomPortraitFile(file, uuid + ".jpg", !TextUtils.isEmpty(deviceId) ? deviceId : AppApplication.deviceId,
                        new UploadCustomPortraitFile.FileUploadResultListener() {
                            @Override
                            public void success(String pictureUrl) {
                                uploadedPictureUrl = pictureUrl;
                                // The new API saves the URL through savePersonPicture, while the
                                // old API sends "/api/changeperson", which onSuccess turns into
                                // saveAndContinue.
                                if (LockRequestLinks.isNewApi(!TextUtils.isEmpty(deviceId)
                                        ? deviceId : AppApplication.deviceId)) {
                                    savePersonPicture();
                                } else {
                                    JSONObject jo = new JSONObject();
                                    try {
                                        jo.put("deviceId", !TextUtils.isEmpty(deviceId)
                                                ? deviceId : AppApplication.deviceId);
                                        jo.put("proxyId", AppApplication.proxyId);
                                        jo.put("uid", AppApplication.signinfo.getUser().getUid());
                                        jo.put("uuid", uuid);
                                        jo.put("pictureUrl", uploadedPictureUrl.startsWith("http")
                                                ? uploadedPictureUrl : "http://" + uploadedPictureUrl);
                                    } catch (JSONException e) {
                                        if (LogSwitch.isLogOn) {
                                            e.printStackTrace();
                                        }
                                    }
                                    HttpAdapterManger.getLockRequest().setLockPersonKeys(
                                            AppApplication.devHostPresenter.getDevHost(!TextUtils.isEmpty(deviceId)
                                                    ? deviceId : AppApplication.deviceId),
                                            jo, new ZResponse("/api/changeperson", AddKeyMemberActivity.this));
                                }
                            }

                            @Override
                            public void failure() {
                                // A failed upload only closes the dialog. The person already
                                // exists without a portrait, and the screen stays open.
                                progressDialog.dismiss();
                            }

                            @Override
                            public void finish() {

                            }
                        });
                uploadCustomPortraitFile.start();
            }
            else{
                saveAndContinue();
            }
        }
        else{
            saveAndContinue();
        }
    }

    /**
     * Looks up the media-store row whose file path equals this file and returns a content URI
     * built from its id. If there is no row, it inserts one when the file exists, and otherwise
     * returns null.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // Both branches close the cursor before the method returns.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Tests camera access by opening the default camera and writing its own parameters back; any
     * exception counts as no access.
     */
    public static boolean hasCameraPermission(){
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        }catch (Exception e){
            canUse = false;
        }
        try {
            // The camera is released in its own try block, so an exception here, including the
            // case where opening failed and mCamera is null, is only logged.
            mCamera.release();
        }catch (Exception e){
            if(LogSwitch.isLogOn)
                e.printStackTrace();
        }
        return canUse;
    }

    /**
     * Returns the file path stored in the DATA column for the URI, or null when the query, the
     * column lookup or the read throws.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {android.provider.MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            if(LogSwitch.isLogOn)
                e.printStackTrace();
            return null;
        } finally {
            // The cursor is closed on both the success path and the exception path.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Launches the crop action for the image, asking for a square 1:1 selection scaled to 300x300
     * pixels and returned in the result data.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The URI string is stored in CommandConstants' map under itself and read back, and that
        // value is what the crop intent receives.
        CommandConstants.putkey(uri.toString(), uri.toString());
        intent.setDataAndType(Uri.parse(CommandConstants.getMap().get(uri.toString())), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        // Request code 2 marks the crop result when it comes back to this activity.
        Utils.startActivityForResult(this, intent, 2);
    }
}
