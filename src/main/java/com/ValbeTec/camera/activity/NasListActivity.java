/*
 * Lets the user pick a network storage device and one of its shared directories, then applies or
 * clears that choice as a camera's storage setting. It does this by posting form requests to the
 * host in localIp and confirming the outcome through the camera list API. Each request's handler
 * parses an XML reply with a pull parser and updates shared fields: devList fills the device list,
 * the tapped device's mount directories fill the second list, and selectedDevIndex and
 * selectedPathIndex record the picks. Leaving through back or home opens a dialog that mounts the
 * chosen directory (settingMode 1) or, when started with FromSetType, cancels the setting
 * (settingMode 0). Those paths mostly end in queryCameraList, whose onSuccess polls until the
 * camera reports the expected state and then finishes with a "naspath" result.
 */
package com.ValbeTec.camera.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Xml;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ValbeTec.camera.utils.ExceptionHandler;
import com.ValbeTec.camera.utils.ToastUtil;
import com.ValbeTec.camera.utils.volley.HomecareRequest;
import com.ValbeTec.camera.utils.volley.ResponseHandler;
import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.entity.NasDev;
import com.welvitor.homecare.utils.Log.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import lib.zte.homecare.entity.DevData.Camera.Camera;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements ResponseListener so that list-camera replies from queryCameraList arrive in onSuccess
 * and onError below.
 */
public class NasListActivity extends HomecareActivity implements ResponseHandler.ResponseListener {

	public static final String TAG = NasListActivity.class.getSimpleName();

	public Toolbar toolbar;
	public TextView tipView; // 提示语
	public LinearLayout retryLayout; // 数据异常
	public Button retryButton;
	public ListView nasListView;
	public ListView contentsListView;
	public NasListAdapter nasAdapter;
	public ContentsAdapter contentsAdapter;
	public TextView chosenPathView;

	public ProgressDialog progressDialog;
	public ImageView backIcon;

	/**
	 * Devices from the last disk search. The list is emptied at the start of each parse and shared
	 * by reference with nasAdapter, so notifyDataSetChanged after a parse redraws the rows.
	 */
	public final List<NasDev> devList = new ArrayList<NasDev>();
	/**
	 * Holds the NasDev being filled while the disk-search reply is parsed; it is added to devList
	 * at each closing Instance tag. The tapped device is tracked by selectedDevIndex instead.
	 */
	public NasDev selectedDev;
	/**
	 * Host taken from the "localip" extra; every form request in this class is posted to a page on
	 * it.
	 */
	public String localIp = "";
	/**
	 * Only tested for null. When present, leaving without a path clears the current setting
	 * through cancelSetting instead of just returning result 2.
	 */
	public String fromSetType;

	/**
	 * Index into devList of the tapped device, -1 until a row is tapped. The connect, mount and
	 * directory-click code all index devList with it.
	 */
	public int selectedDevIndex = -1;
	/** 选中的挂载目录下标，-1 表示未选择 */
	public int selectedPathIndex = -1;
	/**
	 * Backing list for contentsAdapter. After a successful connect it becomes the tapped device's
	 * mount directory list, so selectedPathIndex indexes both.
	 */
	public List<String> mntDirList = new ArrayList<String>();
	/**
	 * The "path" extra. If the picked label equals it, confirming skips the mount request and
	 * returns the path directly.
	 */
	public String chosenPath;
	/**
	 * Outcome of the mount request. It is set true on any reply and false if the reply has an
	 * ErrCode tag or the request fails; mountHandler.onFinish branches on it.
	 */
	public Boolean searchSucceeded = false;

	public int settingMode; // 0：取消设置；1：设置挂载路径
	/**
	 * The "cid" extra, matched against each camera's oid in the list-camera reply.
	 */
	public String cameraId;

	public NasListActivity() {
        super(R.string.null_tilte, NasListActivity.class, 5);
    }

	/**
	 * The reply comes back to this activity's onSuccess or onError tagged with the same API path,
	 * which onSuccess checks before parsing. This is called after a mount or cancel, and again by
	 * pollRunnable while waiting.
	 */
	public void queryCameraList() {
        ResponseHandler handler = new ResponseHandler("/api/list-camera", this, this);
        HomecareRequest.listCamera(handler);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nas_list);

