/*
 * Lets the user pick a network share as storage for the camera named by the "cid" extra. It talks
 * over HTTP to the device at the "localip" extra and returns the choice through setResult with a
 * "naspath" extra. Control runs in a fixed order: searchDisks fills hosts from an XML reply and
 * shows them; a host tap calls connectDisk, after a login dialog for protocol "2", and its reply
 * lists that host's share directories; a share tap fills pathView; the save item calls
 * saveMountPath. A successful mount posts a RefreshCameraMessage, and onEvent then checks the
 * camera's storage setting, re-posting every two seconds up to three times before finishing. The
 * handlers share hosts, selectedHostIndex, selectedShareIndex, progressDialog and the pathView
 * text, so each request relies on the earlier steps having set them.
 */
package com.welvitor.homecare.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Xml;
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

import com.peltelin.LogSwitch;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.entity.NasDev;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.Log.LogUtils;
import com.welvitor.homecare.utils.eventbus.ReflashCameraMessageOK;
import com.welvitor.homecare.utils.eventbus.RefreshCameraMessage;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lib.zte.homecare.entity.DevData.Camera.Camera;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 本地存储选择器
 */
public class NasListActivity extends HomecareActivity {
    /**
     * Log tag used when each response handler dumps the raw reply body.
     */
    public static final String TAG = NasListActivity.class.getSimpleName();

    /**
     * Discovered devices in reply order. searchHandler clears and refills this same list object,
     * and NasListAdapter is built on it, so a notifyDataSetChanged call is enough to show new
     * contents. Row positions double as values of selectedHostIndex.
     */
    private final List<NasDev> hosts = new ArrayList<NasDev>();

    private NasListAdapter hostAdapter;
    private ListView hostListView;
    private ContentsAdapter shareAdapter;
    private ListView shareListView;
    private Toolbar toolbar;
    private TextView titleView;
    private TextView pathView;
    private String localIp = "";
    private String cid;

    /**
     * Stays -1 until a host row starts a connect; set right after connectDisk posts its request
     * and read by mountHandler and saveMountPath to find that host in hosts.
     */
    private int selectedHostIndex = -1;
    /**
     * -1 means no share is chosen. It drives the save item's visibility in onPrepareOptionsMenu
     * and the tick icon in ContentsAdapter. It is reset when a search finishes and when the user
     * backs out of the share list.
     */
    private int selectedShareIndex = -1;
    /**
     * Replaced by the connected host's mount directory list each time a connect reply has no
     * ErrCode; ContentsAdapter is rebuilt on it.
     */
    private List<String> shares = new ArrayList<String>();

    private LinearLayout retryTip; //重试提示框
    private Button retryButton;
    /**
     * Written by connectHandler's onSuccess or onFailure and read by its onFinish, which the HTTP
     * library runs after either of them.
     */
    private Boolean mountSuccess = false;
    /**
     * Each request replaces this with a new dialog, and the handler of that request cancels it;
     * after a successful mount it stays open until onEvent cancels it.
     */
    private ProgressDialog progressDialog;
    private AlignBottomDialog loginDialog;
    /**
     * Device currently being filled while a search reply is parsed; a new one starts at each
     * Instance start tag.
     */
    private NasDev parsedDev;

    /**
     * Only connectHandler's onFinish sets this to 1, so events handled before a mount attempt take
     * the mode-0 branch of onEvent.
     */
    private int pathMode; // 0：选择空间模式；1：选择路径模式

    /**
     * 轮询次数，最多轮询三次
     */
    private int retryCount;
    /**
     * onEvent searches this for a camera whose oid equals cid, and a match replaces the one taken
     * from the dev host.
     */
    private final List<Camera> cameras = new ArrayList<Camera>();

    private String fromSetType;
    /**
     * Path passed in by the caller; backing out returns it unchanged, and saveMountPath skips the
     * mount request when the chosen path text equals it.
     */
    private String savedPath;

    /**
     * Label text of the tapped host row, shown as the title once its connect reply arrives.
     */
    private String selectedHost;
    /**
     * True while the share list is shown; back and up then return to the host list instead of
     * finishing.
     */
    private boolean showingShares;

