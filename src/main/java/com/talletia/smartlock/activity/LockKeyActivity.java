/*
 * Lists every key stored on the lock, grouped under one sticky header per key type, and marks keys
 * that are bound to a family member or flagged as duress keys. onCreate takes its data from the
 * experience-mode store, from the newer request path or from the older /api/listperson request,
 * and each route ends in loadKeys. loadKeys sorts the keys, attaches member names, numbers the
 * type groups and installs KeyAdapter. The adapter reads the activity's key list through the
 * static accessors for both headers and rows. When there are no keys, the empty layout is shown
 * instead of the grid.
 */
package com.talletia.smartlock.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.talletia.smartlock.request.LockRequestLinks;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;
import lib.zte.homecare.entity.DevData.Lock.LockFamilyMemberKeys;
import lib.zte.homecare.entity.DevData.Lock.LockKey;
import lib.zte.homecare.entity.DevData.LockOCF.LockPersonAndCode;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

/**
 * 钥匙列表页面
 */
public class LockKeyActivity extends HomecareActivity implements
		ResponseListener {
	public Toolbar toolbar;
	public LinearLayout emptyLayout;
	public ArrayList<LockFamilyMember> familyMembers;
	public LockFamilyMemberKeys familyMemberKeys;
	public ArrayList<LockKey> lockKeys;
	public TipDialog tipDialog;
	public StickyGridHeadersGridView keyList;
	public LockKeyActivity(){
		super(com.lzy.okserver.R.string.app_name, LockKeyActivity.class, 5);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_key);
		tipDialog = new TipDialog(this, "");
		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeAsUpIndicator(
				R.drawable.nav_back);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		emptyLayout = (LinearLayout) findViewById(R.id.key_manage_empty_layout);
		keyList = (StickyGridHeadersGridView) findViewById(R.id.lock_key_list);
		//体验中心走体验中心
		if (AppApplication.isExperience) {
			familyMemberKeys = AppApplication.lockExperienceData.getFamilyMemberKeys();
			loadKeys();

		}else{
			tipDialog.show();
		// Devices on the newer API get persons and codes in one call, and the callback extracts
		// the member-key data from it; other devices use the older request, whose reply arrives in
		// onSuccess.
		if(LockRequestLinks.isNewApi(AppApplication.deviceId)){
			LockRequestLinks.getLockPersonAndCode(AppApplication.deviceId, new LockRequestLinks.ResponseResult() {
				@Override
				public void success(Object entity) {
					LockPersonAndCode personAndCode = (LockPersonAndCode) entity;
					tipDialog.dismiss();
					// Any exception while extracting or loading is swallowed, leaving the views as
					// they were, and is printed only when logging is on.
					try {
						familyMemberKeys =personAndCode.getLockFamilyMemberKeys();
						loadKeys();
					} catch (Exception e) {
						if (LogSwitch.isLogOn) {
							e.printStackTrace();
						}
					}

				}

				@Override
				public void fail(CloudError error) {
					tipDialog.dismiss();
				}
			});
		}else{
			HttpAdapterManger.getLockRequest().getLockListPerson(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId), AppApplication.proxyId, new ZResponse("/api/listperson", this));
		}
		}
	}

	/**
	 * familyMemberKeys must be set before this runs, since its key list and member list are read
	 * without a null check.
	 */
	private void loadKeys() {
		lockKeys = familyMemberKeys.getLockList();
		familyMembers = familyMemberKeys.getData();

		if(lockKeys != null && !lockKeys.isEmpty()) {
			// The first pass orders keys by type, ascending.
			Collections.sort(lockKeys, new Comparator<LockKey>() {
				@Override
				public int compare(LockKey lhs, LockKey rhs) {
					return lhs.getType() - rhs.getType();
				}
			});
			// The second pass compares keys of the same type by index; keys of different types
			// compare as equal.
			Collections.sort(lockKeys, new Comparator<LockKey>() {
				@Override
				public int compare(LockKey lhs, LockKey rhs) {
					if (lhs.getType() - rhs.getType() == 0) {
						return lhs.getIndex() - rhs.getIndex();
					}
					return 0;
				}

			});
			// Names and relation types are cleared first so that a reload does not keep links from
			// earlier data.
			for(LockKey key : lockKeys) {
				key.setName("");
				key.setRelationType(0);
			}
			if (familyMembers != null && !familyMembers.isEmpty()) {
				// A key is linked to a member when both type and index match; if several members
				// hold the same key, the last member visited sets the name.
				for (LockFamilyMember member : familyMembers) {
					for (LockKey key : member.getLockList()) {
						for (LockKey key2 : lockKeys) {
							if (key.getType() == key2.getType() && key.getIndex() == key2.getIndex()) {
								key2.setName(member.getNickName());
								key2.setRelationType(2);
							}
						}
					}
				}
			}

			// Sections number each run of equal type in list order, starting at 1. For types
			// [0,0,2,5] the sections are [1,1,2,3].
			int size = lockKeys.size();
			int group = 1;
			lockKeys.get(0).setSection(group);
			for (int i = 0; i < size; i++) {
				int j = i + 1;
				if (j < size) {
					if (lockKeys.get(i).getType() == lockKeys.get(j).getType()) {
						lockKeys.get(j).setSection(group);
					} else {
						lockKeys.get(j).setSection(++group);
					}
				}
			}

			keyList.setHeadersIgnorePadding(true);
			keyList.setCanHeadDispach(false);
			keyList.setLinePaddingLeft(0);
			// The adapter reads lockKeys live through the accessors rather than holding its own
			// copy.
			keyList.setAdapter(new KeyAdapter(this));
			emptyLayout.setVisibility(View.GONE);
			keyList.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
			keyList.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSuccess(String api, Object response) {
		tipDialog.dismiss();
		try {
			// A reply of another type makes this cast throw, and the catch swallows it.
			familyMemberKeys = (LockFamilyMemberKeys) response;
			loadKeys();
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onError(String api, int error) {
		tipDialog.dismiss();
	}
	public static TipDialog getTipDialog(LockKeyActivity activity) {
		return activity.tipDialog;
	}
	/**
	 * The list is returned as a raw type, so callers cast each element to LockKey.
	 */
	public static ArrayList getLockKeys(LockKeyActivity activity) {
		return activity.lockKeys;
	}
	/**
	 * Stores the new data without redrawing and returns it unchanged; call refreshKeys afterwards
	 * to rebuild the list.
	 */
	public static LockFamilyMemberKeys setFamilyMemberKeys(LockKeyActivity activity,
			                                    LockFamilyMemberKeys familyMemberKeys) {
		activity.familyMemberKeys = familyMemberKeys;
		return  familyMemberKeys;
	}

	/**
	 * 重新加载钥匙列表
	 */
	public static void refreshKeys(LockKeyActivity activity) {
		// Runs loadKeys again on the current familyMemberKeys, so that field must be set first,
		// for example through setFamilyMemberKeys.
		activity.loadKeys();
	}
	public class KeyAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
		public final Context context;
		/**
		 * Key type labels from resources, indexed by a key's type value.
		 */
		public final String[] keyTypes;


		public KeyAdapter(Context context) {
			this.context = context;
			keyTypes =
					context.getResources().getStringArray(R.array.lock_key_type);
		}

		@Override
		public int getCount() {
			// Returns 0 when no list has been loaded yet.
			return getLockKeys(LockKeyActivity.this) != null ? getLockKeys(LockKeyActivity.this).size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position itself, not the key.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public long getHeaderId(int position) {
			// The header ID is the section set in loadKeys, so each run of keys of one type shares
			// one header.
			return ((LockKey) getLockKeys(LockKeyActivity.this).get(position)).getSection();
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent, boolean visible) {
			View view = View.inflate(context, R.layout.head_lock_choose_key, null);
			TextView tv = (TextView) view.findViewById(R.id.header);
			// Types at or past the length of the label array get the unknown-type label.
			if (((LockKey) getLockKeys(LockKeyActivity.this).get(position)).getType() >= keyTypes.length) {
				tv.setText(context.getString(R.string.smartlock_key_manage_unknown_type));
			} else {
				tv.setText(keyTypes[((LockKey) getLockKeys(LockKeyActivity.this).get(position)).getType()]);
			}
			return view;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			view = View.inflate(context, R.layout.item_lock_key, null);
			TextView textTitle = (TextView) view
					.findViewById(R.id.item_key_manage_key_title);
			TextView textTip = (TextView) view.findViewById(R.id.item_key_tip);
			ImageView duressIcon = (ImageView) view.findViewById(R.id.item_key_duress);
			// For an out-of-range type, the row title uses the unknown label, matching the header.
			if (((LockKey) getLockKeys(LockKeyActivity.this).get(position)).getType() >= keyTypes.length) {
				textTitle.setText(context.getString(R.string.smartlock_key_manage_unknown_type)
					+ context.getString(R.string.smartlock_key_manage_key)
					+ ((LockKey) getLockKeys(LockKeyActivity.this).get(position)).getFormatIndex());
			} else {
				textTitle.setText(keyTypes[((LockKey) getLockKeys(LockKeyActivity.this).get(position)).getType()]
						+ context.getString(R.string.smartlock_key_manage_key)
						+ ((LockKey) getLockKeys(LockKeyActivity.this).get(position)).getFormatIndex());
			}

			// Relation type 2, which loadKeys sets for member-linked keys, shows the member's
			// nickname in quotes.
			if (((LockKey) getLockKeys(LockKeyActivity.this).get(position)).getRelationType() == 2) {
				textTip.setVisibility(View.VISIBLE);
				textTip.setText(String.format(context.getString(R.string.smartlock_choose_lock_keys_choose_tip),
						"\"" + ((LockKey) getLockKeys(LockKeyActivity.this).get(position)).getName() + "\""));

			} else {
				textTip.setVisibility(View.GONE);
			}
			// The duress icon shows only when the hijack flag is exactly the string "1".
			if (!TextUtils.isEmpty(((LockKey) getLockKeys(LockKeyActivity.this).get(position)).getIsHijack())
					&& "1".equals(((LockKey) getLockKeys(LockKeyActivity.this).get(position)).getIsHijack())) {
				duressIcon.setVisibility(View.VISIBLE);
			} else {
				duressIcon.setVisibility(View.GONE);
			}
			return view;
		}
		
	}
}