		TextView toolbarTitle = (TextView) findViewById(R.id.myTitle);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        toolbarTitle.setText(R.string.nas_type_nas);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		tipView = (TextView) findViewById(R.id.tip);
		tipView.setText(R.string.nas_chose_device);

		backIcon = (ImageView) findViewById(R.id.back);
		// The back arrow and path label belong to the directory step; the device step hides them.
		backIcon.setVisibility(View.GONE);

		chosenPathView = (TextView) findViewById(R.id.chosed_path);
		// Tapping the path label reloads the device list, which is how the user returns from the
		// directory step. The reload also drops the directory choice in onFinish.
		chosenPathView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDiskSearchInfo();
			}
		});

		retryLayout = (LinearLayout) findViewById(R.id.tip_retry);
		retryButton = (Button) findViewById(R.id.button_retry);
		retryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The disk-search handler shows this layout again if the new request fails.
				retryLayout.setVisibility(View.GONE);
				loadDiskSearchInfo();
			}
		});
		nasListView = (ListView) findViewById(R.id.naslist);
		nasAdapter = new NasListAdapter(NasListActivity.this, R.layout.nas_list, devList);
		nasListView.setAdapter(nasAdapter);
		contentsListView = (ListView) findViewById(R.id.contentslist);

		// These extras must be read before loadDiskSearchInfo, since localIp is the host it posts
		// to.
		localIp = getIntent().getStringExtra("localip");
		fromSetType = getIntent().getStringExtra("FromSetType");
		cameraId = getIntent().getStringExtra("cid");
		chosenPath = getIntent().getStringExtra("path");

		loadDiskSearchInfo();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the activity never closes directly; the exit dialog decides the
		// result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Home opens the same dialog, but the item is still passed on to super.
		if (menuItem.getItemId() == android.R.id.home) {
			showExitDialog();
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
    public void onResume() {
        super.onResume();
    }

	/**
	 * Builds one of two dialogs depending on selectedPathIndex. With no directory picked, it only
	 * asks whether to leave. With one picked, it asks the user to confirm the path shown in
	 * chosenPathView and then applies it.
	 */
	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		if (selectedPathIndex == -1) {
			builder.setMessage(R.string.nas_is_exit);
			builder.setTitle(R.string.nas_tip);
			builder.setPositiveButton(R.string.nas_confirm, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// With FromSetType, the existing setting is cleared and the activity finishes
					// once the camera list confirms it. Otherwise it returns result 2 with an
					// empty naspath.
					if (fromSetType != null) {
						cancelSetting();
					} else {
						Intent intent = new Intent();
						intent.putExtra("naspath", "");
						setResult(2, intent);
						finish();
					}
				}
			});
			builder.setNegativeButton(com.alipay.sdk.app.R.string.cancel, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} else {
			builder.setMessage(getString(R.string.nas_confirm_path) + chosenPathView.getText());
			builder.setTitle(R.string.nas_tip);
			builder.setPositiveButton(R.string.nas_confirm, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The path is unchanged from the one passed in, so there is nothing to mount.
					// The activity returns result 1 with the label prefixed by two slashes; for
					// example, x/share gives //x/share.
					if (chosenPath.equals(chosenPathView.getText())) {
						progressDialog.cancel();
						Intent intent = new Intent();
						intent.putExtra("naspath", "//" + chosenPathView.getText());
						setResult(1, intent);
						finish();
						dialog.dismiss();
						return;
					}
					dialog.dismiss();

					// Mounts the picked directory. mountHandler.onFinish then either queries the
					// camera list or finishes with result 2.
					progressDialog = ProgressDialog.show(NasListActivity.this, "", getString(R.string.nas_load_info));
					AsyncHttpClient client = new AsyncHttpClient();
					String url = "http://" + localIp + "/getpage.lua?pid=1005&nextpage=Internet_TFSD_LocCfg_lua.lua";
					RequestParams params = new RequestParams();
					params.put("IF_ACTION", "MountShareDir");
					params.put("isIP", devList.get(selectedDevIndex).getIP());
					// selectedPathIndex matches this list, because mntDirList was taken from the
					// same device.
					params.put("iMntDirName", devList.get(selectedDevIndex).getMntDirList().get(selectedPathIndex));
					params.put("iProtocol", devList.get(selectedDevIndex).getProtocol());
					params.put("iManFlagID", "0");
					params.put("diskUsername", devList.get(selectedDevIndex).getdiskUsername());
					params.put("diskPassword", devList.get(selectedDevIndex).getdiskPassword());
					client.post(url, params, mountHandler);
				}
			});
			// With a path picked, cancel does more than close the dialog: it leaves the same way
			// as confirming exit with no path.
			builder.setNegativeButton(com.alipay.sdk.app.R.string.cancel, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (fromSetType != null) {
						cancelSetting();
					} else {
						Intent intent = new Intent();
						intent.putExtra("naspath", "");
						setResult(2, intent);
						finish();
					}
				}
			});
		}
		AlertDialog ad = builder.create();
		ad.show();
	}

	/**
	 * Posts the GetDiskSearchInfo action with a 30-second timeout. diskSearchHandler parses the
	 * reply into devList and returns the screen to the device step.
	 */
	private void loadDiskSearchInfo() {
		progressDialog = ProgressDialog.show(this, "", getString(R.string.nas_load_info));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30000);
		String url = "http://" + localIp + "/getpage.lua?pid=1005&nextpage=Internet_TFSD_LocCfg_lua.lua";
		RequestParams params = new RequestParams();
		params.put("IF_ACTION", "GetDiskSearchInfo");
		client.post(url, params, diskSearchHandler);
	}

	/**
	 * Parses a reply made of Instance elements, each holding ParaName and ParaValue pairs. The
	 * text of each ParaName is remembered so that the following ParaValue can be stored in the
	 * matching NasDev field; unknown names are ignored.
	 */
	public final AsyncHttpResponseHandler diskSearchHandler = new AsyncHttpResponseHandler() {
		private String tagName;
		private String paramName;

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			LogUtils.logd(TAG, "get list result:" + result);
			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(new ByteArrayInputStream(result.getBytes()), "utf-8");
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						// The parser's first event is START_DOCUMENT, so devList is emptied before
						// any device from this reply is added.
						devList.clear();
						break;
					case XmlPullParser.START_TAG:
						tagName = parser.getName();
						if ("Instance".equals(tagName)) {
							selectedDev = new NasDev();
						} else if ("IF_ERRORSTR".equals(tagName)) {
							// Any error string other than SUCC stops parsing. The retry layout
							// appears and the method returns before the view reset below, leaving
							// devList with whatever was parsed so far.
							String errStr = parser.nextText();
							if (!"SUCC".equals(errStr)) {
								retryLayout.setVisibility(View.VISIBLE);
								nasAdapter.notifyDataSetChanged();
								return;
							}
						} else if ("ErrCode".equals(tagName)) {
							// An ErrCode tag shows the retry layout, but parsing goes on.
							retryLayout.setVisibility(View.VISIBLE);
						} else if ("ParaName".equals(tagName)) {
							paramName = parser.nextText();
						} else if ("ParaValue".equals(tagName)) {
							// For example, a ParaName of isIP followed by a ParaValue sets that
							// text as the device IP. A ParaValue after an unknown name is skipped.
							if ("isIP".equals(paramName)) {
								selectedDev.setIP(parser.nextText());
							} else if ("isProtocol".equals(paramName)) {
								selectedDev.setProtocol(parser.nextText());
							} else if ("isMac".equals(paramName)) {
								selectedDev.setMAC(parser.nextText());
							} else if ("isHostName".equals(paramName)) {
								selectedDev.setHostName(parser.nextText());
							} else if ("isAnnoymous".equals(paramName)) {
								selectedDev.setAnnoymous(parser.nextText());
							} else if ("isConn".equals(paramName)) {
								selectedDev.setisConn(parser.nextText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if ("Instance".equals(parser.getName())) {
							// Devices are added only at the closing Instance tag, after all their
							// pairs are read.
							devList.add(selectedDev);
						}
						break;
					}
				}
			} catch (XmlPullParserException e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				ExceptionHandler.handleError(NasListActivity.this, e);
			} catch (IOException e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				ExceptionHandler.handleError(NasListActivity.this, e);
			}
			// The screen is reset to the device step even after a parse error.
			tipView.setText(R.string.nas_chose_device);
			chosenPathView.setVisibility(View.GONE);
			backIcon.setVisibility(View.GONE);
			nasListView.setVisibility(View.VISIBLE);
			contentsListView.setVisibility(View.GONE);
			nasAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			if (LogSwitch.isLogOn) {
				error.printStackTrace();
			}
			// A failed request shows the retry layout, and devList keeps its previous contents.
			retryLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			progressDialog.cancel();
			// onFinish runs after both success and failure, so the dialog closes and any directory
			// choice is dropped each time the list reloads.
			selectedPathIndex = -1;
		}
	};

	/**
	 * Shows one row per NasDev, labelled by protocol, IP and optional host name, and starts the
	 * connect step when a row is tapped.
	 */
	public class NasListAdapter extends ArrayAdapter<NasDev> {

		private final int layoutResId;

		public NasListAdapter(Context context, int textViewResourceId, List<NasDev> dev) {
			super(context, textViewResourceId, dev);
			layoutResId = textViewResourceId;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final NasDev dev = getItem(position);
			// A fresh row is inflated on every call, so the listener and marker below belong to
			// this row only.
			View rowView = getLayoutInflater().inflate(layoutResId, null);

			TextView nameView = (TextView) rowView.findViewById(R.id.name);
			final ImageView chosenIndex = (ImageView) rowView.findViewById(R.id.chosed);

			String hostName = "";
			// A host name is appended after a dash. For example, protocol 1, IP x and host nas
			// give NFS-x-nas, or just NFS-x with no host name. Other protocol values leave the
			// label unset.
			if (!TextUtils.isEmpty(dev.getHostName())) {
				hostName = "-" + dev.getHostName();
			}

			if ("1".equals(dev.getProtocol())) {
				nameView.setText("NFS-" + dev.getIP() + hostName);
			} else if ("2".equals(dev.getProtocol())) {
				nameView.setText("SMB-" + dev.getIP() + hostName);
			}

			rowView.findViewById(R.id.item).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View itemView) {
					// Protocol 2 rows first ask for credentials; all other rows connect at once.
					if ("2".equals(dev.getProtocol())) {
						View view = getLayoutInflater().inflate(R.layout.dialog_nas_login, null);
						final TextView username = (TextView) view.findViewById(R.id.user);
						final TextView password = (TextView) view.findViewById(R.id.password);
						final CheckBox nologin = (CheckBox) view.findViewById(R.id.nologin);
						nologin.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View checkBoxView) {
								if (nologin.isChecked()) {
									username.setEnabled(false);
									password.setEnabled(false);
								} else {
									username.setEnabled(true);
									password.setEnabled(true);
								}
							}
						});
						// The no-login box is hidden when the device's anonymous flag is 0, so the
						// user can only enter credentials.
						if ("0".equals(dev.getAnnoymous())) {
							view.findViewById(R.id.nologin).setVisibility(View.INVISIBLE);
						} else {
							view.findViewById(R.id.nologin).setVisibility(View.VISIBLE);
						}
						new AlertDialog.Builder(new ContextThemeWrapper(NasListActivity.this,
								R.style.AlertDialogCustom)).setTitle(R.string.nas_login).setView(view)
								.setPositiveButton(getString(R.string.nas_confirm), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The choice is written into the shared NasDev. connectNas
										// and the later mount request read the username, password
										// and anonymous flag from it.
										if (nologin.isChecked()) {
											dev.setdiskUsername("");
											dev.setdiskPassword("");
											dev.setAnnoymous("1");
										} else {
											dev.setdiskUsername(username.getText().toString());
											dev.setdiskPassword(password.getText().toString());
											dev.setAnnoymous("0");
										}
										dialog.dismiss();
										// selectedDevIndex is set just after the request is
										// posted. connectHandler reads it when the reply arrives,
										// after this listener has returned.
										connectNas(devList.get(position));
										selectedDevIndex = position;
										chosenIndex.setVisibility(View.VISIBLE);
									}
								}).setNegativeButton(com.alipay.sdk.app.R.string.cancel, null).show();
					} else {
						connectNas(devList.get(position));
						selectedDevIndex = position;
						chosenIndex.setVisibility(View.VISIBLE);
					}
				}
			});
			return rowView;
		}
	}

	/**
	 * Posts DiskConnect for the device. Credentials are sent only for protocol 2 with anonymous
	 * flag 0, meaning the user chose to log in.
	 */
	private void connectNas(NasDev dev) {
		progressDialog = ProgressDialog.show(this, "", getString(R.string.nas_load_info));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + localIp + "/getpage.lua?pid=1005&nextpage=Internet_TFSD_LocCfg_lua.lua";
		RequestParams params = new RequestParams();
		if ("2".equals(dev.getProtocol()) && "0".equals(dev.getAnnoymous())) {
			params.put("diskUsername", dev.getdiskUsername());
			params.put("diskPassword", dev.getdiskPassword());
		}
		params.put("IF_ACTION", "DiskConnect");
		params.put("isIP", dev.getIP());
		params.put("isProtocol", dev.getProtocol());
		params.put("isConn", dev.getisConn());
		params.put("isAnnoymous", dev.getAnnoymous());
		client.post(url, params, connectHandler);
	}

	/**
	 * Reads the tapped device's mount directories from the reply, then switches to the directory
	 * step unless an ErrCode tag was found.
	 */
	public final AsyncHttpResponseHandler connectHandler = new AsyncHttpResponseHandler() {
		private String tagName;
		private String paramName;

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			LogUtils.logd(TAG, "get list result:" + result);
			Boolean success = true;
			NasDev dev = devList.get(selectedDevIndex);
			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(new ByteArrayInputStream(result.getBytes()), "utf-8");
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						dev.iMntDirName.clear();
						break;
					case XmlPullParser.START_TAG:
						tagName = parser.getName();
						if ("Instance".equals(tagName)) {
							// In this for loop, continue still runs parser.next(), so it only
							// skips the Instance tag.
							continue;
						}
						if ("ErrCode".equals(tagName)) {
							success = false;
							// An ErrCode tag keeps the device step and shows a retry toast;
							// parsing continues.
							ToastUtil.makeText(R.string.nas_retry, Toast.LENGTH_SHORT).show();
						} else if ("ParaName".equals(tagName)) {
							paramName = parser.nextText();
						} else if ("ParaValue".equals(tagName)) {
							if ("iMntDirName".equals(paramName)) {
								// Each iMntDirName value is handed to the device, and the list
								// built this way is read back through getMntDirList below.
								dev.setMntDirName(parser.nextText());
							}
						}
						break;
					}
				}
			} catch (XmlPullParserException e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				ExceptionHandler.handleError(NasListActivity.this, e);
			} catch (IOException e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				ExceptionHandler.handleError(NasListActivity.this, e);
			}
			if (success) {
				tipView.setText(R.string.nas_chose_include);
				backIcon.setVisibility(View.VISIBLE);
				chosenPathView.setVisibility(View.VISIBLE);
				// The label starts as the device IP alone; tapping a directory appends /directory
				// to it.
				chosenPathView.setText(devList.get(selectedDevIndex).getIP());
				mntDirList = dev.getMntDirList();
				nasListView.setVisibility(View.GONE);
				contentsListView.setVisibility(View.VISIBLE);
				// A new adapter is built over the device's list so that positions match
				// selectedPathIndex.
				contentsAdapter = new ContentsAdapter(NasListActivity.this, R.layout.nas_list, mntDirList);
				contentsListView.setAdapter(contentsAdapter);
				contentsAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			if (LogSwitch.isLogOn) {
				error.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			progressDialog.cancel();
		}
	};

	/**
	 * Checks the MountShareDir reply only for an ErrCode tag; onFinish acts on the outcome once
	 * the request is over.
	 */
	public final AsyncHttpResponseHandler mountHandler = new AsyncHttpResponseHandler() {
		private String tagName;

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			// Any reply counts as success until an ErrCode tag is found.
			searchSucceeded = true;
			LogUtils.logd(TAG, "get list result:" + result);
			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(new ByteArrayInputStream(result.getBytes()), "utf-8");
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						devList.get(selectedDevIndex).iMntDirName.clear();
						break;
					case XmlPullParser.START_TAG:
						tagName = parser.getName();
						if ("Instance".equals(tagName)) {
							continue;
						}
						if ("ErrCode".equals(tagName)) {
							searchSucceeded = false;
						}
						break;
					}
				}
			} catch (XmlPullParserException e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				ExceptionHandler.handleError(NasListActivity.this, e);
			} catch (IOException e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				ExceptionHandler.handleError(NasListActivity.this, e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			searchSucceeded = false;
			if (LogSwitch.isLogOn) {
				error.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// settingMode 1 tells the camera-list callbacks to look for the mounted path.
			settingMode = 1;
			if (searchSucceeded) {
				// The progress dialog stays up while the camera list is polled; onSuccess or
				// onError closes it.
				queryCameraList();
			} else {
				progressDialog.cancel();
				// On failure, the activity returns result 2 with an empty path.
				ToastUtil.makeText(R.string.nas_setpath_fail, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("naspath", "");
				setResult(2, intent);
				finish();
			}
		}
	};

	/**
	 * Shows the tapped device's mount directories and marks the one at selectedPathIndex.
	 */
	public class ContentsAdapter extends ArrayAdapter<String> {

		private final int layoutResId;

		public ContentsAdapter(Context context, int textViewResourceId, List<String> contents) {
			super(context, textViewResourceId, contents);
			layoutResId = textViewResourceId;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final String contents = getItem(position);
			View rowView = getLayoutInflater().inflate(layoutResId, null);

			final ImageView chosenIndex = (ImageView) rowView.findViewById(R.id.chosed);
			TextView nameView = (TextView) rowView.findViewById(R.id.name);
			nameView.setText(contents);

			// Each notify redraws the marker from selectedPathIndex, so only one row shows it.
			if (selectedPathIndex == position) {
				chosenIndex.setVisibility(View.VISIBLE);
			} else {
				chosenIndex.setVisibility(View.INVISIBLE);
			}

			rowView.findViewById(R.id.item).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View itemView) {
					// For example, device IP x and directory share give the label x/share. The
					// exit dialog shows this text, and the result prepends //.
					chosenPathView.setText(devList.get(selectedDevIndex).getIP() + "/" + contents);
					selectedPathIndex = position;
					contentsAdapter.notifyDataSetChanged();
				}
			});
			return rowView;
		}
	}

	/**
	 * Clears the camera's storage setting by posting Apply with StorageType 0 to another page on
	 * the same host. settingMode 0 makes onSuccess wait until the camera reports storage type 0.
	 */
	private void cancelSetting() {
		settingMode = 0;
		progressDialog = ProgressDialog.show(this, "", getString(R.string.nas_cancel_setting));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + localIp + "/getpage.lua?pid=1005&nextpage=Internet_TFSD_Loc_lua.lua";
		RequestParams params = new RequestParams();
		params.put("IF_ACTION", "Apply");
		params.put("_InstID", "IGD");
		params.put("StorageType", 0);
		params.put("Btn_cancel", "");
		params.put("Btn_apply", "");
		client.post(url, params, cancelHandler);
	}

	/**
	 * Only reports an ErrCode tag with a toast. Whatever the outcome, onFinish goes on to query
	 * the camera list.
	 */
	public final AsyncHttpResponseHandler cancelHandler = new AsyncHttpResponseHandler() {
		private String tagName;

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			LogUtils.logd(TAG, "get list result:" + result);
			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(new ByteArrayInputStream(result.getBytes()), "utf-8");
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					switch (event) {
					case XmlPullParser.START_TAG:
						tagName = parser.getName();
						if ("ErrCode".equals(tagName)) {
							ToastUtil.makeText(R.string.nas_recover_fail, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				}
			} catch (XmlPullParserException e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				ExceptionHandler.handleError(NasListActivity.this, e);
			} catch (IOException e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				ExceptionHandler.handleError(NasListActivity.this, e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			if (LogSwitch.isLogOn) {
				error.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();

			queryCameraList();
		}
	};

	/**
	 * Created with the activity on the main thread, so pollRunnable runs there.
	 */
	public final Handler handler = new Handler();
	/**
	 * Reruns queryCameraList after the delay that onSuccess sets.
	 */
	public final Runnable pollRunnable = new Runnable() {

		@Override
		public void run() {
			queryCameraList();
		}
	};
	/**
	 * Counts the polls made in the current wait; it is reset to 0 only when the limit is reached.
	 */
	public int retryCount;

	@Override
    public void onError(String message) {
        progressDialog.cancel();
        Intent intent = new Intent();
        if (settingMode == 1) {
            intent.putExtra("naspath", "//" + chosenPathView.getText());
            setResult(1, intent);
        } else {
            intent.putExtra("naspath", "");
            setResult(0, intent);
        }
        finish();
	
    }

    @Override
    public void onSuccess(String api, JSONObject result) {
        if ("/api/list-camera".equals(api)) {
        	try {
        		JSONArray array = result.getJSONArray("result");
        		Gson gson = new Gson();
        		Type listType = new TypeToken<List<Camera>>() {}.getType();
                cameras.clear();
        		cameras.addAll((List<Camera>) gson.fromJson(array.toString(), listType));

        		Camera camera = null;

        		for (int i = 0; i < cameras.size(); ++i) {
					if (cameras.get(i).getOid().equals(cameraId)) {
						camera = cameras.get(i);
						break;
					}
				}

        		// If the camera is not in the list, nothing else happens: there is no poll, and
        		// the dialog stays open.
        		if (camera == null) {
        			return;
        		}

        		if (settingMode == 0) {
        			// Cancelling is complete once the storage type reads 0.
        			if ("0".equals(camera.getStorageSetting().getType())) {
        				// 重置成功
        				progressDialog.cancel();
        				Intent intent = new Intent();
        				intent.putExtra("naspath", "");
        				setResult(0, intent);
        				finish();
        			} else {
        				if (retryCount < 3) {
        					handler.postDelayed(pollRunnable, 2000);
        					retryCount++;
        				} else {
        					retryCount = 0;
        					// 重置失败
        					progressDialog.cancel();
        					Intent intent = new Intent();
        					intent.putExtra("naspath", "");
        					setResult(0, intent);
        					finish();
        				}
        			}
        		} else if (settingMode == 1) {
        			// Mounting is complete once the camera's path equals // plus the label, for
        			// example //x/share.
        			if (camera.getStorageSetting().getPath().equals("//" + chosenPathView.getText())) {
        				// 设置成功
        				progressDialog.cancel();
                        Intent intent = new Intent();
                        intent.putExtra("naspath", "//" + chosenPathView.getText());
                        setResult(1, intent);
                        finish();
        			} else {
        				if (retryCount < 3) {
        					handler.postDelayed(pollRunnable, 2000);
        					retryCount++;
        				} else {
        					retryCount = 0;
        					// 设置失败
        					progressDialog.cancel();
                            Intent intent = new Intent();
                            // When the polls run out, the same result 1 and path are returned as
                            // on success.
                            intent.putExtra("naspath", "//" + chosenPathView.getText());
                            setResult(1, intent);
                            finish();
        				}
        			}
        		}
        	} catch (Exception e) {
        		if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				ExceptionHandler.handleError(NasListActivity.this, e);
        	}
        }
    }

    /**
     * Reused for each camera-list reply and cleared before the new entries are added.
     */
    public final List<Camera> cameras = new ArrayList<>();
}
