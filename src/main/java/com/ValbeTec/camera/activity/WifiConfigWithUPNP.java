/*
 * Runs a step-by-step Wi-Fi setup flow: fragments in one container call back through the
 * navigation interface to relabel, enable, show and rewire the previous and next buttons and to
 * swap the content. To configure a device through its own access point, configLittleAP scans for a
 * network whose SSID equals the device oid and adds or updates a WPA2 profile keyed from that oid.
 * It then switches the phone onto that network, on Lollipop and later only after a Wi-Fi network
 * callback fires. A 20-second runnable on handler5 then checks the static ipCameraConfigured and
 * offers retry or cancel while it is still empty. When the access point was switched to, onDestroy
 * disables it and re-enables the earlier network.
 */
package com.ValbeTec.camera.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;

import com.welvitor.homecare.fragment.wificonfig.OnNavigateChange;
import com.welvitor.homecare.fragment.wificonfig.WifiConfigBaseFragment;
import com.welvitor.homecare.fragment.wificonfig.WifiConfigStep1;
import com.welvitor.homecare.fragment.wificonfig.WifiConfigWifiList;
import com.welvitor.homecare.utils.Connectivity;
import com.ValbeTec.camera.utils.ExceptionHandler;
import com.ValbeTec.camera.utils.LogUtils;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;
import com.ValbeTec.camera.utils.volley.HomecareRequest;
import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.entity.WifiInfo;

import de.greenrobot.event.EventBus;

import java.util.List;

import lib.zte.homecare.utils.MD5Util;

