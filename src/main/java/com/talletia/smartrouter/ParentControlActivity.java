/*
 * Shows the router's parental-control schedule entries and lets the user add, edit, delete and
 * enable them. Each onResume asks the router for the global schedule switch. Its answer sets
 * versionFlag, which picks how rows are drawn, and then the list is fetched. Router listeners
 * never touch views: they post command codes to ParentHandler, which updates the UI and ends the
 * request. The single state field serializes work: checkIdle refuses user actions while a request
 * is in flight, and each handler branch that finishes a request dismisses tipDialog and resets
 * state to NONE.
 */
package com.talletia.smartrouter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talletia.smartrouter.util.MapHelper;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.EventReporter.RouterEventReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.zte.router.business.CPEManage;
import lib.zte.router.business.CPEParentManage;
import lib.zte.router.util.ZNotify;

public class ParentControlActivity extends HomecareActivity {
	/**
	 * Message.what codes that carry router results from the listeners to ParentHandler.
	 */
	private final static int PARENT_CMD_GET = 0;
	private final static int PARENT_CMD_MODIFY = 1;
	private final static int PARENT_CMD_DEL = 2;
	private final static int PARENT_CMD_GETENABLE = 3;
	private final static int PARENT_CMD_SETDISABLE = 4;
	private final static int PARENT_CMD_SETENABLE = 5;
	private final static int PARENT_CMD_SETENABLE_ERR = 6;

	/**
	 * NONE means idle; each other value names the request in flight and picks the toast checkIdle
	 * shows.
	 */
	public enum ParentState {
		NONE, GETING, DELLING, SETTING
	};

	private Toolbar toolbar;
	private TextView titleView;
	private CPEParentManage parentManage;
	private LinearLayout emptyLayout, contentLayout, addButton, switchLayout;
	private ListView listView;
	/**
	 * Created in onCreate on the UI thread, so handleMessage runs there; every listener result is
	 * routed through it.
	 */
	private Handler handler11;
	private ParentState state;
	/**
	 * Shallow copy of parentManage.getParentData(), taken on each PARENT_CMD_GET; the adapter
	 * reads rows from it by position.
	 */
	private List<Map<String, Object>> parentList = new ArrayList<Map<String, Object>>();
	private MyAdapter adapter;
	/**
	 * Row chosen by long-press, read both when the delete is sent and in delListener's success
	 * path; -1 until the first long-press.
	 */
	private int selectedIndex = -1;
	/**
	 * Row map last toggled by a per-row switch, kept so PARENT_CMD_MODIFY can undo the change if
	 * the router rejects it.
	 */
	private Map<String, Object> editItem;

	private ToggleButton scheduleSwitch;
	/**
	 * True when the router reports "NULL" for the global switch, which means per-row switches are
	 * used; false when the global switch exists. It is assigned in PARENT_CMD_GETENABLE before the
	 * list is requested.
	 */
	private Boolean versionFlag;
	private TipDialog tipDialog;

	public ParentControlActivity() {
		super(R.string.null_tilte, ParentControlActivity.class, 2);
	}

	/**
	 * Returns true only when state is NONE; otherwise it toasts which operation is still running
	 * and returns false.
	 */
	private Boolean checkIdle() {
		if (state == ParentState.DELLING) {
			ZNotify.Notify(ParentControlActivity.this, getString(R.string.parent_delling));
			return false;
		} else if (state == ParentState.GETING) {
			ZNotify.Notify(ParentControlActivity.this, getString(R.string.parent_getting));
			return false;
		} else if (state == ParentState.SETTING) {
			ZNotify.Notify(ParentControlActivity.this, getString(R.string.parent_setting));
			return false;
		} else {
			return true;
		}
	}

	private void initViews() {
		emptyLayout = (LinearLayout) findViewById(R.id.parent_control_empty_layout);
		contentLayout = (LinearLayout) findViewById(R.id.parent_control_layout);
		addButton = (LinearLayout) findViewById(R.id.add);
		// Adding opens the edit screen with only the version extra; the edit path also passes a
		// "bundle" with the row's fields.
		addButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkIdle()) {
					return;
				}

