/*
 * Builds one card for a lock family member: the member's name and avatar, the grid of keys linked
 * to that member, and the actions on them. The constructor loads the avatar and key-type resources
 * once. getView() then inflates and fills the card, and may be called more than once. Taps on the
 * card either open the member editor or open the key chooser. Before either screen opens, the
 * lock's key list is matched against the member's keys by index and type, and each lock key the
 * member holds is marked with relation type 1. The delete icon hands the member back to
 * KeyManageActivity through its callback.
 */
package com.talletia.smartlock.view;

import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talletia.smartlock.GlideCircleTransform;
import com.talletia.smartlock.activity.ChooseLockKeysActivity;
import com.talletia.smartlock.activity.EditorKeyMemberActivity;
import com.talletia.smartlock.activity.KeyManageActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import java.io.File;
import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;
import lib.zte.homecare.entity.DevData.Lock.LockKey;

public class AddKeyManageView implements View.OnClickListener
{
    //删除成员回调
    private KeyManageActivity.DeleteKeyMember  deleteListener;
    private KeyManageActivity activity;//所属页面
    private TextView titleView;//关联锁成员姓名
    private ImageView portraitView;//关联锁成员头像
    private TextView emptyView;//空锁标识
    private TextView relevanceView;//关联钥匙提示
    private ImageView cancelView;//删除关联提示
    private GridView keyGridView;//钥匙列表
    private LinearLayout modifyLayout;//修改成员布局，点击跳到编辑成员
    private LinearLayout relevanceLayout;//关联钥匙布局，点击跳到选择钥匙

    /**
     * Number of entries in the lock_key_member_avatar array; it sets the length of avatarResIds.
     */
    private int avatarCount;//头像数量
    private int[] avatarResIds;//从资源获取的头像索引
    private String[] keyTypeNames;//从资源获取的锁钥类型名称

    private KeyAdapter keyAdapter;//钥匙适配器
    /**
     * The default instance is replaced by the constructor argument, so after construction this is
     * always the caller's member object.
     */
    private LockFamilyMember member = new LockFamilyMember();//当前锁成员
    private ArrayList<LockKey> lockKeys = new ArrayList<>();//锁的钥匙列表
    private ArrayList<LockFamilyMember> members = new ArrayList<>();//锁成员

    /**
     * The lists and the member are kept by reference, not copied, so relation flags set on LockKey
     * objects later are visible to the caller's lists too.
     */
    public AddKeyManageView(KeyManageActivity activity, LockFamilyMember mMember,ArrayList<LockKey>lockKeys,ArrayList<LockFamilyMember> members,KeyManageActivity.DeleteKeyMember deleteKeyMember)
    {
        this.activity = activity;
        this.member = mMember;
        this.lockKeys = lockKeys;
        this.members = members;
        this.deleteListener = deleteKeyMember;

        //从资源中获取头像列表
        TypedArray ar = activity.getResources().obtainTypedArray(R.array.lock_key_member_avatar);
        // getResourceId returns 0 for any entry that is not a resource reference, so such slots
        // hold 0 rather than a drawable id.
        avatarCount = ar.length();
        avatarResIds = new int[avatarCount];
        for (int i = 0; i < avatarCount; ++i)
            avatarResIds[i] = ar.getResourceId(i, 0);
        // The TypedArray must be recycled only after every id has been read out of it.
        ar.recycle();

        //获取钥匙类型列表
        keyTypeNames = activity.getResources().getStringArray(R.array.lock_key_type);

    }

