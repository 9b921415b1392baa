/*
 * Shows one day of a camera's cloud recordings in a grid with sticky hour headers, or a status
 * panel when nothing can be shown. Network replies arrive in onSuccess and onError, keyed by
 * request path. A recording-group reply is parsed into tsGroups, short groups are dropped, and
 * showTsGroups turns the rest into PhoneImageListData rows grouped into sections by start hour,
 * which the shared adapter renders. showState and showCloudStatus switch visibility between the
 * grid, search, not-bought and not-opened panels. onCreate must run before onCreateView, since the
 * adapter is built from columnWidth and cameraOid set there.
 */
package com.ValbeTec.camera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ValbeTec.camera.activity.CloudBuyActivity;
import com.ValbeTec.camera.activity.Historicalimage;
import com.ValbeTec.camera.adapter.PhoneCloudBaseAdapter;
import com.ValbeTec.camera.utils.ExceptionHandler;
import com.ValbeTec.camera.utils.ServerAPI;
import com.ValbeTec.camera.utils.ToastUtil;
import com.ValbeTec.camera.utils.URLSpanNoUnderline;
import com.ValbeTec.camera.utils.eventbus.RefreshDeviceListMessage;
import com.ValbeTec.camera.utils.volley.HomecareRequest;
import com.ValbeTec.camera.utils.volley.ResponseHandler;
import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.utils.DateUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.TsGroup;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ResponseListener so ResponseHandler callbacks reach onSuccess and onError, with the
 * request path as the key.
 */
public class CloudFragment extends Fragment implements ResponseHandler.ResponseListener {

    public static final String TAG = CloudFragment.class.getSimpleName();

	public final boolean isRefreshing = false;

	public StickyGridHeadersGridView gridView;
	public String cameraOid;
	public String date = "";
	public int columnWidth = 0;
	public LinearLayout searchInfo;
	public ImageView searchImg;
	public TextView searchText;
	public LinearLayout noBuyInfo;
	public TextView noBuyText;
	public TextView noBuyTextLink;
	public Button noBuyBtn;
	public LinearLayout noOpenInfo;
	public ImageView noOpenImg;
	public TextView noOpenText;
	public Button noOpenBtn;
	public LinearLayout switchLayout;
	public Button localStoreSetting;
	public Camera camera;

	public final List<TsGroup> tsGroups = new ArrayList<TsGroup>();
	/**
	 * Uses long arithmetic because of the leading 20L, since the product, 630,720,000,000 ms,
	 * would overflow an int. Leap days are ignored, and showCloudStatus compares it against expiry
	 * minus now.
	 */
	public final long expireThreshold = 20L * 365 * 24 * 3600 * 1000; // 时间差要求为20年

	/**
	 * Request code for launching CloudBuyActivity from the buy and local-store buttons.
	 */
	public static final int REQ_BUY = 1011;
	public PhoneCloudBaseAdapter adapter;

	/**
	 * List the adapter displays; each successful rebuild replaces it with a fresh copy of
	 * detailItems, which is passed to the adapter through setMlist.
	 */
	public ArrayList<PhoneImageListData> images = new ArrayList<PhoneImageListData>();

	public void setReflashCamer(boolean isReflash) {

	}

