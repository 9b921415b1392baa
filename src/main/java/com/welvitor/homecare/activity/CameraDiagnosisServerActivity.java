/*
 * Runs a network check of a camera's servers. Tapping the button pings each entry of hosts in turn
 * on a background AsyncTask, marks each list row as success or failure, and finally rates the
 * overall result. Control passes from the click to PingTask and then to onPostExecute, which
 * records the result for hosts[pingIndex], advances pingIndex and posts StartPingRunnable for the
 * next host, so only one task runs at a time. Meanwhile setProgressRunnable nudges the progress
 * bar every 500 ms until the last host finishes. serverItems, pingIndex and progress are state
 * shared by the adapter and the runnables, and all of them are changed on the main thread.
 */
package com.welvitor.homecare.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.CoverityUtil;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.view.MyDialView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketPermission;
import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.utils.CommandConstants;

public class CameraDiagnosisServerActivity extends HomecareActivity {

	public Toolbar toolbar;
	public MyDialView dialView;
	public ImageView buttonImage;
	public LinearLayout diagnosisInfoLayout;
	public ProgressBar progressBar;
	public ListView listView;
	public TextView diagnoseResult;
	public TextView diagnoseTip;
	public TextView diagnoseStart;
	public TextView cameraSn;
	public Camera camera;

	/**
	 * Index into both hosts and serverItems of the host being checked. It is advanced only in
	 * onPostExecute, between tasks, so the background thread reads a stable value.
	 */
	public int pingIndex;
	/**
	 * Progress percentage shown by the bar. It creeps up by one per tick and jumps to each host's
	 * share when that host completes.
	 */
	public int progress;
	
	public PingTask pingTask;
	
	/**
	 * One row per host, in the same order as hosts, filled by initServer.
	 */
	public final ArrayList<ServerItem> serverItems = new ArrayList<ServerItem>();
	public final String[] hosts = {"cam-gw.server.example", "cam-gw-ct.server.example", "cam-gw-un.server.example",
			"cam-gw-cm.server.example"};
	public final Handler handler = new Handler();
	
	public final CameraDiagnosisServerAdapter adapter = new CameraDiagnosisServerAdapter(this);
	
	public CameraDiagnosisServerActivity() {
		super(R.string.null_tilte, CameraDiagnosisServerActivity.class, 2);
	}