    public NasListActivity() {
        super(R.string.null_tilte, NasListActivity.class, 5);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nas_list);
        titleView = (TextView) findViewById(R.id.myTitle);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView.setText(R.string.nas_type_nas_path);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pathView = (TextView) findViewById(R.id.chosed_path);
        // Tapping the path label reruns discovery from scratch.
        pathView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDisks();
            }
        });

        retryTip = (LinearLayout) findViewById(R.id.tip_retry);
        retryButton = (Button) findViewById(R.id.button_retry);
        // Hides the tip first so it only reappears if the new search fails again.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                retryTip.setVisibility(View.GONE);
                searchDisks();
            }
        });

        hostListView = (ListView) findViewById(R.id.naslist);
        hostAdapter = new NasListAdapter(this, R.layout.nas_list, hosts);
        hostListView.setAdapter(hostAdapter);

        // Its adapter is only created in mountHandler, after a host has been connected.
        shareListView = (ListView) findViewById(R.id.contentslist);

        // These extras are read before searchDisks below because that request builds its URL from
        // localIp.
        localIp = getIntent().getStringExtra("localip");
        fromSetType = getIntent().getStringExtra("FromSetType");

        cid = getIntent().getStringExtra("cid");

        savedPath = getIntent().getStringExtra("path");

        searchDisks();
        // Registers for ReflashCameraMessageOK delivery to onEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_name_modify, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // invalidateOptionsMenu calls after a share tap and after backing out re-run this, so save
        // is offered only while a share is selected.
        if (selectedShareIndex != -1) {
            menu.findItem(R.id.name_menu_save).setVisible(true);
        } else {
            menu.findItem(R.id.name_menu_save).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Sends DiskConnect for one device, with its reply going to mountHandler. Credentials are
     * added only when protocol is "2" and Annoymous is "0": a protocol "2" device whose login
     * dialog was confirmed with the box unchecked sends username and password, while a protocol
     * "1" device sends only IP, protocol, isConn and Annoymous.
     */
    private void connectDisk(NasDev mDev) {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.nas_load_info));

        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://" + localIp + "/getpage.lua?pid=1005&nextpage=Internet_TFSD_LocCfg_lua.lua";
        RequestParams params = new RequestParams();
        if ("2".equals(mDev.getProtocol()) && "0".equals(mDev.getAnnoymous())) {
            params.put("diskUsername", mDev.getdiskUsername());
            params.put("diskPassword", mDev.getdiskPassword());
        }
        params.put("IF_ACTION", "DiskConnect");
        params.put("isIP", mDev.getIP());
        params.put("isProtocol", mDev.getProtocol());
        params.put("isConn", mDev.getisConn());
        params.put("isAnnoymous", mDev.getAnnoymous());

        client.post(url, params, mountHandler);
    }

    /**
     * Asks the device for discoverable disks, with its reply going to searchHandler. It is the
     * only request here with an explicit timeout, 30 000 ms.
     */
    private void searchDisks() {

        progressDialog = ProgressDialog.show(this, "", getString(R.string.nas_load_info));

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);
        String url = "http://" + localIp + "/getpage.lua?pid=1005&nextpage=Internet_TFSD_LocCfg_lua.lua";

        RequestParams params = new RequestParams();
        params.put("IF_ACTION", "GetDiskSearchInfo");

        client.post(url, params, searchHandler);
    }

    /**
     * paramName holds the text of the last ParaName element, so the following ParaValue is stored
     * in the matching NasDev field. Both fields live on this handler instance and so carry over
     * between replies.
     */
    private final AsyncHttpResponseHandler searchHandler = new AsyncHttpResponseHandler() {
        private String paramName;
        private String tagName;

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // The host list keeps its previous contents; only the retry tip appears.
            if (LogSwitch.isLogOn) error.printStackTrace();
            retryTip.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after success or failure, so the dialog always closes and any share selection
            // is dropped.
            progressDialog.cancel();
            selectedShareIndex = -1;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String result = new String(responseBody);
            LogUtils.logd(TAG, "get list result:" + result);
            XmlPullParser xmlParser = Xml.newPullParser();
            try {
                xmlParser.setInput(new ByteArrayInputStream(result.getBytes()),"utf-8");
                int evtType = xmlParser.getEventType();
                // Walks the pull events. The first event is START_DOCUMENT, which clears hosts so
                // each reply replaces the list. Example:
                // "<Instance><ParaName>isIP</ParaName><ParaValue>a</ParaValue></Instance>" creates
                // parsedDev, records paramName "isIP", sets its IP to "a", and the closing
                // Instance tag appends it.
                while (evtType != XmlPullParser.END_DOCUMENT) {
                    switch (evtType) {
                        case XmlPullParser.START_TAG:
                            tagName = xmlParser.getName();
                            if ("Instance".equals(tagName)) {
                                parsedDev = new NasDev();
                            } else if ("IF_ERRORSTR".equals(tagName)) {
                                String error = xmlParser.nextText();
                                if (!"SUCC".equals(error)) {
                                    retryTip.setVisibility(View.VISIBLE);
                                    hostAdapter.notifyDataSetChanged();
                                    // Returning here skips the view switch below. onFinish still
                                    // runs and cancels the dialog.
                                    return;
                                }
                            } else if ("ErrCode".equals(tagName)) {
                                // Unlike IF_ERRORSTR, an ErrCode only shows the tip and parsing
                                // continues.
                                retryTip.setVisibility(View.VISIBLE);
                            } else if ("ParaName".equals(tagName)) {
                                paramName = xmlParser.nextText();
                            } else if ("ParaValue".equals(tagName)) {
                                // Each nextText call consumes the value and leaves the parser on
                                // its end tag. A ParaName not listed here leaves the value unread
                                // and it is ignored.
                                if ("isIP".equals(paramName)) {
                                    parsedDev.setIP(xmlParser.nextText());
                                } else if ("isProtocol".equals(paramName)) {
                                    parsedDev.setProtocol(xmlParser.nextText());
                                } else if ("isMac".equals(paramName)) {
                                    parsedDev.setMAC(xmlParser.nextText());
                                } else if ("isHostName".equals(paramName)) {
                                    parsedDev.setHostName(xmlParser.nextText());
                                } else if ("isAnnoymous".equals(paramName)) {
                                    parsedDev.setAnnoymous(xmlParser.nextText());
                                } else if ("isConn".equals(paramName)) {
                                    parsedDev.setisConn(xmlParser.nextText());
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                        case XmlPullParser.START_DOCUMENT:
                            hosts.clear();
                            break;
                    }
                    // The name is read again after the switch so a closing Instance tag can be
                    // caught. It is only appended when the current event is END_TAG, not when an
                    // Instance start tag has just created parsedDev.
                    tagName = xmlParser.getName();
                    if ("Instance".equals(tagName)) {
                        if (evtType == XmlPullParser.END_TAG) {
                            hosts.add(parsedDev);
                        }
                    }
                    evtType = xmlParser.next();
                }

            } catch (XmlPullParserException e) {
                if (LogSwitch.isLogOn) e.printStackTrace();
                ExceptionHandler.handleError(NasListActivity.this, e);
            } catch (IOException e) {
                if (LogSwitch.isLogOn) e.printStackTrace();
                ExceptionHandler.handleError(NasListActivity.this, e);
            }
            // Reached after a full parse or a parse exception: the host list is shown and the path
            // label and share list are hidden.
            pathView.setVisibility(View.GONE);
            hostListView.setVisibility(View.VISIBLE);
            shareListView.setVisibility(View.GONE);
            hostAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Handles the DiskConnect reply for hosts[selectedHostIndex], collecting its share directory
     * names.
     */
    private final AsyncHttpResponseHandler mountHandler = new AsyncHttpResponseHandler() {
        private String paramName;
        private String tagName;

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if (LogSwitch.isLogOn) error.printStackTrace();
            hostAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            progressDialog.cancel();
            hostAdapter.notifyDataSetChanged();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The title changes before parsing, so it shows the host label even when the reply
            // carries an ErrCode.
            titleView.setText(selectedHost);
            hostAdapter.notifyDataSetChanged();
            String result = new String(responseBody);
            Boolean mountSucc = true;
            LogUtils.logd(TAG, "get list result:" + result);
            // Depends on selectedHostIndex having been set by the row click that started this
            // request.
            NasDev mntHost = hosts.get(selectedHostIndex);
            XmlPullParser xmlParser = Xml.newPullParser();
            try {
                xmlParser.setInput(new ByteArrayInputStream(result.getBytes()),"utf-8");
                int evtType = xmlParser.getEventType();
                while (evtType != XmlPullParser.END_DOCUMENT) {
                    switch (evtType) {
                        case XmlPullParser.START_TAG:
                            tagName = xmlParser.getName();
                            // Marks the connect as failed and shows a message for the code, but
                            // keeps parsing.
                            if ("ErrCode".equals(tagName)) {
                                String error = xmlParser.nextText();
                                mountSucc = false;
                                showMountError(error);
                            } else if ("ParaName".equals(tagName)) {
                                paramName = xmlParser.nextText();
                            } else if ("ParaValue".equals(tagName)) {
                                if ("iMntDirName".equals(paramName)) {
                                    mntHost.setMntDirName(xmlParser.nextText());
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                        case XmlPullParser.START_DOCUMENT:
                            // Clears the host's share names before any iMntDirName value from this
                            // reply is stored.
                            mntHost.iMntDirName.clear();
                            break;
                    }
                    evtType = xmlParser.next();
                }

            } catch (XmlPullParserException e) {
                if (LogSwitch.isLogOn) e.printStackTrace();
                ExceptionHandler.handleError(NasListActivity.this, e);
            } catch (IOException e) {
                if (LogSwitch.isLogOn) e.printStackTrace();
                ExceptionHandler.handleError(NasListActivity.this, e);
            }
            // Only a reply without ErrCode switches to the share view. A new ContentsAdapter is
            // built each time on the host's current mount directory list.
            if (mountSucc) {
                showingShares = true;
                pathView.setVisibility(View.GONE);
                pathView.setText(hosts.get(selectedHostIndex).getIP());
                shares = mntHost.getMntDirList();
                hostListView.setVisibility(View.GONE);
                shareListView.setVisibility(View.VISIBLE);
                shareAdapter = new ContentsAdapter(NasListActivity.this, R.layout.nas_list, shares);
                shareListView.setAdapter(shareAdapter);
                shareAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Maps a reply code to a message in two steps: code to type, then type to string resource. For
     * example, "-1303" gives type 1 and the login error text. Any code not listed keeps type -1
     * and shows the default error.
     */
    private void showMountError(String errorcode) {
        int type = -1;
        switch (errorcode) {
            case "-1302":
                type = 0;
                break;
            case "-1303":
                type = 1;
                break;
            case "-1304":
                type = 2;
                break;
        }
        switch (type) {
            case 0:
                Toast.makeText(NasListActivity.this, R.string.nas_mount_error, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(NasListActivity.this, R.string.nas_login_error, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(NasListActivity.this, R.string.nas_timeout_error, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(NasListActivity.this, R.string.nas_default_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When the chosen path text equals savedPath, it finishes at once with result 1 and "//" +
     * text, with no request. Otherwise it posts MountShareDir for the selected host and share and
     * lets connectHandler decide the result.
     */
    private void saveMountPath() {
        if (savedPath.equals(pathView.getText())) {
            progressDialog.cancel();
            Intent data = new Intent();
            data.putExtra("naspath", "//" + pathView.getText());
            setResult(1, data);
            finish();
            return;
        }
        progressDialog = ProgressDialog.show(this, "", getString(R.string.nas_load_info));

        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://" + localIp + "/getpage.lua?pid=1005&nextpage=Internet_TFSD_LocCfg_lua.lua";

        RequestParams params = new RequestParams();
        params.put("IF_ACTION", "MountShareDir");
        params.put("isIP", hosts.get(selectedHostIndex).getIP());
        // Uses the share at selectedShareIndex from the same list that ContentsAdapter showed, so
        // both indices must still point into the lists from the last search and connect.
        params.put("iMntDirName", hosts.get(selectedHostIndex).getMntDirList().get(selectedShareIndex));
        params.put("iProtocol", hosts.get(selectedHostIndex).getProtocol());
        params.put("iManFlagID", "0");
        // Unlike connectDisk, credentials are sent here whatever the protocol or anonymous flag.
        params.put("diskUsername", hosts.get(selectedHostIndex).getdiskUsername());
        params.put("diskPassword", hosts.get(selectedHostIndex).getdiskPassword());

        client.post(url, params, connectHandler);
    }

    /**
     * Handles the MountShareDir reply: a reply without ErrCode counts as success, while an ErrCode
     * or a request failure counts as failure.
     */
    private final AsyncHttpResponseHandler connectHandler = new AsyncHttpResponseHandler() {

        private String tagName;

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            mountSuccess = false;
            if (LogSwitch.isLogOn) error.printStackTrace();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Switches onEvent to the path-checking branch before the refresh event is posted.
            pathMode = 1;
            if (mountSuccess) {
                // The progress dialog stays open here; onEvent cancels it once the camera's path
                // matches or the retries run out.
                postRefreshEvent();
            } else {
                // On failure it finishes with result 2 and an empty path.
                progressDialog.cancel();
                Toast.makeText(NasListActivity.this, R.string.nas_setpath_fail, Toast.LENGTH_SHORT).show();
                Intent data = new Intent();
                data.putExtra("naspath", "");
                setResult(2, data);
                finish();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String result = new String(responseBody);
            mountSuccess = true;
            LogUtils.logd(TAG, "get list result:" + result);
            XmlPullParser xmlParser = Xml.newPullParser();
            try {
                xmlParser.setInput(new ByteArrayInputStream(result.getBytes()),"utf-8");
                int evtType = xmlParser.getEventType();
                while (evtType != XmlPullParser.END_DOCUMENT) {
                    switch (evtType) {
                        case XmlPullParser.START_TAG:
                            tagName = xmlParser.getName();
                            if ("ErrCode".equals(tagName)) {
                                mountSuccess = false;
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                        case XmlPullParser.START_DOCUMENT:
                            // The host's share list is cleared at the start of the reply, so it is
                            // empty after a mount attempt.
                            hosts.get(selectedHostIndex).iMntDirName.clear();
                            break;
                    }
                    evtType = xmlParser.next();
                }

            } catch (XmlPullParserException e) {
                if (LogSwitch.isLogOn) e.printStackTrace();
                ExceptionHandler.handleError(NasListActivity.this, e);
            } catch (IOException e) {
                if (LogSwitch.isLogOn) e.printStackTrace();
                ExceptionHandler.handleError(NasListActivity.this, e);
            }
        }

    };


    /**
     * Shows a failure toast for each ErrCode in the reply and, in onFinish, posts a refresh
     * whatever the outcome.
     */
    private final AsyncHttpResponseHandler recoverHandler = new AsyncHttpResponseHandler() {

        private String tagName;

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if (LogSwitch.isLogOn) error.printStackTrace();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            postRefreshEvent();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String result = new String(responseBody);
            LogUtils.logd(TAG, "get list result:" + result);
            XmlPullParser xmlParser = Xml.newPullParser();
            try {
                xmlParser.setInput(new ByteArrayInputStream(result.getBytes()),"utf-8");
                int evtType = xmlParser.getEventType();
                while (evtType != XmlPullParser.END_DOCUMENT) {
                    switch (evtType) {
                        case XmlPullParser.START_TAG:
                            tagName = xmlParser.getName();
                            if ("ErrCode".equals(tagName)) {
                                Toast.makeText(NasListActivity.this, R.string.nas_recover_fail, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                        case XmlPullParser.START_DOCUMENT:
                            break;
                    }
                    evtType = xmlParser.next();
                }

            } catch (XmlPullParserException e) {
                if (LogSwitch.isLogOn) e.printStackTrace();
                ExceptionHandler.handleError(NasListActivity.this, e);
            } catch (IOException e) {
                if (LogSwitch.isLogOn) e.printStackTrace();
                ExceptionHandler.handleError(NasListActivity.this, e);
            }
        }

    };

    /**
     * Rows for share names. Each call inflates a new row rather than reusing convertView, and
     * marks the row at selectedShareIndex with the select icon.
     */
    public class ContentsAdapter extends ArrayAdapter<String> {
        private final int layoutRes;

        public ContentsAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            layoutRes = resource;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final String dev = getItem(position);
            View view = getLayoutInflater().inflate(layoutRes, null);

            ImageView arrowView = (ImageView) view.findViewById(R.id.chosed);
            TextView nameView = (TextView) view.findViewById(R.id.name);
            nameView.setText(dev);

            if (selectedShareIndex == position) {
                arrowView.setImageResource(R.drawable.select);
            } else {
                arrowView.setImageResource(R.drawable.select_no);
            }

            View item = view.findViewById(R.id.item);
            item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Builds the chosen path as IP + "/" + share: IP "h" and share "s" give "h/s",
                    // which saveMountPath and onEvent prefix with "//" to give "//h/s".
                    pathView.setText(hosts.get(selectedHostIndex).getIP() + "/" + dev);
                    selectedShareIndex = position;
                    // Triggers onPrepareOptionsMenu so the save item appears.
                    invalidateOptionsMenu();
                    shareAdapter.notifyDataSetChanged();
                }
            });
            return view;
        }
    }

    /**
     * Rows for discovered hosts; tapping one starts a connect, first through a login dialog when
     * its protocol is "2".
     */
    public class NasListAdapter extends ArrayAdapter<NasDev> {
        private final int layoutRes;

        public NasListAdapter(Context context, int resource, List<NasDev> objects) {
            super(context, resource, objects);
            layoutRes = resource;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final NasDev dev = getItem(position);
            View view = getLayoutInflater().inflate(layoutRes, null);
            final TextView nameView = (TextView) view.findViewById(R.id.name);
            ImageView arrowView = (ImageView) view.findViewById(R.id.chosed);

            arrowView.setImageResource(R.drawable.submenu);
            ImageView folder = (ImageView) view.findViewById(R.id.folder);
            folder.setVisibility(View.GONE);
            String hostName = "";
            // The host name is appended only when present: protocol "1", IP "h" and name "n" give
            // "NFS-h-n", while an empty name gives "NFS-h". A protocol other than "1" or "2"
            // leaves the layout's text unchanged.
            if (!TextUtils.isEmpty(dev.getHostName())) {
                hostName = "-" + dev.getHostName();
            }
            if ("1".equals(dev.getProtocol())) {
                nameView.setText("NFS-" + dev.getIP() + hostName);
            } else if ("2".equals(dev.getProtocol())) {
                nameView.setText("SMB-" + dev.getIP() + hostName);
            }

            View item = view.findViewById(R.id.item);
            item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Saved so mountHandler can show this label as the title.
                    selectedHost = TextUtils.isEmpty(nameView.getText()) ? "" : nameView.getText().toString();
                    if ("2".equals(dev.getProtocol())) {

                        loginDialog = new AlignBottomDialog(NasListActivity.this, R.layout.dialog_nas_login);
                        if (loginDialog.getContentView() != null) {
                            final TextView userView = (TextView) loginDialog.getContentView().findViewById(R.id.user);
                            final TextView passwordView = (TextView) loginDialog.getContentView().findViewById(R.id.password);
                            TextView hostView = (TextView) loginDialog.getContentView().findViewById(R.id.connect_nas_host);
                            final CheckBox box = (CheckBox) loginDialog.getContentView().findViewById(R.id.nologin);
                            final LinearLayout box_layout = (LinearLayout) loginDialog.getContentView().findViewById(R.id.nologin_layout);
                            hostView.setText(nameView.getText());
                            // While the box is checked, the user and password fields are disabled.
                            box.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (box.isChecked()) {
                                        userView.setEnabled(false);
                                        passwordView.setEnabled(false);
                                    } else {
                                        userView.setEnabled(true);
                                        passwordView.setEnabled(true);
                                    }
                                }
                            });
                            // The no-login option is hidden when the device's Annoymous value is
                            // "0".
                            if ("0".equals(dev.getAnnoymous())) {
                                box_layout.setVisibility(View.GONE);
                            } else {
                                box_layout.setVisibility(View.VISIBLE);
                            }
                            loginDialog.getContentView().findViewById(R.id.okBtn).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Checking the box clears the credentials and sets Annoymous
                                    // to "1", so connectDisk then sends no username or password.
                                    if (box.isChecked()) {
                                        dev.setdiskUsername("");
                                        dev.setdiskPassword("");
                                        dev.setAnnoymous("1");
                                    } else {
                                        dev.setdiskUsername(userView.getText().toString());
                                        dev.setdiskPassword(passwordView.getText().toString());
                                        dev.setAnnoymous("0");
                                    }
                                    connectDisk(hosts.get(position));
                                    // Set after the request is posted; mountHandler reads it when
                                    // the reply arrives.
                                    selectedHostIndex = position;
                                    loginDialog.dismiss();
                                }
                            });
                            loginDialog.getContentView().findViewById(R.id.cancelBtn).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loginDialog.dismiss();
                                }
                            });
                        }
                        // show is called whether or not the dialog has a content view.
                        loginDialog.show();
                    } else {
                        connectDisk(hosts.get(position));
                        selectedHostIndex = position;
                    }
                }
            });
            return view;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first returns from the share list to the host list. From the host list it finishes
        // with result 1 and the unchanged savedPath. The key is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (showingShares) {
                showingShares = false;
                selectedShareIndex = -1;
                invalidateOptionsMenu();
                hostListView.setVisibility(View.VISIBLE);
                shareListView.setVisibility(View.GONE);
            } else {
                Intent data = new Intent();
                data.putExtra("naspath", savedPath);
                setResult(1, data);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like back. The save item runs saveMountPath, which may finish immediately or
        // after the mount reply.
        if (item.getItemId() == android.R.id.home) {
            if (showingShares) {
                showingShares = false;
                selectedShareIndex = -1;
                invalidateOptionsMenu();
                hostListView.setVisibility(View.VISIBLE);
                shareListView.setVisibility(View.GONE);
            } else {
                Intent data = new Intent();
                data.putExtra("naspath", savedPath);
                setResult(1, data);
                finish();
            }
        } else if (item.getItemId() == R.id.name_menu_save) {
            saveMountPath();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts a refresh carrying cid. onEvent handles ReflashCameraMessageOK, and refreshRunnable
     * calls this again, which forms the polling loop.
     */
    public void postRefreshEvent() {
        EventBus.getDefault().post(new RefreshCameraMessage(cid));
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Created with the activity on the main thread, so postDelayed runs refreshRunnable on that
     * thread's looper.
     */
    private final Handler handler45 = new Handler();

    /**
     * 收到设备更新后，按模式检查存储设置，不匹配时最多再轮询三次
     */
    public void onEvent(ReflashCameraMessageOK message) {
        DevHost poll = AppApplication.devHostPresenter.getDevHost(cid);
        if (poll != null) {
            try {
                Camera camera = (Camera) poll.getResideUserData();
                for (int i = 0; i < cameras.size(); i++) {
                    if (cameras.get(i).getOid().equals(cid)) {
                        camera = cameras.get(i);
                        break;
                    }
                }
                if (camera == null) {
                    Intent data = new Intent();
                    data.putExtra("naspath", "");
                    setResult(0, data);
                    progressDialog.cancel();
                    finish();
                    return;
                }
                // Mode 0 finishes once the storage type is "0". Otherwise it re-posts after two
                // seconds while retryCount is below 3. With retryCount at 0, 1 and 2 it re-posts,
                // and a fourth non-matching event resets the count and finishes with result 0.
                if (0 == pathMode) {
                    if ("0".equals(camera.getStorageSetting().getType())) {
                        progressDialog.cancel();
                        Intent data = new Intent();
                        data.putExtra("naspath", "");
                        setResult(0, data);
                        finish();
                    } else {
                        if (retryCount < 3) {
                            handler45.postDelayed(refreshRunnable, (2 * 1000));//两秒钟发送一次请求
                            retryCount++;
                        } else {
                            retryCount = 0;
                            progressDialog.cancel();
                            Intent data = new Intent();
                            data.putExtra("naspath", "");
                            setResult(0, data);
                            finish();
                        }
                    }
                } else if (1 == pathMode) {
                    if (camera != null) {
                        if (camera.getStorageSetting().getPath().equals("//" + pathView.getText())) {
                            progressDialog.cancel();
                            Intent data = new Intent();
                            data.putExtra("naspath", "//" + pathView.getText());
                            setResult(1, data);
                            finish();
                        } else {
                            if (retryCount < 3) {
                                handler45.postDelayed(refreshRunnable, (2 * 1000));
                                retryCount++;
                            } else {
                                retryCount = 0;
                                progressDialog.cancel();
                                Intent data = new Intent();
                                data.putExtra("naspath", "//" + pathView.getText());
                                setResult(1, data);
                                finish();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, such as a failed cast of the user data to Camera, finishes with
                // result 0 and an empty path before the error is reported.
                Intent data = new Intent();
                data.putExtra("naspath", "");
                setResult(0, data);
                progressDialog.cancel();
                finish();
                if (LogSwitch.isLogOn) e.printStackTrace();
                ExceptionHandler.handleError(this, e);
            }
        }
    }


    /**
     * Posted with a two-second delay by onEvent to request the next refresh.
     */
    final private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            postRefreshEvent();
        }
    };


}
