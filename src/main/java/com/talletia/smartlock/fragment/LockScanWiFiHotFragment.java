/*
 * Lists the Wi-Fi networks a wireless lock host can see and lets the user pick one to pass on to
 * LockWirelessHostConnectWiFiFragment. startScan sends a JSON-RPC scanssid request to the phone's
 * DHCP gateway on port 8001 and arms an 8-second timeout. The handler takes the type-5 reply and,
 * on code 0, starts a DeviceJoinTask whose type-6 result fills wifiArray for WifiHotAdapter. The
 * handler, adapter, connect button and password dialog share wifiArray and selectedIndex, and
 * BindLockActivity.udpWait is set while the join task runs and cleared on timeout, result or view
 * teardown. Open networks move on with just the SSID; others first ask for a password in
 * shwoDialog.
 */
package com.talletia.smartlock.fragment;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.talletia.smartlock.DeviceJoinTask;
import com.talletia.smartlock.MessageData;
import com.talletia.smartlock.WirelessHostOperate;
import com.talletia.smartlock.activity.BindLockActivity;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.EventReporter.LockEventReporter;
import com.welvitor.homecare.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockScanWiFiHotFragment extends Fragment{
	public ListView wifiList;
	public Button connectButton;
	/**
	 * Scan results as JSON objects with ssid and encrypt keys; a type-6 result replaces the whole
	 * array and a refresh empties it, so an index into it is only good until the next scan.
	 */
	public JSONArray wifiArray = new JSONArray();
	public WifiHotAdapter adapter;
	/**
	 * Row chosen in the list, or -1 for none; a refresh resets it to -1 so an old index can't
	 * point into a new list.
	 */
	public int selectedIndex = -1;
	public LinearLayout scanErrorTip;
	/**
	 * Created in onCreate before startScan runs, because the handler's timeout, failure and result
	 * paths all dismiss it.
	 */
	public TipDialog loadingDialog;
	
	/**
	 * Message codes match the MessageData types used in this fragment: 0 is the scan timeout, 5
	 * the scanssid reply and 6 the join task result.
	 */
	public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
	            // Timeout posted by startScan: nothing arrived within 8 seconds, so the spinner is
	            // hidden and the UDP wait flag is dropped.
	            case 0:
	                loadingDialog.dismiss();
	                BindLockActivity.udpWait = false;
			        break;
	            case 5:
	                // A reply arrived, so the pending timeout must not fire and hide the spinner
	                // while the join task is still running.
	                handler.removeMessages(0);
	                try {
	                	JSONObject result = new JSONObject((String)msg.obj);
	                	// A reply without a result object throws here, and the catch treats that
	                	// like a failed reply.
	                	if(result.optJSONObject("result").optInt("code")==0) {
	                		MessageData messageData = new MessageData();
	            			// Ten tries for the type-6 request, whose result is handled by this
	            			// same handler under case 6.
	            			messageData.setTryTimes(10);
                            messageData.setType(6);
                            messageData.setHandler(handler);
		                    BindLockActivity.udpWait = true;
	            			new DeviceJoinTask().execute(messageData);
	                	}
	                	else {
	                		loadingDialog.dismiss();
	                	}
	                }
	                catch(Exception e) {
	                	// Reached when obj is not a parseable JSON string, such as the literal
	                	// error; the scan error tip is shown only when that error happened while
	                	// the phone is on mobile data.
	                	loadingDialog.dismiss();
	                	if("error".equals(msg.obj) && Connectivity.isConnectedMobile(getActivity())) {
	            			scanErrorTip.setVisibility(View.VISIBLE);
		                }
	                	if(LogSwitch.isLogOn)
	                		e.printStackTrace();
	                }
			        break;
	            case 6:
	            	BindLockActivity.udpWait = false;
	            	loadingDialog.dismiss();
	                try {
		            	// Expected shape is {params:{SsidList:[...]}}; if params is absent the
		            	// exception leaves the previous list in place.
		            	JSONObject deviceList = (JSONObject) msg.obj;
		            	wifiArray = deviceList.optJSONObject("params").optJSONArray("SsidList");
		                adapter.notifyDataSetChanged();
		            }
		            catch(Exception e) {
		            	if(LogSwitch.isLogOn)
		            		e.printStackTrace();
		            }
			        break;
        	}
        }
    };

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		loadingDialog = new TipDialog(getActivity(), ""); 

		// Scanning begins as soon as the fragment is created rather than when its view appears.
		startScan();
	}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_lock_scan_wifi_hot, null);
		
		// Covers the scan already started in onCreate until the handler dismisses it on timeout,
		// failure or result.
		loadingDialog.show();
		wifiList = view.findViewById(R.id.wifi_list);
		connectButton = view.findViewById(R.id.connect_wifi);
		scanErrorTip = view.findViewById(R.id.scan_wifi_error_tip);
		
		connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedIndex == -1) {
					ToastUtil.makeText(getString(R.string.smartlock_no_choose_wifi_tip), Toast.LENGTH_SHORT);
		        }
				else {
					LockEventReporter.setLockEvent("LockAddNext");
			    	JSONObject wifiHot = wifiArray.optJSONObject(selectedIndex);
			    	
			    	// An encrypt value of 0 means an open network, so the next fragment gets only
			    	// the ssid; any other value, not just 1, goes through the password dialog.
			    	if(wifiHot.optInt("encrypt")==0) {
			    		Fragment fragment = new LockWirelessHostConnectWiFiFragment();
			    		Bundle bundle = new Bundle();
			    		bundle.putString("ssid",wifiHot.optString("ssid"));
				        fragment.setArguments(bundle);
						((BindLockActivity)getActivity()).changeFragment(fragment, "");
			    	}
			    	else {
			    		shwoDialog(wifiHot.optString("ssid"));
			    	}
			    }
			}
		});
		
		adapter = new WifiHotAdapter();
	    wifiList.setAdapter(adapter);
	    wifiList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the index is stored; the redraw moves the check mark to this row.
				selectedIndex = position;
		        adapter.notifyDataSetChanged();
			}
	    });

		return view;
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Drops the UDP wait flag and every queued message, including the 8-second timeout, so
        // none of them reaches the handler after the views are gone.
        BindLockActivity.udpWait = false;
        handler.removeCallbacksAndMessages(null);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		    case R.id.save:
		    	// Refresh clears the list and selection, hides the error tip and rescans;
		    	// startScan arms a new 8-second timeout.
		    	wifiArray = new JSONArray();
                adapter.notifyDataSetChanged();
                loadingDialog.show();
                
                scanErrorTip.setVisibility(View.INVISIBLE);
    			selectedIndex = -1;
		    	startScan();
                
		    	return true;
		    default:
		    	break;
		}
		
		return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Draws each wifiArray entry as a row with a check mark on selectedIndex and an icon chosen by
	 * its encrypt value.
	 */
	public class WifiHotAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return wifiArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; selection is tracked by index and the JSON object is
			// read from wifiArray directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    // Inflates a new row on every call and ignores convertView, so no state carries over
		    // from a recycled row.
		    View view = View.inflate(getActivity(), R.layout.item_wifi_hot_list, null);
		    try {
		    	JSONObject wifiHot = wifiArray.getJSONObject(position);
		    	
		    	ImageView wifiSelected = view.findViewById(R.id.wifi_selected);
		    	ImageView wifiEncrypt = view.findViewById(R.id.wifi_encryt_state);
		    	TextView wifiSsid = view.findViewById(R.id.wifi_ssid);
		    	
		    	if (selectedIndex == position) {
			    	wifiSelected.setVisibility(View.VISIBLE);
		    	}
		    	else {
		    		wifiSelected.setVisibility(View.INVISIBLE);
		    	}
		    	wifiSsid.setText(wifiHot.optString("ssid"));
		    	// Only encrypt 1 shows the secured icon; any other value, including a missing key
		    	// for which optInt gives 0, shows the open icon.
		    	if(wifiHot.optInt("encrypt")==1) {
		    		wifiEncrypt.setImageResource(R.drawable.lock_wifi_security);
		    	}
		    	else {
		    		wifiEncrypt.setImageResource(R.drawable.lock_wifi_open);
		    	}
		    }
		    catch(JSONException e) {
		    	if(LogSwitch.isLogOn)
		    		e.printStackTrace();
		    }
	        
	        return view;
		}
	}
	
	/**
	 * Builds a modal password dialog for the given SSID; Join with a non-empty password passes
	 * SSID and password to LockWirelessHostConnectWiFiFragment, while Cancel just closes it.
	 */
	public void shwoDialog(final String ssid) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.Dialog).create();
        alertDialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(getActivity(), R.layout.dialog_lock_wireless_host_connect_router, null);
        TextView tvSsid = view.findViewById(R.id.wifi_ssid);
        final EditText etPassword = view.findViewById(R.id.wifi_password);
        TextView tvJoin = view.findViewById(R.id.join);
        TextView tvCancel = view.findViewById(R.id.cancel);
        
        // Reset on every open so the eye toggle starts from the same state whatever the previous
        // dialog left behind.
        passwordVisible = false;
        final ImageView btnSee = view.findViewById(R.id.btn_see);
		btnSee.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View view) {
                // The flag flips after each tap: the first tap masks the text and shows view_off,
                // the next shows plain text and view_on.
                if (passwordVisible) {
                	btnSee.setImageResource(R.drawable.view_on);
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else {
                	btnSee.setImageResource(R.drawable.view_off);
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordVisible = !passwordVisible;
                etPassword.postInvalidate();
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the text.
                Editable etPswEditable = etPassword.getText();
                if (etPswEditable != null) {
                	Selection.setSelection(etPswEditable, etPswEditable.length());
                }
            }
        });
        
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	alertDialog.dismiss();
            }
        });
        
        tvJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Only an empty field is refused; a password of spaces passes this check.
            	if (TextUtils.isEmpty(etPassword.getText().toString())) {
            		ToastUtil.makeText(getString(R.string.smartlock_no_password_tip), Toast.LENGTH_SHORT);
                }
            	else {
            		alertDialog.dismiss();
            		
		    		Fragment fragment = new LockWirelessHostConnectWiFiFragment();
		    		Bundle bundle = new Bundle();
		    		bundle.putString("ssid",ssid);
		    		bundle.putString("password",etPassword.getText().toString());
			        fragment.setArguments(bundle);
					((BindLockActivity)getActivity()).changeFragment(fragment, "");
            	}
            }
        });
        
        tvSsid.setText(ssid);
        
        alertDialog.show();
        alertDialog.setContentView(view);
        // dialog takes 6/7 of the screen width with a light dim; set after show(), whose floating
        // window decor resets both to the theme's
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = getResources().getDisplayMetrics().widthPixels * 6 / 7;
        attributes.dimAmount = 0.3F;
        window.setAttributes(attributes);
        // Clearing these flags lets the password field take focus and bring up the keyboard, which
        // starts hidden and resizes the window when it opens.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
	
	private void startScan() {
		// The request goes to the gateway of whatever network the phone is currently on.
		WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        String routerIP = intToIp(wifiManager.getDhcpInfo().gateway);
		MessageData messageData = new MessageData(routerIP, 8001);
        messageData.setType(5);
        messageData.setHandler(handler);
        JSONObject jsonObject = new JSONObject();
        try {
        	// JSON-RPC 2.0 call scanssid with id 5; a JSONException here still leaves a partial
        	// object that gets sent.
        	jsonObject.put("jsonrpc", "2.0");
        	jsonObject.put("id", "5");
        	jsonObject.put("method", "scanssid");
        }
        catch(JSONException e) {
        	if(LogSwitch.isLogOn)
        		e.printStackTrace();
        }
        messageData.setMsgContent(jsonObject.toString());
        
        new WirelessHostOperate().execute(messageData);
        
        // Message 0 hides the spinner after 8 seconds unless a reply reaches case 5 first and
        // removes it.
        handler.sendEmptyMessageDelayed(0, 8000);
	}
	
	/**
	 * Eye-toggle state for shwoDialog, reset each time the dialog opens.
	 */
	public boolean passwordVisible;
	
	/**
	 * DhcpInfo keeps the first octet in the lowest byte, so bytes are read from low to high:
	 * 0x0101A8C0 gives 192.168.1.1.
	 */
	public String intToIp(int ip)  {  
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."  
                + (ip >> 24 & 0xFF);  
    }  
}