	/**
	 * A fresh PingTask is created each time because an AsyncTask instance can be executed only
	 * once.
	 */
	public final Runnable StartPingRunnable = new Runnable() {
		@Override
		public void run() {
			pingTask = new PingTask();
			pingTask.execute();
		}
	};
	public final Runnable setProgressRunnable = new Runnable() {
		@Override
		public void run() {
			// The bar may only creep to 5 below the share reached once the current host finishes.
			// With 4 hosts and pingIndex 0 the cap is 25, so values 0 to 19 are shown and the bar
			// then waits for the real result.
			if (progress + 5 < 100 / hosts.length * (pingIndex + 1)) {
				progressBar.setProgress(progress);
			}
			progress++;
			// Reposts itself until onPostExecute removes it after the last host or once the
			// activity is closing.
			handler.postDelayed(this, 500);
		}
	};
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_diagnosis_server);
		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 显示左箭头
		// The camera must be read before initView, which uses it for the serial text.
		camera = (Camera) getIntent().getSerializableExtra("camera");
		initView();
		initServer();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Row names are the tip string plus 1 to hosts.length. Every row starts as DIAGNOSING, so each
	 * one shows its spinner until its own host finishes.
	 */
	public void initServer() {
		for (int i = 0; i < hosts.length; i++) {
			ServerItem serverItem = new ServerItem();
			serverItem.name = getResources().getString(R.string.zhc_cfg_server_diagn_tip_server) + (i + 1);
			serverItem.state = ServerState.DIAGNOSING;
			serverItems.add(serverItem);
		}
	}
	
	public void initView() {
		dialView = (MyDialView) findViewById(R.id.myDialView);
		buttonImage = (ImageView) findViewById(R.id.button_image);
		diagnosisInfoLayout = (LinearLayout) findViewById(R.id.diagnosis_info_layout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		listView = (ListView) findViewById(R.id.listview);
		diagnoseResult = (TextView) findViewById(R.id.diagnose_result);
		diagnoseTip = (TextView) findViewById(R.id.diagnose_tip);
		diagnoseStart = (TextView) findViewById(R.id.diagnose_start);
		cameraSn = (TextView) findViewById(R.id.camera_sn);
		if (camera != null) {
			cameraSn.setText(getResources().getString(R.string.zhc_cfg_server_diagn_sn) + camera.getOid());
		}
		listView.setAdapter(adapter);
		diagnosisInfoLayout.setVisibility(View.INVISIBLE);
		diagnoseResult.setVisibility(View.GONE);
		diagnoseTip.setText(getResources().getString(R.string.zhc_cfg_server_diagn_tip_ready));
		// Starts the whole check. The button is hidden so a second tap cannot launch a parallel
		// run that would share pingIndex.
		buttonImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Slides the info layout up from one of its own heights below into place over 500
				// ms.
				TranslateAnimation animation = new TranslateAnimation(
					    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					    0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
					    Animation.RELATIVE_TO_SELF, 0.0f);
				animation.setDuration(500);
				diagnosisInfoLayout.startAnimation(animation);
				dialView.startAction();			//控制刻度
				buttonImage.setVisibility(View.GONE);
				diagnosisInfoLayout.setVisibility(View.VISIBLE);
				diagnoseStart.setVisibility(View.GONE);
				diagnoseTip.setText(getResources().getString(R.string.zhc_cfg_server_diagn_tip_working));
				pingTask = new PingTask();
				pingTask.execute();
				handler.post(setProgressRunnable);
			}
		});
	}

	/**
	 * Counts FAILURE rows to choose one of three verdicts. Zero failures is good, all rows failed
	 * is bad, and anything between, such as 1 of 4, is medium.
	 */
	public void showPingResult() {
		dialView.stopAction();
		int FailCount = 0;
		for (int i = 0; i < serverItems.size(); i++) {
			if (serverItems.get(i).state == ServerState.FAILURE) {
				FailCount++;
			}
		}
		if (FailCount == 0) {
			diagnoseResult.setText(getResources().getString(R.string.zhc_cfg_server_diagn_result_good));
		} else if (FailCount == serverItems.size()) {
			diagnoseResult.setText(getResources().getString(R.string.zhc_cfg_server_diagn_result_bad));
		} else {
			diagnoseResult.setText(getResources().getString(R.string.zhc_cfg_server_diagn_result_medium));
		}
		diagnoseResult.setVisibility(View.VISIBLE);
		diagnoseTip.setText(getResources().getString(R.string.zhc_cfg_server_diagn_tip_finish));
	}

	/**
	 * Checks the single host at hosts[pingIndex] and returns whether its command exited with
	 * status 0.
	 */
	public class PingTask extends AsyncTask<Void, Void, Boolean>{
		@Override
		public Boolean doInBackground(Void... params) {
			String url = hosts[pingIndex];
			Boolean isSuccess = null;
			InputStream inputStream = null;
			BufferedReader reader = null;
			// the command to run for each host is looked up in CommandConstants
			CommandConstants.putkey(url, url);
			String cmd = CommandConstants.getMap().get(url);
			// With no command mapped, the task returns null without running a process.
			if (cmd == null) {
				return isSuccess;
			}
			Process process = null;
			try {
				process = Runtime.getRuntime().exec(cmd);
				
				inputStream = process.getInputStream();
				reader = new BufferedReader(new InputStreamReader(inputStream));
				String result = null;
				StringBuilder sb = new StringBuilder();
				CoverityUtil.checkPermission(new SocketPermission(cmd,
						"connect"));
				// Standard output is drained before waitFor so the child cannot stall on a full
				// pipe. The output is only logged, not parsed.
				while ((result = reader.readLine()) != null) {
					sb.append(result);
					NewLog.debug("tltest", result);
				}
				// Only the exit code decides the result. Exit code 0 means success, and any other
				// code, an IOException or an interruption counts as failure.
				int i = process.waitFor();
				if (i == 0) {
					isSuccess = true;
				} else {
					isSuccess = false;
				}
			} catch (IOException e) {
				isSuccess = false;
			} 
			catch (InterruptedException e) {
				isSuccess = false;
			}
			finally {
				// The streams are closed and the process destroyed whether or not the command
				// succeeded, so no child process or pipe outlives the task.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						if(LogSwitch.isLogOn){
							e.printStackTrace();
						}
					}
				}
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						if(LogSwitch.isLogOn){
							e.printStackTrace();
						}
					}
				}
				if (process != null) {
					try {
						process.getErrorStream().close();
					} catch (IOException e) {
						if(LogSwitch.isLogOn){
							e.printStackTrace();
						}
					}
					process.destroy();
				}
			}
			return isSuccess;
		}

		@Override
		public void onPostExecute(Boolean isSuccess) {
			try {
				// If the screen is closing, the ticker is stopped and no further host is
				// scheduled, which ends the chain.
				if (isFinishing()) {
					handler.removeCallbacks(setProgressRunnable);
					return;
				}

				if (isSuccess) {
					serverItems.get(pingIndex).state = ServerState.SUCCESS;
				} else {
					serverItems.get(pingIndex).state = ServerState.FAILURE;
				}
				adapter.notifyDataSetChanged();

				// For a host that is not the last, the bar jumps to its share and the next host is
				// started after 500 ms. With 4 hosts, finishing index 1 sets 100 / 4 * 2 = 50 and
				// moves on to index 2. The last host sets 100, stops the ticker and shows the
				// verdict.
				if (hosts.length > pingIndex + 1) {
					int per = 100 / hosts.length * (pingIndex + 1);
					progressBar.setProgress(per);
					progress = per;
					pingIndex++;
					handler.postDelayed(StartPingRunnable, 500);
				} else {
					progressBar.setProgress(100);
					handler.removeCallbacks(setProgressRunnable);
					showPingResult();
				}
			}
			catch (Exception e) {
				if(LogSwitch.isLogOn){
					e.printStackTrace();
				}
			}
		}

		
	}

	/**
	 * Integer states stored in ServerItem.state and switched on in getView. IDLE is never assigned
	 * in this screen.
	 */
	public static class ServerState {
		public static final int IDLE = 0;
		public static final int DIAGNOSING = 1;
		public static final int SUCCESS = 2;
		public static final int FAILURE = 3;
	}

	public class ServerItem {
		public String name;
		public int state;
	}

	public class CameraDiagnosisServerAdapter extends BaseAdapter {
		public final Context context;
		public ViewHolder holder;

		public CameraDiagnosisServerAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return serverItems.size();
		}

		/**
		 * Returns the position itself rather than the ServerItem, and getItemId does the same.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the tag's ViewHolder. It then shows exactly one of the
		 * spinner, success icon or fail icon to match the row's state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.adapter_camera_diagnosis_server, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.server_name);
				holder.successView = (ImageView) convertView.findViewById(R.id.success);
				holder.failView = (ImageView) convertView.findViewById(R.id.fail);
				holder.progressView = (ProgressBar) convertView.findViewById(R.id.diagnosissing);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameView.setText(serverItems.get(position).name);
			switch (serverItems.get(position).state) {
				case ServerState.IDLE:
					holder.successView.setVisibility(View.GONE);
					holder.failView.setVisibility(View.GONE);
					holder.progressView.setVisibility(View.GONE);
					break;
				case ServerState.DIAGNOSING:
					holder.successView.setVisibility(View.GONE);
					holder.failView.setVisibility(View.GONE);
					holder.progressView.setVisibility(View.VISIBLE);
					break;
				case ServerState.SUCCESS:
					holder.successView.setVisibility(View.VISIBLE);
					holder.failView.setVisibility(View.GONE);
					holder.progressView.setVisibility(View.GONE);
					break;
				case ServerState.FAILURE:
					holder.successView.setVisibility(View.GONE);
					holder.failView.setVisibility(View.VISIBLE);
					holder.progressView.setVisibility(View.GONE);
					break;
				// Unknown state values hide all three indicators, the same as IDLE.
				default:
					holder.successView.setVisibility(View.GONE);
					holder.failView.setVisibility(View.GONE);
					holder.progressView.setVisibility(View.GONE);
					break;
			}
			return convertView;
		}
		
		public class ViewHolder {
			public TextView nameView;
			public ImageView successView;
			public ImageView failView;
			public ProgressBar progressView;
		}
		
	}

}