	/**
	 * Issues the camera-list request; any exception is swallowed and printed only when logging is
	 * on.
	 */
	public final Runnable refreshTask = new Runnable() {

		@Override
		public void run() {
			try {
				requestCameraList();
			} catch (Exception e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Builds the per-stream URL stored as each row's video path: oid and stream are encoded by
	 * HomecareRequest.getQuery and appended to the server's m3u8 host, or to ServerAPI.M3U8Host
	 * when that host is empty.
	 */
	private String buildTsInfoUrl(String stream) {
        Map<String, String> params = new HashMap<>();
        params.put("oid", cameraOid);
        params.put("stream", stream);
        String baseUrl = AppApplication.getServerInfo().getM3u8url();
        if ( TextUtils.isEmpty(baseUrl) ) {
            baseUrl = ServerAPI.M3U8Host;
        }
        return baseUrl + "/api/cloud/get-camera-tsinfos?" + HomecareRequest.getQuery(params);
	}

	/**
	 * Drops groups whose end minus start is under 2 (both are seconds, as showTsGroups multiplies
	 * them by 1000). The index advances only when nothing is removed, because remove shifts the
	 * next element into slot i; spans [5,1,3] leave [5,3].
	 */
	private void removeShortGroups(List<TsGroup> tsgroups) {
		for (int i = 0; i < tsgroups.size();) {
			if (tsgroups.get(i).getStreamte() - tsgroups.get(i).getStreamts() < 2) {
				tsgroups.remove(i);
			} else {
				i++;
			}
		}
	}

	/**
	 * Rebuilds detailItems from tsGroups: sorts the groups by their natural order, makes one row
	 * of restype 4 per group, and numbers sections per distinct start hour.
	 */
	private void showTsGroups() {
		detailItems.clear();
		if (tsGroups != null && !tsGroups.isEmpty()) {
			Calendar calendar = Calendar.getInstance();
			// 用于控制分段的一个，统一本段的时候播放的时间
			Map<String, Integer> headerTime = new HashMap<>();
			int startSection = 2; // 从2开始的原因是为了给最前面添加一个section1
			Collections.sort(tsGroups);
			for (int i = 0; i < tsGroups.size(); i++) {
				PhoneImageListData data = new PhoneImageListData();
				data.setRestype(4); // 设置加载的类型
				TsGroup tsGroup = tsGroups.get(i);
				Long endTime = tsGroup.getStreamte() * 1000L;
				calendar.setTime(new Date(endTime));
				Long startTime = tsGroup.getStreamts() * 1000L;
				// This second setTime replaces the end time, so the hour, minute and second below
				// come from the start time.
				calendar.setTime(new Date(startTime));
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				int seconds = calendar.get(Calendar.SECOND);
				// Duration as mm:ss from the difference in seconds: a start of 3600 s and an end
				// of 3725 s give 125 s, shown as "02:05". Minutes are not capped at 59, so 3700 s
				// shows as "61:40".
				String longTime = String.format("%02d:%02d", (endTime / 1000 - startTime / 1000) / 60, (endTime / 1000 - startTime / 1000) % 60);
				String houreStr = String.valueOf(hour);
				// Prefixes the day in date; the hour is not zero padded while minutes and seconds
				// are, so 9:05:07 follows the date.
				String detail = String.format(date + " " + houreStr + ":%02d:%02d", minute, seconds);
				// Header key is the unpadded hour plus ":00", such as "9:00"; rows with equal keys
				// share one section.
				String head = houreStr + ":00";
				data.setHeadTime(head);
				data.setDetailTime(detail);
				data.setVedioPlayTime(longTime);
				data.setVideoPath(buildTsInfoUrl(tsGroup.getStream()));
				data.setVideoStream(tsGroup.getStream());
				data.setImagePath(tsGroup.getVframeurl());
				data.setMinute(String.format("%02d:%02d", hour, minute));
				data.setVideoDurationTime((endTime - startTime) / 1000);
				data.setVideoStartTime(DateUtil.parseUpdateTime(startTime));
				data.setCamera(camera);
				// Groups starting at 9:05, 9:40 and 10:10 get sections 2, 2 and 3, because the map
				// keeps the first number handed out for each header.
				if (!headerTime.containsKey(head)) {
					data.setSection(startSection);
					// 这个申请sectione主要是为前面解析出来的数据，主要是不同时间段有不同的分类
					headerTime.put(head, startSection);
					startSection++;
				} else {
					data.setSection(headerTime.get(head));
				}
				detailItems.add(data);
			}
		}
		// A blank section-1 row is put first only when at least one group exists. The adapter then
		// gets a new copy of the list, and state 3 shows the grid.
		if (!detailItems.isEmpty()) {
			PhoneImageListData phoneLastUpdate = new PhoneImageListData();
			phoneLastUpdate.setSection(1);
			detailItems.add(0, phoneLastUpdate);
			images = new ArrayList<PhoneImageListData>(detailItems);
			adapter.setMlist(images); // 把创建出来图片地址传到外部变量中
			showState(3);
		} else {
			// With no groups, the current list is emptied in place and state 1 shows the
			// no-recording panel.
			images.clear();
			showState(1);
		}
		adapter.notifyDataSetChanged(); // 通知更新已经做好准备了
	}

	/**
	 * Cloud service states handled by showCloudStatus; OK only hides the two service panels.
	 */
	public enum CloudStatus {
		NOBUY, NOOPEN, OVERDUE, OK
	}

	/**
	 * NOBUY and OVERDUE share the not-bought panel and differ only in its text. NOOPEN shows the
	 * not-opened panel, whose image and labels depend on how far away the expiry is.
	 */
	private void showCloudStatus(CloudStatus status) {
		if (status == CloudStatus.NOBUY) {
			gridView.setVisibility(View.GONE);
			noBuyInfo.setVisibility(View.VISIBLE);
			noOpenInfo.setVisibility(View.GONE);
			switchLayout.setVisibility(View.GONE);
			searchInfo.setVisibility(View.GONE);
			noBuyText.setText(R.string.cloud_server_hasnot_buy);
		} else if (status == CloudStatus.OVERDUE) {
			gridView.setVisibility(View.GONE);
			noBuyInfo.setVisibility(View.VISIBLE);
			noOpenInfo.setVisibility(View.GONE);
			switchLayout.setVisibility(View.GONE);
			searchInfo.setVisibility(View.GONE);
			noBuyText.setText(R.string.cloud_server_has_overdue);
		} else if (status == CloudStatus.NOOPEN) {
			gridView.setVisibility(View.GONE);
			noBuyInfo.setVisibility(View.GONE);
			switchLayout.setVisibility(View.GONE);
			searchInfo.setVisibility(View.GONE);
			noOpenInfo.setVisibility(View.VISIBLE);
			// 到期时间超出20年以上的单独显示
			if (camera.getCloudStorageSetting().getExpire() - System.currentTimeMillis() >= expireThreshold) {
				noOpenImg.setImageResource(R.drawable.image_cloud_made);
				noOpenText.setText(getString(R.string.cloud_blue_no_open));
				noOpenBtn.setText(getString(R.string.cloud_storage_blue_open));
			} else {
				noOpenImg.setImageResource(R.drawable.image_cloud);
				noOpenText.setText(getString(R.string.cloud_why_buy));
				noOpenBtn.setText(getString(R.string.cloud_storage_open));
			}
		} else {
			noBuyInfo.setVisibility(View.GONE);
			noOpenInfo.setVisibility(View.GONE);
		}
	}

	/**
	 * Always hides both service panels first. States 0, 1 and 2 show search-info variants, and
	 * only 0 hides the search image; any other value, such as 3 from showTsGroups, shows the grid.
	 * The switch layout is hidden in every branch.
	 */
	private void showState(int state) {
        noBuyInfo.setVisibility(View.GONE);
        noOpenInfo.setVisibility(View.GONE);
		if (0 == state) { // 检索不到设备
			switchLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			searchImg.setVisibility(View.GONE);
			searchText.setText(R.string.search_upnp);
			searchInfo.setVisibility(View.VISIBLE);
		} else if (1 == state) { // 今天没有录像
			switchLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			searchImg.setVisibility(View.VISIBLE);
			searchText.setText(R.string.history_today_nothon);
			searchInfo.setVisibility(View.VISIBLE);
		} else if (2 == state) { // 云存储服务器问题
			switchLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			searchImg.setVisibility(View.VISIBLE);
			searchText.setText(R.string.cloud_net_error);
			searchInfo.setVisibility(View.VISIBLE);
		} else {
			switchLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			searchInfo.setVisibility(View.GONE);
		}
	}

    /**
     * Working list rebuilt by showTsGroups; the adapter is handed a copy of it rather than this
     * list.
     */
    public final ArrayList<PhoneImageListData> detailItems = new ArrayList<>(); // 保存最终的数据

    @Override
	public void onError(String path) {
		switch (path) {
		case "/api/get-cloud-storage-curpkgs":
		case "/api/set-cloud-storage-setting":
		case "/api/cloud/get-camera-tsgroups/v2":
			showState(2);
			break;
		}
	}

    @Override
	public void onSuccess(String path, JSONObject json) {
		switch (path) {
		case "/api/set-cloud-storage-setting":
			ToastUtil.makeText(R.string.suc_enable, Toast.LENGTH_SHORT).show();
			// Marks the local camera as enabled and posts a device-list refresh event before
			// redrawing the status panel.
			camera.getCloudStorageSetting().setEnabled(true);
			EventBus.getDefault().post(new RefreshDeviceListMessage(false, false, false));
			initCloudBuyTip();
			break;
		case "/api/get-cloud-storage-curpkgs":
			initCloudBuyTip();
			break;
		case "/api/list-camera":
			try {
				JSONArray array = json.getJSONArray("result");
				Gson gson = new Gson();
				Type type = new TypeToken<List<Camera>>() {
				}.getType();
				List<Camera> cameras = gson.fromJson(array.toString(), type);
				for (Camera c : cameras) {
					// Only the matching camera with a different expiry replaces the local cloud
					// setting, and the loop stops at that match. A parse error is logged, and the
					// status panel is redrawn either way.
					if (c.getOid().equals(cameraOid) && !camera.getCloudStorageSetting().getExpire().equals(c.getCloudStorageSetting().getExpire())) {
						camera.setCloudStorageSetting(c.getCloudStorageSetting());
						setReflashCamer(false);
						break;
					}
				}
			} catch (Exception e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
			}
			initCloudBuyTip();
			break;
		case "/api/cloud/get-camera-tsgroups/v2":
			try {
				// Expects result.tsgroups. tsGroups is cleared only after this lookup succeeds, so
				// a missing key keeps the previous groups and goes to ExceptionHandler.
				JSONArray array = json.getJSONObject("result").getJSONArray("tsgroups");
				Gson gson = new Gson();
				Type type = new TypeToken<List<TsGroup>>() {
				}.getType();
				tsGroups.clear();
				List<TsGroup> tsgroups = gson.fromJson(array.toString(), type);
				removeShortGroups(tsgroups);
				tsGroups.addAll(tsgroups);
				showTsGroups();
			} catch (Exception e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				ExceptionHandler.handleError(getActivity(), e);
			}
			break;
		}
	}

	public static CloudFragment newInstance() {
		return new CloudFragment();
	}

	/**
	 * 把日历设置到当天的起始点
	 *
	 */
	public void truncateToDay() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// clear() zeroes every field, so after set(year, month, day) the calendar holds midnight
		// in the default time zone.
		calendar.clear();
		calendar.set(year, month, day);
	}

	/**
	 * Without a camera, state 2 shows the server-error panel; otherwise the not-bought panel is
	 * shown.
	 */
	public void initCloudBuyTip() {
		if (camera == null) {
			showState(2);
		} else {
			showCloudStatus(CloudStatus.NOBUY); // 开始都从这导入
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		setMenuVisibility(false);
		// Keeps this instance and its lists across configuration changes.
		setRetainInstance(true);
		// The host must be Historicalimage: the camera comes from its field, while the oid comes
		// separately from the intent extra "cid".
		camera = ((Historicalimage) getActivity()).camera;
		cameraOid = getActivity().getIntent().getStringExtra("cid");
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// One third of the screen width, so 1080 px gives 360; passed to the adapter as the grid
		// column width.
		columnWidth = (int)((float)dm.widthPixels / 3);
		truncateToDay();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cloud_fragment, container, false);
		gridView = (StickyGridHeadersGridView) view.findViewById(R.id.cloud_grid);
		// Built around the current images list; later rebuilds hand the adapter new lists through
		// setMlist.
		adapter = new PhoneCloudBaseAdapter(getActivity(), images, gridView, columnWidth);
		adapter.setOid(cameraOid);
		gridView.setmHeadTitle(true);
		gridView.setAdapter(adapter);
		gridView.setHeadersIgnorePadding(true);
		gridView.setCanHeadDispach(false);
		searchInfo = (LinearLayout) view.findViewById(R.id.cloud_ly_search_info);
		searchImg = (ImageView) view.findViewById(R.id.cloud_ly_search_img);
		searchText = (TextView) view.findViewById(R.id.cloud_ly_search_text);
		noBuyInfo = (LinearLayout) view.findViewById(R.id.cloud_ly_no_buy_info);
		noBuyBtn = (Button) view.findViewById(R.id.cloud_ly_no_buy_btn);
		noBuyText = (TextView) view.findViewById(R.id.cloud_ly_no_buy_text);
		noBuyTextLink = (TextView) view.findViewById(R.id.cloud_ly_no_buy_text_link);
		noOpenInfo = (LinearLayout) view.findViewById(R.id.cloud_ly_no_open_info);
		noOpenImg = (ImageView) view.findViewById(R.id.cloud_ly_no_open_img);
		noOpenText = (TextView) view.findViewById(R.id.cloud_ly_no_open_text);
		noOpenBtn = (Button) view.findViewById(R.id.cloud_ly_no_open_btn);
		switchLayout = (LinearLayout) view.findViewById(R.id.switch_LinearLayout);
		localStoreSetting = (Button) view.findViewById(R.id.LocalStoreStetting);
		noBuyBtn.setEnabled(false);
		// 开通云存储
		noBuyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到云套餐购买页
				Intent intent = new Intent(getActivity(), CloudBuyActivity.class);
				intent.putExtra("oid", cameraOid);
				// Started from the activity, so the REQ_BUY result goes to the activity's
				// onActivityResult, not this fragment's.
				getActivity().startActivityForResult(intent, REQ_BUY);
			}
		});

