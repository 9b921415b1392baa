/*
 * Shows a diagnosis for one camera: it finds the URL of a diagnose log in a static per-camera
 * cache, or asks the server for it, and then downloads the log into a timestamped file under the
 * app cache directory. The static maps `caches` and `createTimes` are shared by every instance, so
 * a second visit for the same oid skips the request. When the URL comes from the server, onSuccess
 * records it with `setDiagnoseInfo` before calling downloadLog. Static entry points let the
 * download callback and the UI updater reach private methods. A static ini parser fills `caches1`
 * with the sections of the last parsed file, and every lookup reparses the file.
 */
package com.welvitor.homecare.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.androidquery.AQuery;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.ToastUtil;
import com.ValbeTec.camera.utils.volley.HomecareRequest;
import com.ValbeTec.camera.utils.volley.ResponseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.DiagnoseDownloadCallback;
import unnamed.DiagnoseUiUpdater;

public class CameraDiagnose extends HomecareActivity implements ResponseHandler.ResponseListener{

    public static final String TAG = CameraDiagnose.class.getSimpleName();
    /**
     * Maps each camera id (oid/sid) to its log URL; loadDiagnose takes any non-empty entry as a
     * cache hit.
     */
    private static Map<String, String> caches = new HashMap<String, String>();
    /**
     * Time of the most recent `setDiagnoseInfo` call, for any camera; onSuccess formats it right
     * after setting it.
     */
    private static Long createTime;
    /**
     * Time each camera's URL was cached; `setDiagnoseInfo` writes this map together with `caches`,
     * so the cached branch of loadDiagnose always finds a time to format.
     */
    private static Map<String, Long> createTimes = new HashMap<String, Long>();
    /**
     * Section name to key/value map, filled by parseIni; cleared at the start of each parse, so
     * it holds the sections of the last parsed file.
     */
    private static Map<String, HashMap<String, String>> caches1 = new HashMap<String, HashMap<String, String>>();
    /**
     * Map of the section being parsed; it is replaced at each header, so maps stored earlier in
     * `caches1` stay separate. Items before the first header go into a map that is never stored.
     */
    private static HashMap<String, String> items = new HashMap<String, String>();
    /**
     * Holds a section name only between reading a header and storing its map; reset to "" straight
     * after.
     */
    private static String remark = "";
    public Long createdAt = System.currentTimeMillis();
    public String oid;
    public String wanIp;
    public Drawable rightDrawable;
    public Drawable abnormalDrawable;
    /**
     * Log download URL, taken from the cache or from the server response.
     */
    String url;
    AQuery aQuery;

    public CameraDiagnose() {
        super(R.string.null_tilte, CameraDiagnose.class, 2);
    }

    /**
     * Returns the live static map, not a copy.
     */
    public static Map getCaches() {
        return caches;
    }

    // Static entry points for the helper classes that work on this activity
    public static void postUpdateUi(CameraDiagnose diagnose) {
        // updateUi hands the work to the UI thread, so this can be called from any thread.
        diagnose.updateUi();
    }

    public static void loadIni(File iniPath) {
        // Replaces the whole content of `caches1` with this file's sections.
        parseIni(iniPath);
    }

    public static void startDownload(CameraDiagnose diagnose) {
        // Each call writes a new file, because downloadLog names files by the current time.
        diagnose.downloadLog();
    }

