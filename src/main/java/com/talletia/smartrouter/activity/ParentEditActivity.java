/*
 * Lets the user create or change one parental-control rule (a name or scope, a device MAC, a start
 * and end time and a set of weekdays) and sends it to the current device through CPEParentManage.
 * onCreate builds the views, reads any existing rule from the launching Intent's "bundle" extra,
 * and may request the connected-device list, whose listener posts message 0 so MessageHandler
 * fills the device lists and the MAC pop-up. The "version" extra switches between two rule
 * formats, which differ in hour and minute ranges, in showing a name field or a scope spinner, and
 * in how times are checked. Submitting validates name, MAC and time, then adds a rule when instId
 * is empty or edits it otherwise; message SUCCESS_WHAT then closes the screen. Weekdays are held
 * both as a seven-bit weekMask and as the weekChecked array that the week dialog edits.
 */
package com.talletia.smartrouter.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.talletia.smartrouter.spinner.widget.AbstractSpinerAdapter;
import com.talletia.smartrouter.spinner.widget.SpinerPopWindow;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.widget.NumericWheelAdapter;
import com.welvitor.homecare.widget.OnWheelScrollListener;
import com.welvitor.homecare.widget.WheelView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import lib.zte.router.business.CPEAccessDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.business.CPEParentManage;
import lib.zte.router.util.ZException;
import lib.zte.router.util.ZNotify;
import lib.zte.router.util.ZUtil;

/**
 * Implements the spinner adapter's item-select callback so the MAC pop-up can report which device
 * row was picked.
 */