		// 无服务时开启
		noOpenBtn.setOnClickListener(new View.OnClickListener() {
			// Requests cloud storage enabled with the current pristrategy; the reply returns under
			// the /api/set-cloud-storage-setting path.
			@Override
			public void onClick(View v) {
				// 调用打开云存储api接口
				HomecareRequest.setCloudSetting(camera.getOid(), true, camera.getCloudStorageSetting().getPristrategy(), new ResponseHandler("/api/set-cloud-storage-setting", getActivity(),
						CloudFragment.this));
			}
		});

		localStoreSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CloudBuyActivity.class);
				intent.putExtra("oid", cameraOid);
				getActivity().startActivityForResult(intent, REQ_BUY);
			}
		});

		// 设置点击事件打开相应的url
		String urlTxt=getString(R.string.cloud_buy_what_is);
		SpannableString spannableString = new SpannableString(urlTxt);
        // Help link from the server info, falling back to the cloud_faq string when it is empty.
        String cloudHelpUrl = AppApplication.getServerInfo().getCloudstoragehelpurl();
        if ( TextUtils.isEmpty(cloudHelpUrl) ) {
            cloudHelpUrl = getString(R.string.cloud_faq);
        }
        // The URL span and the blue colour cover the whole text, while the underline span has zero
        // length and so underlines nothing.
        spannableString.setSpan(new URLSpanNoUnderline(cloudHelpUrl), 0, urlTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.url_color_blue)), 0, urlTxt.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new UnderlineSpan(), 0, 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		noBuyTextLink.setText(spannableString);
		// LinkMovementMethod makes the URL span respond to taps.
		noBuyTextLink.setMovementMethod(LinkMovementMethod.getInstance());

		return view;
	}

    @Override
	public void onResume() {
		super.onResume();
		// Redraws the status panel each time the fragment resumes.
		initCloudBuyTip();
	}

    /**
     * The reply arrives in onSuccess under /api/list-camera.
     */
    private void requestCameraList() {
        HomecareRequest.listCamera(new ResponseHandler("/api/list-camera", getActivity(), this));
    }
}