    public static void setDiagnoseInfo(Long createTime, String sid, String item) {
        // Overwrites the shared last time as well as this camera's entry.
        CameraDiagnose.createTime = createTime;
        createTimes.put(sid, createTime);
        caches.put(sid, item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_diagnose);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar_portrait));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs after setContentView so the injected views exist; loadDiagnose then uses
        // findViewById on the same layout.
        ButterKnife.inject(this);
        loadDiagnose();
    }

    void loadDiagnose() {
        aQuery = new AQuery(this);
        oid = getIntent().getStringExtra("oid");
        wanIp = getIntent().getStringExtra("wanip");
        // Empty or missing means no cached URL, so the server is asked and the reply comes back in
        // onSuccess under the same path.
        url = caches.get(oid);
        if(TextUtils.isEmpty(url)) {
            HomecareRequest.diagnoseCamera(oid, new ResponseHandler("/api/get-camera-diagnose", this, this));
        } else {
            // The cached branch shows progress here; the request branch shows it in onSuccess.
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.diagnose_time)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(createTimes.get(oid))));
            downloadLog();
        }
        rightDrawable = getResources().getDrawable(R.drawable.diagnose_right);
        // Bounds are set to the intrinsic size so the drawables can be drawn without their users
        // sizing them first.
        rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
        abnormalDrawable = getResources().getDrawable(R.drawable.diagnose_abnormal);
        abnormalDrawable.setBounds(0, 0, abnormalDrawable.getIntrinsicWidth(), abnormalDrawable.getIntrinsicHeight());
    }

    private void downloadLog() {
        // Per-camera directory: the cache directory string followed directly by the oid, then a
        // separator.
        File path = new File(AppApplication.fileIO.getCacheDir() + oid + File.separator);
        // If the directory neither exists nor can be created, no download starts and nothing is
        // reported.
        if(path.exists() || path.mkdirs()) {
            // Named "<current millis>.log", so repeated downloads for one camera never overwrite
            // each other.
            File file = new File(AppApplication.fileIO.getCacheDir() + oid + File.separator + System.currentTimeMillis() + ".log");
            aQuery.download(url, file, new DiagnoseDownloadCallback(this));
        }
    }

    private void updateUi() {
        runOnUiThread(new DiagnoseUiUpdater(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	public static Map getCaches1() {
		return caches1;
	}

	/**
	 * Parses an ini file: "[name]" lines start a section, "key=value" lines add items to it.
	 */
	private static void parseIni(File iniPath) {
		BufferedReader reader = null;
		// Clearing first drops the sections of any earlier file; maps handed out before stay
		// intact, because every section gets a new map.
		caches1.clear();
		items = new HashMap<String, String>();
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(
					iniPath), "utf-8"));

			String line = null;

			while ((line = reader.readLine()) != null) {
				// Lines are trimmed, so indented headers and items are accepted, and blank lines
				// are skipped.
				String item = line.trim();

				if ("".equals(item)) {
					continue;
				}

				// "[ net ]" gives section "net". A repeated section name replaces the earlier map,
				// so only its last occurrence is kept.
				if (item.startsWith("[") && item.endsWith("]")) {
					items = new HashMap<String, String>();
					remark = item.substring(1, item.length() - 1).trim();
					caches1.put(remark, items);

					remark = "";
					continue;
				}

				// Splits at the first '=': "host = a=b" gives key "host" and value "a=b". Lines
				// without '=' are ignored, and a repeated key keeps its last value.
				int index = item.indexOf("=");
				if (index != -1) {
					String itemkey = item.substring(0, index).trim();
					String itemvalue = item.substring(index + 1, item.length()).trim();
					items.put(itemkey, itemvalue);
				}
			}
		} catch (Exception e) {
			// Parsing stops at the failing line, and `caches1` keeps the sections read up to that
			// point.
			e.printStackTrace();
			ExceptionHandler.handleError(AppApplication.getAppContext(),e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				ExceptionHandler.handleError(AppApplication.getAppContext(),e);
			}
		}
	}

	public static String getValue(String section, String itemkey, String iniPath){
		return getValue(section,itemkey,new File(iniPath));
	}

	/**
	 * Reparses the file on every call. It returns an explanatory text instead of null, e.g. "No
	 * such section:x", so callers cannot tell that text from a stored value.
	 */
	public static String getValue(String section, String itemkey,File iniPath){
		parseIni(iniPath);

		String value = "";

		HashMap<String, String> map = caches1.get(section);

		if (map == null) {
			value = "No such section:" + section;
		} else {
			value = map.get(itemkey);
			if (value == null) {
				value = "No such item:" + itemkey;
			}
		}

		return value;
	}

	public static List<String> getSectionNames(File iniPath){
		List<String> keys = new ArrayList<String>();
		parseIni(iniPath);
		
		// Order follows HashMap iteration, not the order of sections in the file.
		for(Object key : caches1.keySet()){
			keys.add((String) key);
		}
		
		return keys;
	}

	public static Map<String, String> getItemsBySectionName(String section, File iniPath){
		parseIni(iniPath);
		
		// Null when the section is absent; otherwise the live map.
		return caches1.get(section);
	}

    @Override
    public void onSuccess(String url, JSONObject response) {
        if("/api/get-camera-diagnose".equals(url)) {
            try {
                // optString yields "" when "url" is missing, which leads to the not-supported
                // branch. A missing "result" throws and is handled below.
                this.url = response.getJSONObject("result").optString("url");
                findViewById(R.id.progress).setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(this.url)){
                    // Must run before the next line, which formats the static `createTime` set
                    // here.
                    setDiagnoseInfo(System.currentTimeMillis(), oid, this.url);
                    ((TextView) findViewById(R.id.diagnose_time)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(createTime)));
                    downloadLog();
                }else{
                    // Hides the progress shown two lines above, because no download will follow.
                    findViewById(R.id.progress).setVisibility(View.GONE);
                    ToastUtil.makeText(this, R.string.camera_not_support_diagnose, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionHandler.handleError(this, e);
            }
        }
    }

    @Override
    public void onError(String error) {

    }
}