public class WifiConfigWithUPNP extends HomecareActivity implements
		OnNavigateChange
{

	public static final String logTag = LogUtils
			.makeLogTag(WifiConfigWithUPNP.class);

	public WifiConfigWithUPNP()
	{

		
		super(R.string.null_tilte, WifiConfigWithUPNP.class,5);
	}

	/**
	 * Static, so it outlives this activity instance; resetWifiState sets it back to null.
	 */
	public static WifiInfo wifiInfo;
	public Button prevButton;
	public Button nextButton;
	public ProgressBar progressBar;

	public static boolean USER_INPUT_WIFI_INFO = false;

	/**
	 * Empty means no device has been found yet; the timeout runnable tests it with
	 * TextUtils.isEmpty.
	 */
	public static String ipCameraConfigured = "";
	/**
	 * Only read in this class; together with apSwitched it decides whether onDestroy restores the
	 * phone's earlier network.
	 */
	public static Boolean configByAP = false;
	public boolean isCamera;
	public String deviceOid;
	/**
	 * Holds either the id of an existing profile or the value from addNetwork, which is -1 on
	 * failure; onDestroy skips -1.
	 */
	public static int wifiAPid;// 通过ESSID自动连接AP这里接入的AP的ID
	/**
	 * -1 means no earlier network is known, and both switchWifiToAp and onDestroy then leave it
	 * alone.
	 */
	public static int beforeAPId = -1;// 手机原来连接的WIFI的ID
	/**
	 * Caches the derived access point key, so the hash runs at most once per instance.
	 */
	public String apKey = "";
	public boolean apSwitched;
	public Runnable timeoutRunnable;
	/**
	 * Created with the activity, so the timeout runnable and its dialog run on the thread that
	 * created it.
	 */
	public final Handler handler5 = new Handler();
	public NetworkCallback networkCallback;
	/**
	 * Set once the network callback has fired and unregistered itself; onDestroy unregisters only
	 * while it is still false.
	 */
	public boolean networkReady;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_config_with_upnp);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		prevButton = (Button) findViewById(R.id.prev_button);
		nextButton = (Button) findViewById(R.id.next_button);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		Intent intent = getIntent();
		// The oid serves both as the access point SSID and as the seed of its password.
		deviceOid = intent.getStringExtra("oid");
		isCamera = Utils.isCamera(deviceOid);

		// Static fields survive earlier runs, so they are cleared before the first step is shown.
		resetWifiState();

		WifiConfigBaseFragment fragment = WifiConfigStep1.newInstance();
		// After recreation the fragment manager restores the previous fragment, and the newly
		// built step 1 is discarded.
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();

			// The commit runs later on the main thread, so the listener is set before the fragment
			// attaches.
			fragment.setOnNavigateChangeListener(this);
		}

		// Cameras need the phone already connected to Wi-Fi, and their non-cancelable dialog
		// closes the activity; other devices only need Wi-Fi switched on.
		if (isCamera && !Connectivity.isConnectedWifi(this))
		{
			new AlertDialog.Builder(
					new ContextThemeWrapper(this, R.style.AlertDialogCustom))
					.setTitle(R.string.wifi_not_connect)
					.setMessage(R.string.please_connect_wifi_phone)
					.setCancelable(false)
					.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int whichButton)
								{
									dialog.dismiss();
									finish();
								}
							}).create().show();
		} else if (!isCamera && !Connectivity.isWifiEnable(this))
		{
			new AlertDialog.Builder(
					new ContextThemeWrapper(this, R.style.AlertDialogCustom))
					.setTitle(R.string.wifi_not_enable)
					.setMessage(R.string.please_enable_wifi).setCancelable(false)
					.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int whichButton)
								{
									// Turns Wi-Fi on and keeps the activity open, unlike the
									// camera branch.
									Connectivity.setWifiEnable(WifiConfigWithUPNP.this);
								}
							}).create().show();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cameras refresh the device list through the event bus; other devices re-request the host
		// list.
		if (isCamera)
		{
			EventBus.getDefault().post(new RefreshDeviceListMessage(false,false,false));
		} else
		{
			HomecareRequest.listSecHost();
		}
		if (configByAP && apSwitched)
		{
			WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
			// The device network is disabled first; enableNetwork with true then makes the earlier
			// network the only one enabled.
			if (wifiAPid != -1)
			{
				wm.disableNetwork(wifiAPid);
			}
			if (beforeAPId != -1)
			{
				wm.enableNetwork(beforeAPId, true);
			}
			// The callback is still registered only while networkReady is false; any exception is
			// printed only when LogSwitch.isLogOn.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !networkReady)
			{

				try
				{
					ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					cm.unregisterNetworkCallback(networkCallback);
				}
				catch (Exception e)
				{
					if (LogSwitch.isLogOn)
					{
						e.printStackTrace();
					}
				}

			}
			// Drops a pending timeout so its dialog cannot appear after the activity is destroyed.
			handler5.removeCallbacks(timeoutRunnable);
		}
	}

	public void configLittleAP()
	{
		setSupportProgressBarIndeterminateVisibility(true);
		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		boolean haveTarget = false;
		// startScan is asynchronous, and getScanResults returns the last cached list, so a device
		// network that just came up may only show on a retry.
		wm.startScan();
		List<ScanResult> mWifi = wm.getScanResults();
		for (ScanResult result : mWifi)
		{
			com.welvitor.homecare.utils.Log.LogUtils.logd(logTag, result.toString());
			WifiConfiguration wc = null;
			// Scan results carry the SSID unquoted, while configured networks store it quoted; for
			// oid ABC the scan compares ABC and the profiles compare "ABC".
			if (result.SSID.equals(deviceOid))
			{
				haveTarget = true;

				Boolean already = false;

				List<WifiConfiguration> existConfigs = wm
						.getConfiguredNetworks();
				String currentSSID = "\"" + deviceOid + "\"";
				for (int i = 0; i < existConfigs.size(); i++)
				{
					if (existConfigs.get(i).SSID.equals(currentSSID))
					{
						already = true;
						wc = existConfigs.get(i);
						com.welvitor.homecare.utils.Log.LogUtils.logd(logTag, "has config\n" + wc);
						break;
					}
				}

				if (already)
				{
					if (wc != null)
					{

						// An existing profile gets its key rewritten to the derived password
						// before it is reused.
						wc.preSharedKey = "\"" + derivePassword() + "\"";
						wc.status = WifiConfiguration.Status.ENABLED;
						wm.updateNetwork(wc);

						wifiAPid = wc.networkId;
					}
				} else
				{
					// A new profile accepts WPA2 (RSN) with PSK keys and TKIP or CCMP ciphers.
					wc = new WifiConfiguration();
					wc.SSID = "\"" + deviceOid + "\"";
					wc.preSharedKey = "\"" + derivePassword() + "\"";
					wc.status = WifiConfiguration.Status.ENABLED;
					wc.allowedGroupCiphers
							.set(WifiConfiguration.GroupCipher.TKIP);
					wc.allowedGroupCiphers
							.set(WifiConfiguration.GroupCipher.CCMP);
					wc.allowedKeyManagement
							.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					wc.allowedPairwiseCiphers
							.set(WifiConfiguration.PairwiseCipher.TKIP);
					wc.allowedPairwiseCiphers
							.set(WifiConfiguration.PairwiseCipher.CCMP);
					wc.allowedProtocols
							.set(WifiConfiguration.Protocol.RSN);
					wifiAPid = wm.addNetwork(wc);
				}
				com.welvitor.homecare.utils.Log.LogUtils.logd(logTag, "Network id " + wifiAPid);
				// Lollipop and later wait for a Wi-Fi network to become available before
				// switching; older versions arm the 20-second timeout and switch at once.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					requestApNetwork();
				} else
				{

					initRunnable();
					handler5.postDelayed(timeoutRunnable, 1000 * 20);
					switchWifiToAp();
				}
				// Only the first matching scan result is handled.
				break;
			}
		}
		// Retry calls this method again and reads the scan results afresh; Cancel closes the flow.
		if (!haveTarget)
		{
			new AlertDialog.Builder(
					new ContextThemeWrapper(WifiConfigWithUPNP.this,
							R.style.AlertDialogCustom))
					.setTitle(R.string.wifi_config_step2_no_ap_title)
					.setMessage(R.string.wifi_config_step2_no_ap)
					.setPositiveButton(R.string.retry,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									configLittleAP();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									finish();
								}
							}).setCancelable(false).show();
		}
	}
	/**
	 * Listens for any network with Wi-Fi transport; its first onAvailable arms the timeout,
	 * switches to the device network and unregisters the callback, so the switch happens once per
	 * request.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void requestApNetwork()
    {
        final ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        networkCallback = new NetworkCallback()
           {
              @Override
              public void onAvailable(final Network network)
              {
                 super.onAvailable(network);
                 initRunnable();
                 handler5.postDelayed(timeoutRunnable, 1000 * 20);
                 switchWifiToAp();
                 cm.unregisterNetworkCallback(networkCallback);
                 networkReady = true;
              }
           };
        cm.registerNetworkCallback(builder.build(), networkCallback);
    }
	/**
	 * Builds a new runnable on each call and replaces the field; callers post it 1000 * 20 =
	 * 20,000 ms later.
	 */
	public void initRunnable()
    {
       timeoutRunnable = new Runnable()
       {
          @Override
          public void run()
          {
             try
             {
                // When the activity is finishing, further queued copies are dropped, and the check
                // below also skips the dialog.
                if (WifiConfigWithUPNP.this.isFinishing())
                {
                   handler5.removeCallbacks(timeoutRunnable);
                }
             }
             catch (Exception e)
             {
                ExceptionHandler.handleError(WifiConfigWithUPNP.this, e);
             }
             // If no device address has been recorded 20 seconds after the switch, the user may
             // rescan or leave.
             if (TextUtils.isEmpty(ipCameraConfigured) && !WifiConfigWithUPNP.this.isFinishing())
             {
                new AlertDialog.Builder(new ContextThemeWrapper(WifiConfigWithUPNP.this,
                      R.style.AlertDialogCustom)).setTitle(R.string.wifi_config_step1_device_not_found_host)
                      .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
                      {
                         @Override
                         public void onClick(DialogInterface dialog, int which)
                         {
                            // The old timeout is removed before configLittleAP posts a new one, so
                            // only one can fire.
                            handler5.removeCallbacks(timeoutRunnable);
                        	 configLittleAP();
                         }
                      }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                      {
                         @Override
                         public void onClick(DialogInterface dialog, int which)
                         {
                            handler5.removeCallbacks(timeoutRunnable);
                            finish();
                         }
                      }).setCancelable(false).create().show();
             }
          }
       };

    }
	/**
	 * Called on create, on the home button and when the flow is left through either button.
	 */
	private void resetWifiState()
	{
		ipCameraConfigured = "";
		wifiInfo = null;

	}

	/**
	 * Marks apSwitched first so onDestroy knows to restore; then it disconnects, disables the
	 * earlier network, enables the device network alone and reconnects.
	 */
	@SuppressWarnings("deprecation")
	private void switchWifiToAp()
	{
		apSwitched = true;
		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		wm.disconnect();
		if (beforeAPId != -1)
		{
			wm.disableNetwork(beforeAPId);
		}
		boolean result = wm.enableNetwork(wifiAPid, true);
		com.welvitor.homecare.utils.Log.LogUtils.logd(logTag, "enableNetwork returned " + result);
		wm.reconnect();

	}

	/**
	 * The keyboard is hidden through the focused view's window token; with no focus nothing
	 * happens.
	 */
	public void hideInputMethod()
	{
		View view = getCurrentFocus();
		if (view != null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void setPrevText(int resId)
	{
		prevButton.setText(resId);
	}

	@Override
	public void setNextText(int resId)
	{
		nextButton.setText(resId);
	}

	@Override
	public void setNextEnabled(boolean enabled)
	{
		nextButton.setEnabled(enabled);
	}

	/**
	 * Sends indeterminate progress to the layout's own ProgressBar; GONE also frees its space.
	 */
	@Override
	public void setSupportProgressBarIndeterminateVisibility(boolean visible)
	{
		if (visible)
			progressBar.setVisibility(View.VISIBLE);
		else
			progressBar.setVisibility(View.GONE);
	}

	@Override
	public void setNextVisibility(int visibleType)
	{
		nextButton.setVisibility(visibleType);
	}

	@Override
	public void setPrevVisibility(int visibleType)
	{
		prevButton.setVisibility(visibleType);
	}

	/**
	 * The listener is set before the commit so the new fragment can call back as soon as it
	 * attaches.
	 */
	@Override
	public void changeContent(WifiConfigBaseFragment fragment)
	{
		fragment.setOnNavigateChangeListener(this);

		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	/**
	 * Home clears the shared state and ends the flow instead of going up a level.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				resetWifiState();

				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each call replaces the previous click listener, and the target fragment is captured for the
	 * click.
	 */
	@Override
	public void setNextAction(final WifiConfigBaseFragment fragment)
	{
		nextButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				hideInputMethod();
				setSupportProgressBarIndeterminateVisibility(false);

				changeContent(fragment);
			}
		});
	}

	/**
	 * The container must hold a WifiConfigWifiList when Next is pressed, because the fragment is
	 * cast to that type.
	 */
	@Override
	public void setNextActionRefresh()
	{
		nextButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				setSupportProgressBarIndeterminateVisibility(false);
				if (getSupportFragmentManager().findFragmentById(R.id.container) != null)
				{
					((WifiConfigWifiList) getSupportFragmentManager().findFragmentById(
							R.id.container)).getWifiList();
				}
			}
		});
	}

	/**
	 * Ends the whole flow: after finishing, it walks allActivity from the newest entry down to
	 * index 1 and finishes each live activity until it reaches MainActivity. For [X, MainActivity,
	 * A, B] it finishes B, then A, and stops at index 1; cleared references are skipped.
	 */
	@Override
	public void setNextAction()
	{
		nextButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				resetWifiState();
				setSupportProgressBarIndeterminateVisibility(false);
				finish();
				for (int i = AppApplication.allActivity.size() - 1; i > 0; i--)
				{

					Activity activity = AppApplication.allActivity.get(i).get();
					if (activity != null)
					{
						if (activity instanceof MainActivity)
						{
							break;
						}
						else
						{
							AppApplication.RefreshByNetworkConfig = true;
							activity.finish();
						}

					}
				}
			}
		});
	}

	/**
	 * Back goes to the given fragment and clears the progress indicator.
	 */
	@Override
	public void setPrevAction(final WifiConfigBaseFragment fragment)
	{
		prevButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				setSupportProgressBarIndeterminateVisibility(false);

				changeContent(fragment);
			}
		});
	}

	/**
	 * Back on the first step leaves the flow and clears the shared state.
	 */
	@Override
	public void setPrevAction()
	{
		prevButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				resetWifiState();
				setSupportProgressBarIndeterminateVisibility(false);

				finish();
			}
		});
	}

	// AP密码：设备oid的MD5经Base64编码后的前8个字符
	private String derivePassword()
	{
		// New and existing profiles both get this key. A usual 16-byte digest gives 24 Base64
		// characters, so the loop stays in range and never reaches the line break Base64.DEFAULT
		// appends.
		if (!TextUtils.isEmpty(apKey))
		{
			return apKey;
		} else
		{
			byte[] md5 = MD5Util.getMD5Bytes(deviceOid);
			byte[] base64 = Base64.encode(md5, Base64.DEFAULT);
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < 8; i++)
			{
				// Base64 output is ASCII, so casting each byte to char gives the same character.
				char ci = (char) (base64[i]);
				builder.append(ci);
			}
			apKey = builder.toString();
			return apKey;
		}
	}
}
