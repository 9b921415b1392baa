/*
 * Lets the user pick one family member from a list and bind a lock key to that member. The key is
 * the first key type and id in the lock event passed in; the request then closes the screen. The
 * member list, the event and an optional device id arrive as intent extras. Row taps toggle a
 * single chosenIndex that the adapter reads to draw the check mark, and the save menu item reads
 * it to build the request. isNewApi on the device picks either a JSON binding call or the legacy
 * modify-keys call, and every response path dismisses the dialog and finishes. A separate row
 * hands the same extras to AddKeyMemberActivity instead.
 */
package com.talletia.smartlock.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.R;
import com.talletia.smartlock.GlideCircleTransform;
import com.talletia.smartlock.request.LockRequestLinks;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.ToastUtil;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockCommonEvent;
import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class LockRelevanceMemberActivity extends HomecareActivity implements ResponseListener
{
    public Toolbar toolbar;
    /**
     * Starts empty so the isEmpty check and the adapter's getCount still work when the
     * "allPersons" extra is absent.
     */
    public ArrayList<LockFamilyMember> members = new ArrayList<>();
    public ListView memberListView;
    public LinearLayout addNewKeyMemberLayout;
    public TextView addKeyMemberTip;
    public TextView addNewKeyMemberTip;

    public MemberAdapter adapter;
    /**
     * -1 means no member chosen. Tapping a row sets it, the adapter draws the check mark at this
     * index, and save refuses to send while it is -1.
     */
    public int chosenIndex = -1;
    /**
     * Supplies the key type and key id sent in either binding request; save dereferences it
     * whenever a member is chosen.
     */
    public LockCommonEvent commonEvent;
    /**
     * May be empty; every request then falls back to AppApplication.deviceId.
     */
    public String deviceId;
    public TipDialog tipDialog;

    public LockRelevanceMemberActivity()
    {
        super(com.lzy.okserver.R.string.app_name, LockRelevanceMemberActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relevance_member);

        // 获取member
        if (null != getIntent().getSerializableExtra("allPersons"))
        {
            // Unchecked cast of the serialized extra; the list is used as is.
            members = (ArrayList<LockFamilyMember>)getIntent().getSerializableExtra("allPersons");
        }

        if (null != getIntent().getSerializableExtra("data"))
        {
            commonEvent = (LockCommonEvent)getIntent().getSerializableExtra("data");
        }

        deviceId = getIntent().getStringExtra("deviceId");

        toolbar = (Toolbar)findViewById(R.id.toolbar_actionbar_portrait);
        // Created once. Save shows it, and each success, failure or error callback dismisses it.
        tipDialog = new TipDialog(this, "");
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        addNewKeyMemberTip = (TextView)findViewById(R.id.add_new_key_member_tip);
        addKeyMemberTip = (TextView)findViewById(R.id.add_key_member_tip);
        memberListView = (ListView)findViewById(R.id.add_key_member_listview);
        addNewKeyMemberLayout = (LinearLayout)findViewById(R.id.add_new_key_member);

        addNewKeyMemberLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Forwards the same members, event and device id so the add screen works on the
                // same lock event. Finishing here means back does not return to this list.
                Intent intent = new Intent(LockRelevanceMemberActivity.this, AddKeyMemberActivity.class);
                intent.putExtra("members", members);
                intent.putExtra("data", commonEvent);
                // The device id is forwarded only when one was given, so the next screen can apply
                // the same fallback.
                if (!TextUtils.isEmpty(deviceId))
                {
                    intent.putExtra("deviceId", deviceId);
                }
                LockRelevanceMemberActivity.this.startActivity(intent);
                LockRelevanceMemberActivity.this.finish();
            }
        });

        adapter = new MemberAdapter(this);
        // 添加点击事件，设置idx，添加打勾功能
        memberListView.setAdapter(adapter);
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Toggle: tapping the chosen row clears the choice, and tapping another row moves
                // it. Example: chosenIndex 2, tap 2 gives -1; then tap 0 gives 0.
                if (chosenIndex != position)
                {
                    chosenIndex = position;
                }
                else
                {
                    chosenIndex = -1;
                }
                // Redraws every row so the check mark follows chosenIndex.
                adapter.notifyDataSetChanged();
            }
        });

        // With no members, the tips and the list are hidden, leaving only the add-new-member row.
        if (members.isEmpty())
        {
            addKeyMemberTip.setVisibility(View.GONE);
            memberListView.setVisibility(View.GONE);
            addNewKeyMemberTip.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.getMenuInflater().inflate(R.menu.menu_message_save, menu);

        return true;
    }

    @Override
    public void onError(String api, int err)
    {
        // Any legacy-request error closes the screen just like success, so no error is shown here.
        tipDialog.dismiss();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back press finishes; repeats from a held key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            finish();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }

        if (item.getItemId() == R.id.save)
        {
            // 判断是否选择了成员
            if (-1 == chosenIndex)
            {
                ToastUtil.makeText(getString(R.string.smartlock_relevance_member_choose_member),
                                   Toast.LENGTH_SHORT);
            }
            else
            {
                // Stays visible until one of the response callbacks dismisses it.
                tipDialog.show();
                LockFamilyMember item1 = members.get(chosenIndex);
                // The same device-id fallback is used both to pick the API and to address the
                // request, so both refer to one device.
                boolean isNew = LockRequestLinks.isNewApi(
                    !TextUtils.isEmpty(deviceId) ? deviceId : AppApplication.deviceId);
                if (isNew)
                {
                    // Body carries the event's key type, its key id as "index" and the member's
                    // uuid as "personId".
                    com.google.gson.JsonObject object = new com.google.gson.JsonObject();
                    object.addProperty("type", commonEvent.getParams().getFirstKeyType());
                    object.addProperty("index", commonEvent.getParams().getFirstKeyId());
                    object.addProperty("personId", item1.getUuid());
                    LockRequestLinks.setLockCodeBinding(
                        !TextUtils.isEmpty(deviceId) ? deviceId : AppApplication.deviceId, object,
                        new LockRequestLinks.ResponseResult()
                        {
                            // Success and failure both dismiss and close, so the outcome is not
                            // reported on this screen.
                            @Override
                            public void success(Object obj)
                            {
                                tipDialog.dismiss();
                                finish();
                            }

                            @Override
                            public void fail(CloudError err)
                            {
                                tipDialog.dismiss();
                                finish();
                            }
                        });
                }
                else
                {
                    String uuid = item1.getUuid();
                    String pictureIndex = item1.getPictureIndex();
                    String nickname = item1.getNickName();
                    // The legacy call also sends the member's nickname and picture index. Its
                    // ZResponse is tagged "/api/modifylock" and reports to this activity's
                    // onSuccess or onError.
                    HttpAdapterManger.getLockRequest().setModifyLockKeys(
                        AppApplication.devHostPresenter.getDevHost(
                            !TextUtils.isEmpty(deviceId) ? deviceId : AppApplication.deviceId),
                        AppApplication.proxyId,
                        nickname,
                        commonEvent.getParams().getFirstKeyId(),
                        commonEvent.getParams().getFirstKeyType(),
                        uuid,
                        pictureIndex,
                        new ZResponse("/api/modifylock", this));
                }
            }
            // The save item is consumed whether or not a request was sent.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(String api, Object obj)
    {
        tipDialog.dismiss();
        finish();
    }

    /**
     * Inner adapter over the outer members list that reads and resets the outer chosenIndex.
     */
    public class MemberAdapter extends BaseAdapter
    {
        public final Context context;
        /**
         * These view fields are reassigned on each getView and refer only to the most recently
         * built row.
         */
        public TextView nameView;
        public ImageView avatarView;
        public ImageView chooseView;
        /**
         * Drawable ids resolved once from the avatar array, used for members without a picture
         * URL.
         */
        public final int[] avatarResIds;

        public MemberAdapter(Context context)
        {
            this.context = context;
            // Building the adapter clears any earlier selection.
            chosenIndex = -1;

            TypedArray drawables = context.getResources().obtainTypedArray(
                R.array.lock_key_member_avatar);
            int size = drawables.length();
            avatarResIds = new int[size];
            for (int i = 0; i < size; i++)
            {
                // An entry that is not a resource yields 0.
                avatarResIds[i] = drawables.getResourceId(i, 0);
            }
            drawables.recycle();
        }

        @Override
        public int getCount()
        {
            return members.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position rather than the member; callers index members themselves.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            // A new row is inflated each time, so visibility and images never carry over from
            // another row.
            View view = View.inflate(context, R.layout.item_relevance_member, null);

            nameView = (TextView)view.findViewById(R.id.relevance_member);
            avatarView = (ImageView)view.findViewById(R.id.avatar_img);
            chooseView = (ImageView)view.findViewById(R.id.choose_img);
            // Hidden by default and shown only on the chosen row.
            chooseView.setVisibility(View.GONE);

            nameView.setText(members.get(position).getNickName());

            if (chosenIndex == position)
            {
                chooseView.setVisibility(View.VISIBLE);
            }

            String picUrl = members.get(position).getPictureUrl();

            if (TextUtils.isEmpty(picUrl))
            {
                // The picture index is 1-based, and out-of-range or unparsable values fall back to
                // the last avatar. Example with 6 avatars: "3" gives 2; "0", "6" or "-1" gives 5;
                // a null or non-numeric value makes parseInt throw, and the catch gives 5.
                int index;
                try
                {
                    index = Integer.parseInt(members.get(position).getPictureIndex());
                    if (index >= avatarResIds.length || index <= 0)
                    {
                        index = avatarResIds.length - 1;
                    }
                    else
                    {
                        index--;
                    }
                }
                catch (Exception e)
                {
                    index = avatarResIds.length - 1;
                }
                avatarView.setImageResource(avatarResIds[index]);
            }
            else
            {
                // A remote picture is loaded by Glide, cropped to a circle, with portrait_0 shown
                // until it arrives.
                Glide.with(context)
                    .load(picUrl)
                    .placeholder(R.drawable.portrait_0)
                    .dontAnimate()
                    .transform(new GlideCircleTransform(context))
                    .into(avatarView);
            }

            return view;
        }

    }
}