				Intent intent = new Intent();
				intent.setClass(ParentControlActivity.this, ParentEditActivity.class);
				intent.putExtra("version", versionFlag);
				ParentControlActivity.this.startActivity(intent);
				RouterEventReporter.setRouterEvent("RTParentAddDev");
			}
		});

		switchLayout = (LinearLayout) findViewById(R.id.parentControlSwitch);
		scheduleSwitch = (ToggleButton) findViewById(R.id.parentControlScheduleSwitch);
		scheduleSwitch.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			}
		});
		// ToggleButton has already flipped its checked state when onClick runs, so isChecked() is
		// the value the user asked for.
		scheduleSwitch.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkIdle()) {
					// Busy: flip the switch back so it keeps showing the router's current value.
					scheduleSwitch.setChecked(!scheduleSwitch.isChecked());
					return;
				}

				tipDialog.show();
				state = ParentState.SETTING;
				// If the router rejects this, PARENT_CMD_SETENABLE_ERR flips the switch back.
				parentManage.SetParentEnable(scheduleSwitch.isChecked(), setEnableListener);
			}
		});

		listView = (ListView) findViewById(R.id.id_listview);
		adapter = new MyAdapter(ParentControlActivity.this);
		listView.setAdapter(adapter);
	}

	private void showDeleteDialog(final View view) {
		final Dialog dialog = new Dialog(ParentControlActivity.this,
				R.style.accessdevice_dialog);
		dialog.setContentView(R.layout.black_dialog);

		// The layout is inflated again so its message can be set before it becomes the content
		// view; this replaces the view set just above, and the buttons are then looked up on the
		// dialog.
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(
				ParentControlActivity.this).inflate(R.layout.black_dialog, null);
		TextView message = (TextView) linearLayout
				.findViewById(R.id.blackDialogMessage);
		message.setText(R.string.parent_sure_del);
		dialog.setContentView(linearLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		Button no = (Button) dialog.findViewById(R.id.blackDialogNo);
		Button yes = (Button) dialog.findViewById(R.id.blackDialogYes);
		no.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		yes.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				tipDialog.show();
				Map<String, Object> item = parentList
						.get(selectedIndex);
				// instName identifies the schedule instance on the router. Success and failure
				// both come back through delListener.
				parentManage.DelParentInst((String) item.get("instName"), delListener);
				state = ParentState.DELLING;
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_control);
		toolbar = (Toolbar)findViewById(R.id.toolbar_actionbar_portrait);
		titleView = (TextView)findViewById(R.id.myTitle);
		titleView.setText(getString(R.string.sudoku_parent_mgr));
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		state = ParentState.NONE;
		tipDialog = new TipDialog(this);
		handler11 = new ParentHandler();
		// Bound to the CPE device that is current when the activity is created.
		parentManage = new CPEParentManage(CPEManage.getInstance().getCurrentCPEDeivce());
		initViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		/* 当按下“返回键”，关闭当前一级页面 */
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	/**
	 * On success the reported switch value goes to PARENT_CMD_GETENABLE, which goes on to fetch
	 * the list. On failure PARENT_CMD_SETDISABLE only closes the dialog, so the list is not
	 * refreshed.
	 */
	private final CPEParentManage.SwitchListListener getEnableListener = new CPEParentManage.SwitchListListener() {
		@Override
		public void onSwitchEnable(boolean res, String info) {
			if (res) {
				handler11.sendMessage(handler11.obtainMessage(
						PARENT_CMD_GETENABLE, info));
			} else {
				handler11.sendMessage(handler11
						.obtainMessage(PARENT_CMD_SETDISABLE));
			}
		}
	};

	/**
	 * Result of the global switch change; the failure code makes the handler revert the switch and
	 * toast.
	 */
	private final CPEParentManage.SwitchListListener setEnableListener = new CPEParentManage.SwitchListListener() {
		@Override
		public void onSwitchEnable(boolean res, String info) {
			if (res) {
				handler11.sendMessage(handler11
						.obtainMessage(PARENT_CMD_SETENABLE));
			} else {
				handler11.sendMessage(handler11
						.obtainMessage(PARENT_CMD_SETENABLE_ERR));
			}
		}
	};

	/**
	 * The callback has no payload: the handler reads the fetched rows from
	 * parentManage.getParentData().
	 */
	private final CPEParentManage.GetParentListListener getListListener = new CPEParentManage.GetParentListListener() {

		@Override
		public void onGetParentList() {
			handler11.sendMessage(handler11.obtainMessage(PARENT_CMD_GET));
		}
	};

	/**
	 * The boolean result is sent in arg1 as 1 or 0; info is dropped.
	 */
	private final CPEParentManage.AddorEditParentListener addEditListener = new CPEParentManage.AddorEditParentListener() {
		@Override
		public void onAddorEdit(boolean res, String info) {
			handler11.sendMessage(handler11.obtainMessage(PARENT_CMD_MODIFY, res ? 1 : 0, 0));

		}

	};

	/**
	 * On success the cached row at selectedIndex is removed from parentManage before the refresh
	 * message, so PARENT_CMD_GET redraws from local data without asking the router again.
	 */
	private final CPEParentManage.DelParentInstListener delListener = new CPEParentManage.DelParentInstListener() {
		@Override
		public void onDelParentInst(boolean result) {
			if (result) {
				parentManage.delParentData(selectedIndex);
				handler11.sendMessage(handler11.obtainMessage(PARENT_CMD_GET));
			} else {
				handler11.sendMessage(handler11.obtainMessage(PARENT_CMD_DEL));
			}
		}

	};

	public class ParentHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Results that arrive after finish() are dropped so no views are touched.
			if (ParentControlActivity.this.isFinishing()) {
				return;
			}

			switch (msg.what) {
			// The comparisons ignore case: "NULL" selects per-row mode and hides the global
			// switch; otherwise "TRUE" or "true" checks the switch and any other value unchecks
			// it. The state stays GETING because the list fetch follows.
			case PARENT_CMD_GETENABLE:
				String strGetEnable = (String) msg.obj;
				if (!"NULL".equalsIgnoreCase(strGetEnable)) {
					versionFlag = false;
					switchLayout.setVisibility(View.VISIBLE);
					if ("true".equalsIgnoreCase(strGetEnable)) {
						scheduleSwitch.setChecked(true);
					} else {
						scheduleSwitch.setChecked(false);
					}
				} else {
					switchLayout.setVisibility(View.GONE);
					versionFlag = true;
				}
				parentManage.setbNewVersion(versionFlag);
				// the tip dialog stays up until the list arrives
				parentManage.getParentList(getListListener);
				// The base handler is called here and the method returns, so the shared call at
				// the end is skipped.
				super.handleMessage(msg);
				return;
			case PARENT_CMD_GET:
				// The row maps inside are shared with parentManage, so the editItem.put calls also
				// change its data.
				parentList = new ArrayList<Map<String, Object>>(
						parentManage.getParentData());
				if (parentList.isEmpty()) {
					contentLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				} else {
					contentLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				tipDialog.dismiss();
				state = ParentState.NONE;
				break;

			case PARENT_CMD_MODIFY:
				// arg1 == 0 means the edit failed: flip parentEnable back. For example, a row
				// toggled to "true" becomes "false" again and the row is redrawn.
				if (msg.arg1 == 0 && editItem != null) {
					editItem.put("parentEnable", "false".equals(editItem.get("parentEnable")) ? "true" : "false");
					adapter.notifyDataSetChanged();
					ZNotify.Notify(ParentControlActivity.this, getString(R.string.setting_fail));
				}
				tipDialog.dismiss();
				state = ParentState.NONE;
				break;

			case PARENT_CMD_SETDISABLE:
				tipDialog.dismiss();
				state = ParentState.NONE;
				break;
			case PARENT_CMD_SETENABLE:
				tipDialog.dismiss();
				state = ParentState.NONE;
				break;
			case PARENT_CMD_SETENABLE_ERR:
				// Restore the global switch to its value from before the click.
				scheduleSwitch.setChecked(!scheduleSwitch.isChecked());
				ZNotify.Notify(ParentControlActivity.this, getString(R.string.setting_fail));
				tipDialog.dismiss();
				state = ParentState.NONE;
				break;
			case PARENT_CMD_DEL:
				tipDialog.dismiss();
				state = ParentState.NONE;
				break;
			}

			super.handleMessage(msg);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// When a request is still running, the refresh is skipped on this resume.
		if (!checkIdle()) {
			return;
		}
		// GETING covers both the switch query and the list fetch that follows it.
		tipDialog.show();
		state = ParentState.GETING;
		parentManage.GetParentEnable(getEnableListener);

	}

	@Override
	public boolean isRouter() {
		return true;
	}

	public final class ViewHolder {
		public TextView parentName, parentMac, parentWeek;
		public ImageView  parentDeviceLogo,parentDelete;
		public ToggleButton parentSwitch;
		public LinearLayout parentEdit;
	}

	public class MyAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return parentList.size();
		}
		/**
		 * strOriginal is a 7-bit day mask: 0x40 gives day0, down to 0x01 for day6. 127 (all bits)
		 * returns the single every-day string. Example: 65 = 0x41 gives day0, the separator, then
		 * day6. The text must parse as an int, or parseInt throws.
		 */
		private String formatWeek(String strOriginal) {

			String week = ParentControlActivity.this.getString(R.string.parent_week_strip);
	        int weekLogo = Integer.parseInt(strOriginal);
            String str = "";
            // separator is only put between days, never in front of the first one
            String separator = "";

            if (weekLogo == 127) {
                return ParentControlActivity.this.getString(R.string.parent_week_day);
            }

            if ((weekLogo & 0x40) > 0) {
                str += separator + ParentControlActivity.this.getString(R.string.parent_week_string_day0);
                separator = week;
            }

            if ((weekLogo & 0x20) > 0) {
                str += separator + ParentControlActivity.this.getString(R.string.parent_week_string_day1);
                separator = week;
            }

            if ((weekLogo & 0x10) > 0) {
                str += separator + ParentControlActivity.this.getString(R.string.parent_week_string_day2);
                separator = week;
            }

            if ((weekLogo & 0x08) > 0) {
                str += separator + ParentControlActivity.this.getString(R.string.parent_week_string_day3);
                separator = week;
            }

            if ((weekLogo & 0x04) > 0) {
                str += separator + ParentControlActivity.this.getString(R.string.parent_week_string_day4);
                separator = week;
            }

            if ((weekLogo & 0x02) > 0) {
                str += separator + ParentControlActivity.this.getString(R.string.parent_week_string_day5);
                separator = week;
            }

            if ((weekLogo & 0x01) > 0) {
                str += separator + ParentControlActivity.this.getString(R.string.parent_week_string_day6);
            }

			return str;

		}
		/**
		 * Rows are read straight from parentList by position, so these are not used by this class.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			Map<String, Object> item = null;
			// View-holder reuse: a recycled row already holds its child views in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_parent_index,null);
				holder.parentName = (TextView) convertView.findViewById(R.id.parentName);
				holder.parentMac = (TextView) convertView.findViewById(R.id.parentMAC);
				holder.parentWeek = (TextView) convertView.findViewById(R.id.parentWeek);
				holder.parentDeviceLogo=(ImageView) convertView.findViewById(R.id.parentLogo);
				holder.parentSwitch=(ToggleButton) convertView.findViewById(R.id.parentSwitch);
				holder.parentDelete=(ImageView) convertView.findViewById(R.id.parentDelete);
				holder.parentEdit = (LinearLayout)convertView.findViewById(R.id.parentEdit);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (position < parentList.size()) {
				item = parentList.get(position);
				if ((item != null) && (!item.isEmpty())) {
					// The parentMac view shows the begin and end times joined by a hyphen, not a
					// MAC.
					holder.parentMac.setText(MapHelper.getMapValue(item,"parentBeginTime", "") + "-"
							+ MapHelper.getMapValue(item,"parentEndTime", ""));
					holder.parentDeviceLogo.setImageResource(MapHelper.getMapValue(item,"parentDeviceLogo",0));
					// Per-row mode: clear the old listener before setChecked so binding a recycled
					// row does not fire it and send an edit.
					if (versionFlag) {
						holder.parentName.setText(MapHelper.getMapValue(item,"parentName", ""));
						holder.parentSwitch.setVisibility(View.VISIBLE);
						holder.parentSwitch.setOnCheckedChangeListener(null);
						holder.parentSwitch.setChecked(!("false".equals(MapHelper.getMapValue(item,"parentEnable", "false"))));
					} else {
						// Global-switch mode has no per-row switch; the "all" entry gets a
						// localized label and other rows show their MAC.
						holder.parentSwitch.setVisibility(View.GONE);
						String strName = MapHelper.getMapValue(item,"parentName", "");
						if ("all".equals(strName)) {
							holder.parentName.setText(ParentControlActivity.this.getString(R.string.parent_title_all_name));
						} else {
							holder.parentName.setText(MapHelper.getMapValue(item,"parentMac", ""));
						}
					}
					holder.parentWeek.setText(formatWeek(MapHelper.getMapValue(item,"parentWeek", "")));
				}
			}
			// Listeners are rebuilt on each bind. The row position travels in the view tag and is
			// read at click time, so a recycled view acts on its current row.
			holder.parentEdit.setOnLongClickListener(new LinearLayout.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					if (!checkIdle()) {
						return false;
					}

					selectedIndex = (Integer)v.getTag();
					showDeleteDialog(v);

					return true;
				}
			});
			holder.parentEdit.setTag(position);
			holder.parentEdit.setOnClickListener(new LinearLayout.OnClickListener() {

				@Override
				public void onClick(final View v) {

					if (!checkIdle()) {
						return;
					}

					Intent intent = new Intent();
					intent.setClass(ParentControlActivity.this, ParentEditActivity.class);
					Bundle bundle = new Bundle();
					intent.putExtra("version", versionFlag);
					// The row is looked up by the tag position, and its fields are passed as
					// strings in the "bundle" extra.
					Map<String, Object> item = parentList.get((Integer)v.getTag());
					bundle.putString("name", (String) item.get("parentName"));
					bundle.putString("mac", (String) item.get("parentMac"));
					bundle.putString("beginTime", (String) item.get("parentBeginTime"));
					bundle.putString("endTime", (String) item.get("parentEndTime"));
					bundle.putString("week", (String) item.get("parentWeek"));
					bundle.putString("Inst", (String) item.get("instName"));

					intent.putExtra("bundle", bundle);
					ParentControlActivity.this.startActivity(intent);
				}
			});

			holder.parentSwitch.setTag(position);
			// Attached after setChecked, so it fires only when the user changes the switch.
			holder.parentSwitch.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (!checkIdle()) {
						return;
					}

					tipDialog.show();
					state = ParentState.SETTING;
					Map<String, Map<String, String>> mapArray = new HashMap<String, Map<String, String>>();
					Map<String, String> map = new HashMap<String, String>();
					Map<String, Object> item = parentList
							.get((Integer)buttonView.getTag());
					// The cached row map is updated before the request is sent. If the edit
					// fails, PARENT_CMD_MODIFY puts the previous value back.
					editItem = item;
					item.put("parentEnable", isChecked ? "true" : "false");
					map.put("Enable", isChecked ? "true" : "false");
					// The edit request maps instName to the fields to change; only Enable is sent.
					mapArray.put((String) item.get("instName"), map);
					parentManage.EditParentInst(mapArray, addEditListener);
				}
			});
			return convertView;
		}

	}

}