public class ParentEditActivity extends HomecareActivity implements
		AbstractSpinerAdapter.IOnItemSelectListener {
	public Toolbar toolbar;
	public TextView titleView;

	public Button submitButton,allDayButton,weekAllDayButton;
	public TextView labelNameView;
	public TextView startTimeView, endTimeView, weekView;
	public TextView wheelTitle;
	public EditText nameEditText, macEditText;
	public Spinner scopeSpinner;
	public ArrayAdapter<String> nameSpinnerAdapter;
	public LinearLayout macLayout;
	public TableRow macRow;

	/**
	 * Sends add and edit requests for the current device; created in initViews.
	 */
	public CPEParentManage parentManage;
	public static final int SUCCESS_WHAT = 1;

	public ImageButton macImageButton;
	public TipDialog tipDialog;

	/** 已经添加的接入设备 */
	public ArrayAdapter<String> accessDeviceAdapter;
	/**
	 * Three parallel lists, rebuilt together in message 0, where index i of each refers to the
	 * same device; deviceItems backs accessDeviceAdapter, while deviceNames and deviceMacs feed
	 * the pop-up and onItemClick.
	 */
	public final ArrayList<String> deviceItems = new ArrayList<String>();
	public final ArrayList<String> deviceNames = new ArrayList<String>();
	public final ArrayList<String> deviceMacs = new ArrayList<String>();

	public SpinerPopWindow macPopWindow;

	/**
	 * Instance id of the rule being edited; empty means submit adds a new rule, and the add
	 * callback then fills it from the reply.
	 */
	public String instId = "";

	/** 时间滚轮控件 */
	public WheelView hours, mins;
	/** 用户选择的时间--小时 */
	public int selectedHour;
	/** 用户选择的时间--分钟 */
	public int selectedMinute;

	/** 用户选择的星期 */
	public int weekMask = 0x7F;

	/**
	 * Source of the connected-device list, read in message 0 after listAccessDevices reports
	 * completion.
	 */
	public CPEAccessDevice accessDevice;

    /**
     * Set from the Intent's "version" extra; false selects the older format: scope spinner instead
     * of a name, hours 8 to 24, minutes in steps of 10, and a start that must sort before the end.
     */
    public boolean isNewVersion ;

	public Handler handler32;

	/**
	 * One flag per weekday, index 0 standing for bit 0x40 of weekMask down to index 6 for bit
	 * 0x01; getWeekText writes it from the mask and the week dialog writes it back.
	 */
	public final boolean[] weekChecked = new boolean[]{false,false,false,false,false,false,false};

	/**
	 * Serves both add and edit. On success it keeps the returned id only when none was set and the
	 * reply is longer than three characters, so a later submit edits that rule instead of adding
	 * another, then posts SUCCESS_WHAT; on failure it only hides the progress dialog.
	 */
	public final CPEParentManage.AddorEditParentListener addOrEditListener = new CPEParentManage.AddorEditParentListener() {
		@Override
		public void onAddorEdit(boolean result, String rspParentInst) {
			if (result) {
				if(rspParentInst.length() > 3){
					if(instId.isEmpty()){
						instId = rspParentInst;
					}
				}
				ZNotify.Notify(getString(R.string.parent_set_succ));
				handler32.sendMessage(handler32.obtainMessage(SUCCESS_WHAT));
			}else{
				tipDialog.dismiss();
			}
		}
	};

	/**
	 * Created in initViews on the UI thread, so it runs there and view updates from the network
	 * callbacks happen on that thread; messages are dropped once the activity is finishing.
	 */
	@SuppressLint("HandlerLeak")
	public class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if(isFinishing()){
				return;
			}
			switch (msg.what)
			{
				// Message 0: the device list has arrived, so the three lists are rebuilt from
				// accessDevice's data and a fresh pop-up is made with the new names and MACs.
				case 0:
				{
					final List<Map<String, Object>> list = accessDevice.getAccessDeviceData();

					deviceItems.clear();
					deviceNames.clear();
					deviceMacs.clear();

					String item_name;
					String item_mac;
					String item;
					for (int i = 0; i < list.size(); i++)
					{
						item_name = (String) list.get(i).get("accessDeviceName");
						item_mac = (String) list.get(i).get("detailMacAddrValue");
						// Each display entry is two lines: the device label and name, then the MAC
						// label and address.
						item = getString(R.string.parent_set_dev) + item_name + "\n" + getString(R.string.parent_set_mac) + item_mac;
						deviceItems.add(item);
						deviceNames.add(item_name);
						deviceMacs.add(item_mac);
					}
					macPopWindow = new SpinerPopWindow(ParentEditActivity.this);
					accessDeviceAdapter.notifyDataSetChanged();
					macPopWindow.refreshData(deviceNames, deviceMacs, 0);
					macPopWindow.setItemListener(ParentEditActivity.this);

					tipDialog.dismiss();
				}
					break;
				// Saved: lock scope and MAC in the old format, hide the progress dialog and close
				// the screen.
				case SUCCESS_WHAT:
					applyEditState();
					tipDialog.dismiss();
					finish();
					break;
				default:
					break;
			}
		}
	}

	public ParentEditActivity() {
		super(R.string.null_tilte, ParentControlActivity.class,
				2);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_edit);
		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		titleView = (TextView) findViewById(R.id.myTitle);
		titleView.setText(getString(R.string.sudoku_parent_mgr));
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initViews();
		// Backed by deviceItems, so notifyDataSetChanged in message 0 shows the rebuilt list.
		accessDeviceAdapter = new ArrayAdapter<String>(this, R.layout.mydroptextview, deviceItems);
	}

	/**
	 * parentManage, handler32 and tipDialog must exist before loadIntentData and loadAccessDevices
	 * run at the end, since those show the dialog and start the request whose callback posts to
	 * handler32.
	 */
	private void initViews() {
		parentManage = new CPEParentManage(
				CPEManage.getInstance().getCurrentCPEDeivce());
		handler32 = new MessageHandler();
		tipDialog = new TipDialog(this);
		nameEditText = (EditText) findViewById(R.id.parent_edit_name);
		macEditText = (EditText) findViewById(R.id.autoCompleteText);
		startTimeView = (TextView) findViewById(R.id.startTime);
		endTimeView = (TextView) findViewById(R.id.endTime);
		weekView = (TextView) findViewById(R.id.spinnerWeek);
		submitButton = (Button) findViewById(R.id.submit);
		allDayButton = (Button) findViewById(R.id.parent_allday);
		weekAllDayButton = (Button) findViewById(R.id.parent_week_allday);
		scopeSpinner = (Spinner) findViewById(R.id.parent_spnner_edit_name);
		macRow = (TableRow) findViewById(R.id.parent_mac);
		macImageButton = (ImageButton) findViewById(R.id.parent_mac_image);
		macLayout = (LinearLayout) findViewById(R.id.parentmacly);
		labelNameView = (TextView) findViewById(R.id.parent_lable_name);

		startTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String temptime = startTimeView.getText().toString().trim();
				showTimeDialog(getString(R.string.start_time), temptime, true);
			}
		});

		endTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String temptime = endTimeView.getText().toString().trim();
				showTimeDialog(getString(R.string.end_time), temptime, false);
			}
		});

		weekView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Called for its side effect: it resets weekChecked from weekMask so the dialog
				// opens with the saved days rather than ticks left by an earlier dialog.
				getWeekText(weekMask);
				showWeekDialog(1);
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View mView) {
				try {
					// Each validation failure arrives as a ZException and goes to the inherited
					// dealZException.
					setParent();
				} catch (ZException e) {
					dealZException(e);
				}
			}
		});
		macImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pop-up is sized to the MAC row so the drop-down lines up under it.
				macPopWindow.setWidth(macLayout.getWidth());
				macPopWindow.showAsDropDown(macLayout);
			}
		});

		allDayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All-day in the new format means 00 : 00 to 23 : 59; the old format hides this
				// button.
				startTimeView.setText("00 : 00");
				endTimeView.setText("23 : 59");
			}
		});

		weekAllDayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weekMask = 0x7F;
				weekView.setText(getWeekText(weekMask));
			}
		});

		accessDevice = new CPEAccessDevice(CPEManage.getInstance()
				.getCurrentCPEDeivce());

		nameSpinnerAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.spingname));
		nameSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		scopeSpinner.setAdapter(nameSpinnerAdapter);
		scopeSpinner.setPrompt(getString(R.string.parent_guest_select));
		scopeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 means the rule covers all devices, so no MAC is needed; validateMac
				// and setParent test the same position.
				if (0 == position) {
					macRow.setVisibility(View.GONE);
				} else {
					macRow.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Intent data must load first because it sets isNewVersion and instId, which decide
		// whether the device list is fetched.
		loadIntentData();
		loadAccessDevices();
	}

	/**
	 * An existing rule arrives as strings: times in the "HH : MM" form the views show, week as a
	 * decimal mask. In the old format a name of "all" selects scope 0 and hides the MAC row; any
	 * other name selects scope 1. Without a bundle the old format starts at 08 : 00 to 24 : 00. A
	 * failure such as a non-numeric week ends loading at that point, skipping the later fields.
	 */
	private void loadIntentData() {
		try {
			Intent intent = this.getIntent();
			if (intent != null) {
				isNewVersion = intent.getBooleanExtra("version",false);
				Bundle parentBundle = intent.getBundleExtra("bundle");
				if (parentBundle != null) {
					macEditText.setText(parentBundle.getString("mac"));
					if (isNewVersion) {
						nameEditText.setText(parentBundle.getString("name"));
					} else {
						if ("all".equals(parentBundle.getString("name"))) {
							macRow.setVisibility(View.GONE);
							scopeSpinner.setSelection(0, true);
						} else {
							scopeSpinner.setSelection(1, true);
						}
					}
					startTimeView.setText(parentBundle.getString("beginTime"));
					endTimeView.setText(parentBundle.getString("endTime"));
					weekMask = Integer.parseInt(parentBundle.getString("week"));
					weekView.setText(getWeekText(weekMask));
					instId = parentBundle.getString("Inst");
					nameEditText.setSelection(nameEditText.getText().length());
					// An existing old-format rule keeps its scope and MAC fixed.
					applyEditState();
				} else if (!isNewVersion) {
					startTimeView.setText("08 : 00");
					endTimeView.setText("24 : 00");
				}
				if (!isNewVersion) {
					nameEditText.setVisibility(View.GONE);
					scopeSpinner.setVisibility(View.VISIBLE);
					allDayButton.setVisibility(View.GONE);
				}
			}
			// Runs even without an Intent, so the week text shows the default mask of all seven
			// days.
			weekView.setText(getWeekText(weekMask));
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Acts only in the old format, where a saved rule's scope and MAC cannot change; the new
	 * format leaves every field editable.
	 */
	private void applyEditState() {
		if (!isNewVersion) {
			scopeSpinner.setEnabled(false);
			macEditText.setEnabled(false);
			macImageButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The device list is fetched only where a MAC can still be chosen: always in the new format,
	 * and only for a new rule in the old one, matching applyEditState.
	 */
	private void loadAccessDevices() {
		if (isNewVersion || instId.isEmpty()) {
			tipDialog.show();
			accessDevice.listAccessDevices(getAccessDeviceListener);
		}
	}

	/**
	 * Output of parseTime, read right after each call in setParent; a malformed string leaves the
	 * previous values in place.
	 */
	public String parsedHour = "";
	public String parsedMinute = "";

	/***
	 * 解析时间字符串，分别取得hour,minute
	 * @param timestr 格式为HH:MM
	 */
	private void parseTime(String timestr) {
		// For "08 : 30" the parts "08 " and " 30" are trimmed to "08" and "30"; "24 : 00" gives
		// "24" and "00".
		String[] temp = timestr.split(":");
		if (temp.length != 2) {
			NewLog.debug("pxc", "input error! time string should be HH:MM");
			return;
		}
		parsedHour = temp[0].trim();
		parsedMinute = temp[1].trim();
	}

	/**
	 * Turns the seven-bit mask into display text and also sets weekChecked to match. 0x7F returns
	 * the every-day string; otherwise days are listed from bit 0x40 down to 0x01, joined by the
	 * strip separator. Example: 0x41 sets weekChecked[0] and [6] and returns day0, the separator,
	 * then day6.
	 */
	private  String getWeekText( int week) {
		String dayString = getString(R.string.parent_week_strip);
		if(week == 0x7F){
			for(int i=0; i<weekChecked.length;i++){
				weekChecked[i] = true;
			}
			return getString(R.string.parent_week_day);
		}else{
			String temp = "";
			// 分隔符只加在两个已选的星期之间
			String separator = "";
			if((week & 0x40)>0){
				temp+=separator+getString(R.string.parent_week_string_day0);
				separator = dayString;
				weekChecked[0] = true;
			}
			else{
				weekChecked[0] = false;
			}
			if((week & 0x20)>0){
				temp+=separator+getString(R.string.parent_week_string_day1);
				separator = dayString;
				weekChecked[1] = true;
			}else{
				weekChecked[1] = false;
			}
			if((week & 0x10)>0){
				temp+=separator+getString(R.string.parent_week_string_day2);
				separator = dayString;
				weekChecked[2] = true;
			}else{
				weekChecked[2] = false;
			}
			if((week & 0x08)>0){
				temp+=separator+getString(R.string.parent_week_string_day3);
				separator = dayString;
				weekChecked[3] = true;
			}else{
				weekChecked[3] = false;
			}
			if((week & 0x04)>0){
				temp+=separator+getString(R.string.parent_week_string_day4);
				separator = dayString;
				weekChecked[4] = true;
			}else{
				weekChecked[4] = false;
			}
			if((week & 0x02)>0){
				temp+=separator+getString(R.string.parent_week_string_day5);
				separator = dayString;
				weekChecked[5] = true;
			}else{
				weekChecked[5] = false;
			}
			if((week & 0x01)>0){
				temp+=separator+getString(R.string.parent_week_string_day6);
				weekChecked[6] = true;
			}else{
				weekChecked[6] = false;
			}
			return temp;
		}
	}

	public AlertDialog.Builder weekDialogBuilder;

	/**
	 * The builder is reused across opens, but items and listeners are set again each time, so they
	 * always read the current weekChecked.
	 */
	private void showWeekDialog(int showTimeWheel) {

		if(weekDialogBuilder == null){
			ContextThemeWrapper ctw = new ContextThemeWrapper(this,R.style.dialog);
			weekDialogBuilder = new AlertDialog.Builder(ctw);
		}
		weekDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		weekDialogBuilder.setTitle(getString(R.string.parent_title_week_select));
		// weekChecked supplies the initial ticks and each tick is copied straight back into it, so
		// a cancelled dialog leaves its ticks there until getWeekText resets them.
		weekDialogBuilder.setMultiChoiceItems(R.array.spingweek, weekChecked,new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				weekChecked[which] = isChecked;
			}
		});
		weekDialogBuilder.setPositiveButton(getString(R.string.listview_access_device_black_yes),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int option) {
				// Index i is worth 2 to the power 6 minus i; ticks at 0 and 6 give 64 + 1 = 65
				// (0x41). The double from Math.pow is narrowed back to int by the compound
				// assignment.
				int week = 0x00;
				for(int i=0;i< weekChecked.length;i++){
					if(weekChecked[i]){
						double d = Math.pow(2.0, weekChecked.length-i-1);
						week+=d;
					}
				}
				if(week == 0){
					// week == 0说明用户清空了所有的选择项，什么都不选择，无法保存，所以不要关闭弹出窗口，提示用户
					try {
						// Clearing the dialog's private mShowing flag by reflection makes the
						// framework treat it as already hidden, so the button's automatic dismiss
						// does nothing and the dialog stays open until a day is ticked.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, false);
					} catch (Exception e) {
						if (LogSwitch.isLogOn) {
							e.printStackTrace();
						}
					}
					ZNotify.Notify(getString(R.string.parent_sure_select_onece));
				}else{
					weekMask = week;
					weekView.setText(getWeekText(weekMask));
				}
			}
		}).setNegativeButton(getString(R.string.listview_access_device_black_no),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Redrawing from the saved mask also resets weekChecked; setting mShowing back to
				// true lets this dismiss go through after an earlier OK with no days had cleared
				// it.
				weekView.setText(getWeekText(weekMask));
				// 恢复mShowing，让弹出窗口可以正常关闭
				try {
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				} catch (Exception e) {
					if (LogSwitch.isLogOn) {
						e.printStackTrace();
					}
				}
			}
		}).create().show();
	}

	/** 补零，让时间显示符合人们的阅读习惯 */
	private String padTwoDigits(int iNumber) {
		// Example: 5 becomes "05", 30 stays "30"; numbers of two or more digits pass unchanged.
		String strNumber = iNumber + "";
		if (strNumber.length() == 1) {
			strNumber = "0" + strNumber;
		}
		return strNumber;
	}

	/**
	 * 弹窗选择时间
	 */
	private void showTimeDialog(String title, String temptime, final boolean isStartTimer) {
		// A fresh dialog and wheels are built on each open; OK formats selectedHour and
		// selectedMinute, which only setupTimeWheels and the wheels' scroll listeners update.
		final AlignBottomDialog dialog = new AlignBottomDialog(this,R.layout.timewheel_alertdialog);
		View contentView = dialog.getContentView();
		wheelTitle = (TextView) contentView.findViewById(R.id.wheelTitle);
		hours = (WheelView) contentView.findViewById(R.id.hours);
		mins = (WheelView) contentView.findViewById(R.id.mins);
		wheelTitle.setText(title);
		setupTimeWheels(temptime, isStartTimer);
		TextView cancel = (TextView) contentView.findViewById(com.lzy.okserver.R.id.cancel);
		TextView ok = (TextView) contentView.findViewById(R.id.ok);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshTimeText(isStartTimer);
				dialog.dismiss();
			}
		});
		dialog.show();
		 }

	/** 加载时间控件，并且传入参数使其显示合适的数据 */
	private void setupTimeWheels(String temptime, final boolean isStartTimer) {

		// The new format offers hours 0 to 23 and minutes 0 to 59; the old one offers hours 8 to
		// 24 and minutes 0 to 50 in steps of 10, so wheel index and value differ.
		if (isNewVersion) {
			NumericWheelAdapter mNumericWheelAdapter4 = new NumericWheelAdapter(
					0, 23, 1, "%02d");
			hours.setAdapter(mNumericWheelAdapter4);
		} else {
			NumericWheelAdapter mNumericWheelAdapter4 = new NumericWheelAdapter(
					8, 24, 1, "%02d");
			hours.setAdapter(mNumericWheelAdapter4);
		}
		hours.setLabel(getString(R.string.wlan_sleep_hour));
		hours.setCyclic(true);

		if (isNewVersion) {
			NumericWheelAdapter mNumericWheelAdapter5 = new NumericWheelAdapter(
					0, 59, 1, "%02d");
			mins.setAdapter(mNumericWheelAdapter5);
		} else {
			NumericWheelAdapter mNumericWheelAdapter5 = new NumericWheelAdapter(
					0, 50, 10, "%02d");
			mins.setAdapter(mNumericWheelAdapter5);
		}
		mins.setLabel(getString(R.string.wlan_sleep_min));
		mins.setCyclic(true);

		// temptime is the view's "HH : MM" text; any other form throws here when split or parsed.
		String[] dataSplit = temptime.split(":");
		selectedHour = Integer.parseInt(dataSplit[0].trim());
		selectedMinute = Integer.parseInt(dataSplit[1].trim());
		// Old-format values map to positions: hour 8 is index 0, 24 is index 16, minute 30 is
		// index 3. A minute not a multiple of 10 rounds down only in position; selectedMinute
		// keeps the exact value until the minute wheel scrolls.
		hours.setCurrentItem(isNewVersion ? selectedHour : selectedHour - 8);
		mins.setCurrentItem(isNewVersion ? selectedMinute : selectedMinute / 10);

		// In the old format 24 is allowed only as 24:00, so the minute wheel is locked when the
		// saved hour is 24.
		if (!isNewVersion) {
			if (selectedHour == 24) {
				mins.setCanScoll(false);
			}
		}

		OnWheelScrollListener mOnWheelScrollListener4 = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Converts the index back to an hour; landing on 24 in the old format forces
				// minute 0 and locks the minute wheel, any other hour unlocks it.
				selectedHour = hours.getCurrentItem() + (isNewVersion ? 0 : 8);
				if (!isNewVersion) {
					if (selectedHour == 24) {
						selectedMinute = 0;
						mins.setCurrentItem(selectedMinute);
						mins.setCanScoll(false);
					} else {
						mins.setCanScoll(true);
					}
				}
			}
		};

		OnWheelScrollListener mOnWheelScrollListener5 = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Index times step: old-format index 4 gives 40 minutes.
				selectedMinute = mins.getCurrentItem() * (isNewVersion ? 1 : 10);
			}

		};

		hours.addScrollingListener(mOnWheelScrollListener4);
		mins.addScrollingListener(mOnWheelScrollListener5);
	}

	/** 刷新时间文本框 */
	private void refreshTimeText(boolean isStartTimer) {
		// Only the field whose dialog was opened changes, using the "HH : MM" spacing that
		// parseTime and validateTime expect.
		if (isStartTimer) {
			startTimeView.setText(padTwoDigits(selectedHour) + " : " + padTwoDigits(selectedMinute));
		} else {
			endTimeView.setText(padTwoDigits(selectedHour) + " : " + padTwoDigits(selectedMinute));
		}
	}

	/***
	 * 匹配.限制MAC地址的长度等限制**
	 */
	private boolean validateMac() throws ZException{
		// Old-format scope 0 covers all devices, so no MAC is checked.
		if ((!isNewVersion) && 0 == scopeSpinner.getSelectedItemPosition()) {
			return true;
		}
		String mac = macEditText.getText().toString().trim();
		// Accepts exactly six colon-separated pairs of hex digits in either case, such as
		// 00:1a:2B:3c:4D:5e; dashes or missing colons fail.
		Pattern p = Pattern.compile("^[a-fA-F0-9]{2}(:[a-fA-F0-9]{2}){5}$");
		if (!p.matcher(mac).find()) {
			macEditText.requestFocus();
			throw new ZException(
					getString(R.string.parent_mac_err));
		}
		return true;
	}

	/** 验证姓名不为空，长度合法 */
	private boolean validateName() throws ZException{
		// The byte length is measured first but used only in the new format, which needs a
		// non-empty name of 1 to 32 bytes as ZUtil counts them.
		String name = nameEditText.getText().toString().trim();
		Integer length = ZUtil.getLengthStringToByte(name);
		if (!isNewVersion) return true;
		if (name.isEmpty()) {
			nameEditText.requestFocus();
			throw new ZException(
					getString(R.string.parent_name_not_null));
		}
		if (length.intValue() < 1 || length.intValue() > 32) {
			nameEditText.requestFocus();
			throw new ZException(getString(R.string.parent_name_length));
		}
		return true;
	}

	/**
	 * 验证时间：
	 * 新版本中，如果用户选择的开始时间等于结束时间，提示错误
	 * 旧版本中，如果用户选择的开始时间不早于结束时间，报错（结束时间可以==24点0分）
	 * */
	private boolean validateTime() throws ZException{
		String start = startTimeView.getText().toString().trim();
		String end = endTimeView.getText().toString().trim();
		if (isNewVersion) {
			if (start.equals(end)) {
				throw new ZException(
						getString(R.string.parent_timer_err));
			}
		} else {
			// Zero-padded "HH : MM" text sorts in time order, so "08 : 00" before "24 : 00" passes
			// while "10 : 00" against "09 : 30" fails.
			if (start.trim().compareTo(end.trim()) >= 0) {
				throw new ZException(getString(R.string.parent_timer_big_err));
			}
		}
		return true;
	}

	/**
	 * 执行过滤规则设置
	 * @throws ZException
	 */
	public void setParent() throws ZException {
		// 获得输入数据，判断输入是否正确
		if (!varifyAll()) {
			return;
		}
		// params wraps the fields under the instance id and is used only for an edit; an add sends
		// paramsMap alone under the "Device.PCUser" path.
		Map<String, Map<String, String>> params = new HashMap<String, Map<String, String>>();
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (isNewVersion) {
			paramsMap.put("ChildId", macEditText.getText().toString().trim());
			paramsMap.put("FilterMode", "1");
			paramsMap.put("Name", nameEditText.getText().toString().trim());
		} else {
			// Name "all" covers every device, "mac" with ChildId one device, the same values
			// loadIntentData reads back.
			if (0 == scopeSpinner.getSelectedItemPosition()) {
				paramsMap.put("Name", "all");
			} else {
				paramsMap.put("Name", "mac");
				paramsMap.put("ChildId", macEditText.getText().toString().trim());
			}
		}
		// The mask goes out in decimal, so all seven days are sent as "127".
		paramsMap.put("Week", String.valueOf(weekMask));
		// parseTime writes shared fields, so each hour and minute pair is read right after its own
		// call, before the next parse overwrites them.
		parseTime(startTimeView.getText().toString().trim());
		paramsMap.put("StartHour", parsedHour);
		paramsMap.put("StartMin", parsedMinute);
		parseTime(endTimeView.getText().toString().trim());
		paramsMap.put("EndHour", parsedHour);
		paramsMap.put("EndMin", parsedMinute);

		if(this.instId.isEmpty()){
			if (isNewVersion) {
				// Only a new rule in the new format is sent enabled.
				paramsMap.put("Enable","true");
			}
			parentManage.AddParentInst("Device.PCUser",paramsMap,addOrEditListener);
		}else{
			//更新
			params.put(this.instId, paramsMap);
			parentManage.EditParentInst(params, addOrEditListener);
		}

		// 加载进度条
		tipDialog.show();
	}

	/**
	 * Each check throws ZException on bad input rather than returning false, so the first failing
	 * field stops the submit and its message reaches dealZException through the submit button.
	 */
	public boolean varifyAll() throws ZException{
		if (!validateName()) return false;
		if (!validateMac()) return false;
		if (!validateTime()) return false;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar's up arrow closes the screen; every item is reported as handled.
		if (id == android.R.id.home) {
			finish();
		}
		return true;
	}

	@Override
	public boolean isRouter() {
		return true;
	}

	@Override
	public void onItemClick(int pos) {
		// pos indexes deviceMacs, in the order the pop-up received; the chosen MAC fills the field
		// with the cursor at its end.
		if (pos >= 0 && pos <= deviceMacs.size()) {
			String value = deviceMacs.get(pos);
			macEditText.setText(value);
			macEditText.setSelection(macEditText.getText().length());
		}
	}

	/**
	 * Called when the device-list request completes; it hides the progress dialog and posts
	 * message 0 so the list is read and views updated on the handler's thread.
	 */
	public final CPEAccessDevice.GetAccessDeviceListener getAccessDeviceListener = new CPEAccessDevice.GetAccessDeviceListener() {
		@Override
		public void onGetAccessDevice() {
			tipDialog.dismiss();
			if (handler32 != null) {
				handler32.sendMessage(handler32.obtainMessage(0));
			}
		}
	};
}