    /**
     * Each call inflates a fresh layout and points all view fields at it, so the fields always
     * belong to the most recently returned card.
     */
    public View getView()
    {
        View view = View.inflate(activity, R.layout.item_key_manage, null);

        titleView = (TextView)view.findViewById(R.id.item_key_manage_title);
        portraitView = (ImageView)view.findViewById(R.id.item_key_manage_portrait);
        emptyView = (TextView)view.findViewById(R.id.item_key_manage_empty);
        relevanceView = (TextView)view.findViewById(R.id.item_key_relevance_tv);
        cancelView = (ImageView)view.findViewById(R.id.item_key_manage_cancel);
        keyGridView = (GridView)view.findViewById(R.id.item_key_manage_gridlist);
        modifyLayout = (LinearLayout)view.findViewById(R.id.item_key_manage_modify_layout);
        relevanceLayout = (LinearLayout)view.findViewById(R.id.item_key_manage_relevance_key_layout);

        titleView.setText(member.getNickName());
        //加载头像，无图片地址时使用资源头像

        if (!TextUtils.isEmpty(member.getPictureUrl()))
        {
            // In experience mode the picture value is treated as a local file path and wrapped in
            // a file Uri; otherwise Glide loads the string directly as a URL.
            if (AppApplication.isExperience)
            {
                Glide.with(activity)
                        .load(Uri.fromFile(new File(member.getPictureUrl())))
                        .placeholder(R.drawable.portrait_0)
                        .dontAnimate()
                        .transform(new GlideCircleTransform(activity))
                        .into(portraitView);
            }
            else
            {
                Glide.with(activity)
                        .load(member.getPictureUrl())
                        .placeholder(R.drawable.portrait_0)
                        .dontAnimate()
                        .transform(new GlideCircleTransform(activity))
                        .into(portraitView);
            }
        }
        else
        {
            // Maps the stored 1-based picture index to an array slot. With 8 avatars, "3" becomes
            // slot 2. "0", "8", "9" or a non-number such as "x" all fall back to the last slot, 7.
            int temp = 0;
            try
            {
                temp = Integer.parseInt(member.getPictureIndex());
                if ((temp < avatarResIds.length) && (temp > 0))
                {
                    temp = temp - 1;
                }
                else
                {
                    temp = avatarResIds.length - 1;
                }
            }
            catch (Exception e)
            {
                temp = avatarResIds.length - 1;
            }
            portraitView.setImageResource(avatarResIds[temp]);
        }

        //判断是否关联锁，有关联添加适配器
        if (member.getLockList().isEmpty())
        {
            emptyView.setVisibility(View.VISIBLE);
            keyGridView.setVisibility(View.GONE);
        }
        else
        {
            emptyView.setVisibility(View.GONE);
            keyGridView.setVisibility(View.VISIBLE);
            keyAdapter = new KeyAdapter();
            keyGridView.setAdapter(keyAdapter);
        }


        // All five views share this class's onClick, which tells them apart by view id.
        modifyLayout.setOnClickListener(this);
        relevanceLayout.setOnClickListener(this);
        relevanceView.setOnClickListener(this);
        portraitView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // The tapped position is ignored: any key tile opens the chooser for the whole member,
        // just like the relevance layout does.
        keyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                //实现跳转，关联锁
                Intent intent = new Intent(activity, ChooseLockKeysActivity.class);

                // Only sets flags to 1 on matching lock keys and never clears them. A key marked
                // by an earlier tap stays marked, unless onClick has reset it first.
                for (LockKey lockKey : lockKeys)
                {
                    for (LockKey key : member.getLockList())
                    {
                        if ((key.getIndex() == lockKey.getIndex() && key.getType() == lockKey.getType()))
                        {
                            lockKey.setRelationType(1);
                        }
                    }
                }
                // LockKey and LockFamilyMember are passed as extras, so ChooseLockKeysActivity
                // receives serialized copies under the keys data, uuid and member.
                intent.putExtra("data", lockKeys);
                intent.putExtra("uuid", member.getUuid());
                intent.putExtra("member", member);
                activity.startActivity(intent);
            }
        });

        return view;
    }


    //钥匙适配器
    public class KeyAdapter extends BaseAdapter
    {
        /**
         * Icons are indexed by key type, 0 to 3, in the same order as the lock_key_type names.
         */
        private int[] keyIcons = new int[]
                {
                        R.drawable.key_4,
                        R.drawable.key_2,
                        R.drawable.key_1,
                        R.drawable.key_3,
                };

        @Override
        public int getCount()
        {
            // A null lock list gives an empty grid rather than an exception.
            return member.getLockList() != null ? member.getLockList().size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position itself, not the LockKey; callers needing the key must read
            // member.getLockList().get(position).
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
            // convertView is not reused, so every tile is inflated fresh.
            View view = View.inflate(activity, R.layout.item_key_manage_keys, null);
            TextView titleView = (TextView)view.findViewById(R.id.item_key_manage_key_title);
            ImageView iconView = (ImageView)view.findViewById(R.id.item_key_manage_key_img);

            //如果钥匙类型不在规定范围内，则按第一种类型显示
            if (member.getLockList().get(position).getType() >= keyTypeNames.length)
            {
                iconView.setImageResource(keyIcons[0]);
                titleView.setText(keyTypeNames[0] + activity.getString(R.string.smartlock_key_manage_key) + member.getLockList().get(position).getFormatIndex());
            }
            else
            {
                // The tile text is the type name, then the word for key, then the formatted index.
                // For example, type 2 with index 5 shows keyTypeNames[2], that word, and
                // getFormatIndex() of that key, next to icon key_1.
                iconView.setImageResource(keyIcons[member.getLockList().get(position).getType()]);
                titleView.setText(keyTypeNames[member.getLockList().get(position).getType()] + activity.getString(R.string.smartlock_key_manage_key) + member.getLockList().get(position).getFormatIndex());
            }

            return view;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            //修改布局和头像跳到编辑成员，其余跳到选择关联钥匙
            case R.id.item_key_manage_modify_layout:
            case R.id.item_key_manage_relevance_key_layout:
            case R.id.item_key_relevance_tv:
            case R.id.item_key_manage_portrait:
                // The four ids share one case. Modify and portrait open the editor; the relevance
                // layout and relevance text open the key chooser.
                if (v.getId()==R.id.item_key_manage_modify_layout||v.getId()==R.id.item_key_manage_portrait)
                {
                    Intent intent = new Intent(activity, EditorKeyMemberActivity.class);

                    // Every key in the member's own list has its name cleared and its relation
                    // type reset to 0. Lock keys matching one by index and type get relation type
                    // 1. If lockKeys is empty, the inner loop never runs and the member's keys are
                    // left unchanged.
                    for (LockKey lockKey : lockKeys)
                    {
                        for (LockKey key : member.getLockList())
                        {
                            key.setName("");
                            key.setRelationType(0);
                            if ((key.getIndex() == lockKey.getIndex() && (key.getType() == lockKey.getType())))
                                lockKey.setRelationType(1);
                        }
                    }

                    // The editor receives the whole flagged lock key list, the member, and the
                    // full member list.
                    intent.putExtra("lockKeys", lockKeys);
                    intent.putExtra("data", member);
                    intent.putExtra("members",members);
                    activity.startActivity(intent);

                }
                else
                {
                    // Same reset and marking as the editor branch, but this passes the member's
                    // uuid, the way the grid item click does.
                    Intent intent1 = new Intent(activity, ChooseLockKeysActivity.class);
                    for (LockKey lockKey : lockKeys)
                    {
                        for (LockKey key : member.getLockList())
                        {
                            key.setName("");
                            key.setRelationType(0);
                            if ((key.getIndex() == lockKey.getIndex() && key.getType() == lockKey.getType()))
                            {
                                lockKey.setRelationType(1);
                            }
                        }
                    }
                    intent1.putExtra("data", lockKeys);
                    intent1.putExtra("uuid", member.getUuid());
                    intent1.putExtra("member", member);
                    activity.startActivity(intent1);

                }
                break;
            //关联锁删除操作
            case R.id.item_key_manage_cancel:
                // The card only reports the member; removing it from the data and the screen is up
                // to the callback.
                deleteListener.delete(member);
                break;
            default:
                break;
        }
    }
}
