/*
 * Shows a status page for the device host passed in as user data: a placeholder when the host is
 * missing or in the refresh menu state, otherwise an error panel with pull-to-refresh.
 * Pull-to-refresh and the reload button both call dataReflash and then re-render through
 * updateView. For a shared camera whose share status is not "1", a bottom dialog opens once;
 * cancelling it sends a delete-invite request under a progress dialog. On success a device-list
 * refresh event is posted, and after 500 ms the app returns to MainActivity.
 */
package com.welvitor.homecare.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.JudgeBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.entity.DevHost.ShareCameraHost;
import com.welvitor.homecare.fragment.wificonfig.BaseFragment;
import com.welvitor.homecare.resideMenu.MyRelativeLayout;
import com.welvitor.homecare.resideMenu.ResideMenuState;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;

import de.greenrobot.event.EventBus;

import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class ReflashFragment extends BaseFragment implements
		JudgeBottomDialog.OnCancleListener, ResponseListener {

	private TipDialog tipDialog;
	private PullToRefreshScrollView refreshScrollView;
	private LinearLayout emptyView;
	private LinearLayout errorDataView;
	private TextView errorText;
	private Button reflashButton;
	private MyRelativeLayout routerMainLayout;

	/**
	 * Returns the user data only when it is a DevHost, else null; every method here reads the host
	 * through this, so null is the no-device case.
	 */
	private DevHost getDevHost() {
		Object obj = getUserData();
		if (obj != null && obj instanceof DevHost) {
			return (DevHost) obj;
		}
		return null;
	}

	/**
	 * Created with the fragment and used only to delay the return to MainActivity after a
	 * successful share cancellation.
	 */
	private final Handler handler = new Handler();

	/**
	 * Built at most once per fragment instance; the null check in updateView keeps later refreshes
	 * from opening it again.
	 */
	private JudgeBottomDialog shareCancelDialog;

	/**
	 * Does nothing when there is no host, so the view is not re-rendered in that case.
	 */
	private void reloadData() {
		DevHost devHost = getDevHost();
		if (devHost != null) {
			devHost.dataReflash();
			updateView();
		}
	}

	@Override
	public void reflashFragment() {
		super.reflashFragment();
		// Exceptions, such as refreshScrollView still being null before onCreateView runs, are
		// swallowed and printed only when LogSwitch.isLogOn is set.
		try {
			refreshScrollView.onRefreshComplete();
			updateView();
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}

	private void updateView() {
		DevHost devHost = getDevHost();
		if (devHost != null) {
			setFragmentTitle(devHost.getName());
			// In the refresh state pulling is disabled and the placeholder shows; in any other
			// state pulling is enabled and the error panel shows, e.g. an empty or null URL
			// selects the URL error text, any other URL the data error text.
			if (devHost.getResideMenuState() == ResideMenuState.RESIDE_MENU_STATE_REFLASH) {
				refreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
				emptyView.setVisibility(View.VISIBLE);
				errorDataView.setVisibility(View.GONE);
			} else {
				refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				emptyView.setVisibility(View.GONE);
				errorDataView.setVisibility(View.VISIBLE);
				String errorUrl = devHost.getUrl();
				if (TextUtils.isEmpty(errorUrl)) {
					errorText
							.setText(R.string.reflash_dev_url_error);
				} else {
					errorText
							.setText(R.string.reflash_dev_data_error);
				}
			}
		} else {
			setFragmentTitle("");
			refreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
			emptyView.setVisibility(View.VISIBLE);
			errorDataView.setVisibility(View.GONE);
		}

		// 判断是否有资格再使用共享设备
		if (devHost != null && devHost instanceof ShareCameraHost) {
			// Any share status other than "1", including null, opens the dialog, with this
			// fragment as its cancel listener.
			if (!"1".equals(((ShareCameraHost) devHost).getShareStatus())
					&& shareCancelDialog == null) {
				shareCancelDialog = new JudgeBottomDialog(getActivity(), this);
				shareCancelDialog.setText(R.string.wo_share_cancel_info);
				shareCancelDialog.show();
			}
		}
	}

	public static BaseFragment newInstance() {
		return new ReflashFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCancle() {
		// The progress dialog stays up until onSuccess or onError dismisses it.
		tipDialog.show();
		ZDevHost devHost = getDevHost();
		if (devHost != null) {
			// 取消分享
			String url = "/api/delete-invite-camera";
			String oid = devHost.getOid();
			String fromuid = AppApplication.signinfo.getUser()
					.getUid();
			HttpAdapterManger.getOssxRequest().deleteShareCamera(oid, fromuid,
					new ZResponse(url, this));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置是否有菜单
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View lyView = view = View.inflate(getActivity(), R.layout.reflash_fragment,
				null); // initHeadView reads its toolbar from view
		emptyView = (LinearLayout) lyView.findViewById(R.id.empty_view);
		errorDataView = (LinearLayout) lyView
				.findViewById(R.id.error_data_view);
		refreshScrollView = (PullToRefreshScrollView) lyView
				.findViewById(R.id.pull_refresh_scrollview);
		errorText = (TextView) lyView.findViewById(R.id.error_text);
		reflashButton = (Button) lyView.findViewById(R.id.reflash);
		routerMainLayout = (MyRelativeLayout) lyView
				.findViewById(R.id.ly_router_main);

		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				reloadData();
				// The refresh indicator is stopped as soon as reloadData returns.
				refreshScrollView.onRefreshComplete();
			}
		});

		tipDialog = new TipDialog(getActivity(), null);
		reflashButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 重新加载数据
				reloadData();
			}
		});
		ZDevHost devHost = getDevHost();

		// Uses the device name, or an empty title when there is no host, with the camera-setting
		// menu; updateView then sets the title again.
		initHeadView(devHost == null ? "" : devHost.getName(),
				R.menu.menu_camer_setting);
		updateView();
		return lyView;
	}

	@Override
	public void onError(String url, int errCode) {
		// Failure only closes the progress dialog; nothing is retried and the share dialog is not
		// reopened.
		tipDialog.dismiss();
	}

	@Override
	public void onSuccess(String url, Object obj) {
		tipDialog.dismiss();
		// Only the delete-invite reply is acted on; any other URL just closes the progress dialog.
		if ("/api/delete-invite-camera".equals(url)) {
			ZDevHost devHost = getDevHost();
			if (devHost != null) {
				EventBus.getDefault().post(
						new RefreshDeviceListMessage(true, false, false,
								devHost.getOid()));
			}
			// The 500 ms delay runs after the event is posted; errors while finishing back to
			// MainActivity are swallowed.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						AppApplication.finishToActivity(MainActivity.class);
						tipDialog.dismiss();
					} catch (Exception e) {
						if (LogSwitch.isLogOn) {
							e.printStackTrace();
						}
					}
				}
			}, 500);
		}
	}
}
