/*
 * Drives the in-app self-update dialog and the download of the new APK. getView binds the dialog
 * widgets, sets filePath under the app's files directory and picks a starting downloadState from
 * whether a matching file is already there. A download click either installs that file or starts a
 * DownloadTask2, which copies the model URL into filePath on a background thread and publishes
 * progress roughly every two percent. onPostExecute then installs the file or records a failure,
 * using setDown_state for forced updates and downloadComplete/downloadFailed otherwise. The UI
 * thread and the task share downloadState and isExit, and download and the click handlers need
 * getView to have run first.
 */
package com.welvitor.homecare.updataAPK;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Connectivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import lib.zte.base.eventbus.ExitAppEvent;
import lib.zte.base.eventbus.TirenNeedMessage;

/**
 * 
 * 自升级 提供下载处理,提示对话框处理
 * 
 */
public class SelfAppUpdateOperator extends AppUpdateOperator {

	/** 进度条 */
	public ProgressBar progressBar;
	/** 下载完成后的确定按钮 */
	public Button downloadButton;
	/** 下载完成后的取消按钮 */
	public Button cancelButton;
	/** 版本强制用时，下载进度页面 */
	public RelativeLayout downloadProgressLayout;
	/** 版本强制用时，下载成功后页面文本 */
	public TextView downloadSuccessText;
	/** 消息 */
	public TextView messageText;
	/** 标题 */
	public TextView titleText;
	/** 版本信息 */
	public TextView versionText;
	/**
	 * Shown only while the device is on mobile data, as set by showMobileConnectTip.
	 */
	public TextView netnoWifiTipText; // 流量提醒
	/**
	 * Closes the dialog; on a forced update it also clears the update manager and posts the
	 * app-exit events.
	 */
	public ImageView exitImage;

	/** 云端文件名称 */
	public static final String APK_FILE_NAME = "homecare.apk";

	/**
	 * 连接超时
	 */
	public final int timeout = 10000;

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param isforcupdate
	 *            是否为强制升级
	 */
	public SelfAppUpdateOperator(Context context, boolean isforcupdate) {
		super(context, isforcupdate);
	}



	/**
	 * 获得本地文件路径
	 * 
	 */
	private void prepareFilePath(String fileName) {
		try {
			// Downloads go to <filesDir>/homecareDownload/, and mkdirs creates any missing parent
			// folders; any exception is only logged and leaves filePath unchanged.
			File myDocuments = new File(AppApplication.getInstance().getApplicationContext().getFilesDir()
					.getAbsolutePath() + "/homecareDownload/");
			if (!myDocuments.exists()) {
				myDocuments.mkdirs();
			}
			// For example ".../files/homecareDownload/homecare.apk" when called with
			// APK_FILE_NAME.
			filePath = myDocuments.getAbsolutePath() + "/" + fileName;
		} catch (Exception e) {
			if(LogSwitch.isLogOn){
				e.printStackTrace();
			}
		}
	}

	/**
	 * 更新按钮状态（强制升级和非强制升级都可使用）
	 */
	private void notifyStateChanged() {
		// Does nothing while the dialog is hidden, so the widgets only catch up on a later call
		// such as the one getView makes.
		if (isShowing()) {
			boolean isEnable = true;
			String state = "";
			// Only DOWNLOGING disables the button, so a second download cannot start while one
			// runs; every other state leaves it clickable with a state-specific label.
			switch (downloadState) {
			case DOWNSUCC:
				isEnable = true;
				state = context.getString(R.string.update_downsucc);
				break;
			case DOWNFAILT:
				isEnable = true;
				state = context.getString(R.string.update_downfault);
				break;
			case DOWNLOGING:
				isEnable = false;
				state = context.getString(R.string.update_downloding);
				break;
			default:
				isEnable = true;
				state = context.getString(R.string.update_download);
				break;
			}
			downloadButton.setText(state);
			downloadButton.setEnabled(isEnable);
			// 如果不是强制升级，还要控制取消按钮
			cancelButton.setVisibility(
					(downloadState == DOWN_STATE.DOWNLOGING || isForceUpdate()) ? View.GONE
							: View.VISIBLE);
			// The broadcast carries the same label, enabled flag and cancel visibility (a
			// View.GONE or View.VISIBLE constant), so receivers of "upgrad.dialog.refresh" can
			// mirror this dialog.
			Intent intent = new Intent("upgrad.dialog.refresh");
			intent.putExtra("state", state);
			intent.putExtra("enable", isEnable);
			intent.putExtra(
					"cancelVisible",
					(downloadState == DOWN_STATE.DOWNLOGING || isForceUpdate()) ? View.GONE
							: View.VISIBLE);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 版本强制升级：更新画面显示
	 */
	private void refreshViews() {
		// 如果是强制升级
		if (isForceUpdate()) {
			// The layout is made visible first, then hidden again for DOWNSUCC, WILLDOWN and any
			// other state; DOWNFAILT shows the failure text without the bar, and DOWNLOGING shows
			// the bar without the text.
			downloadProgressLayout.setVisibility(View.VISIBLE);
			switch (downloadState) {
			case DOWNSUCC:
				// 下载成功
				downloadProgressLayout.setVisibility(View.INVISIBLE);
				break;
			case DOWNFAILT:
				// 下载失败
				downloadSuccessText.setVisibility(View.VISIBLE);
				downloadSuccessText.setText(R.string.update_downfail);
				progressBar.setVisibility(View.GONE);
				break;
			case DOWNLOGING:
				// 下载中
				downloadSuccessText.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				break;
			case WILLDOWN:
				// 等待下载
				downloadProgressLayout.setVisibility(View.INVISIBLE);
				break;
			default:
				// 默认不显示
				downloadProgressLayout.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}

	/**
	 * 下载操作
	 */
	@Override
	public void download() {

		// 消除通知
		UpdateNotification.cancel(context);
		// 关闭系统对话框
		Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Closes system dialogs, such as the notification shade, before installing or starting the
		// download.
		context.sendBroadcast(closeDialogs);
		// Uses the same dispatch as the download button: an existing file is installed, a running
		// download only re-applies its state to refresh the UI, and any other state starts a new
		// task.
		switch (downloadState) {
		case DOWNSUCC:
			installApk(filePath);
			break;
		case DOWNLOGING:
			// 下载中，不进行点击
			setDown_state(DOWN_STATE.DOWNLOGING);
			break;
		default:
			// 下载初始化进度信息
			progressBar.setProgress(0);
			// 下载开始
			setDown_state(DOWN_STATE.DOWNLOGING);

			// A new task is built on every start because an AsyncTask instance can be executed
			// only once.
			DownloadTask2 task = new DownloadTask2();
			task.execute(AppUpdateManager.getInstance().getmUpMode().getUrl());
			break;
		}
	}

	/**
	 * 下载完成，安装应用
	 * 
	 * @param filePath
	 */
	@Override
	public void downloadComplete(String filePath) {
		// After the base handling the buttons are refreshed; installation is skipped when isExit
		// is set.
		super.downloadComplete(filePath);

		// 下载成功
		notifyStateChanged();
		if (!isExit) {
			// 关闭系统对话框
			Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			context.sendBroadcast(closeDialogs);
			installApk(filePath);
		}
	}

	@Override
	public void downloadFailed(String failReason) {
		super.downloadFailed(failReason);

		// Refreshes the buttons so they show the failure label and the cancel button comes back
		// for non-forced updates.
		notifyStateChanged();
	}

	@Override
	public void downloadPercent(int percent, long downloadSize, long sumSize) {
		// Passes progress straight to the base class; onProgressUpdate reaches it only for
		// non-forced updates.
		super.downloadPercent(percent, downloadSize, sumSize);
	}

	@Override
	public View getView() {
		// The base call runs before the lookups below, which read the inherited view field.
		super.getView();
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		downloadButton = (Button) view.findViewById(R.id.download);
		cancelButton = (Button) view.findViewById(R.id.cancel);
		downloadProgressLayout = (RelativeLayout) view
				.findViewById(R.id.downloadProgressLayout);
		downloadSuccessText = (TextView) view
				.findViewById(R.id.downloadSuccess);
		messageText = (TextView) view.findViewById(R.id.message);
		titleText = (TextView) view.findViewById(R.id.title);
		versionText = (TextView) view.findViewById(R.id.version);
		netnoWifiTipText = (TextView) view.findViewById(R.id.netnoWifiTip);
		exitImage = (ImageView) view.findViewById(R.id.exit);
		// 设置本地路径
		prepareFilePath(APK_FILE_NAME);
		// 判断目标文件是否存在
		if (isFileExist(filePath, AppUpdateManager.getInstance().getmUpMode().getCode())) {
			// 目标文件存在，则更新状态为“下载成功”
			setDown_state(DOWN_STATE.DOWNSUCC);
		} else {
			// 状态为“等待下载”或“下载成功”时重置，否则保持当前状态
			if (downloadState == DOWN_STATE.WILLDOWN
					|| downloadState == DOWN_STATE.DOWNSUCC) {
				// 删除此文件并更新状态为“等待下载”
				deletefile(filePath);
				// A file that fails isFileExist is deleted and the state goes back to WILLDOWN.
				// For example, a leftover file while the state is DOWNSUCC means a fresh download
				// on the next click.
				setDown_state(DOWN_STATE.WILLDOWN);
			} else {
				// Re-applying DOWNLOGING or DOWNFAILT pushes that state through notifyStateChanged
				// and refreshViews for the freshly bound widgets.
				setDown_state(downloadState);
			}
		}
		// 全局更新信息
		titleText.setText(AppUpdateManager.getInstance().getmUpMode().getTitle());
		messageText.setText(AppUpdateManager.getInstance().getmUpMode()
				.getVersionlabel());
		versionText.setText(AppUpdateManager.getInstance().getmUpMode().getVersion());
		// Shows the data-usage tip when the current connection is mobile.
		showMobileConnectTip(Connectivity.isConnectedMobile(context));
		// 取消按钮显示
		cancelButton
				.setVisibility((downloadState == DOWN_STATE.DOWNLOGING || isForceUpdate()) ? View.GONE
						: View.VISIBLE);
		// 确认下载按钮监听
		downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 重置非退出标识
				isExit = false;

				// isExit is cleared first, so a task started here, or one still running, has its
				// progress and result handled again.
				switch (downloadState) {
				case DOWNSUCC:
					// 因为前面已经判断了文件是否存在所以直接安装
					installApk(filePath);
					break;
				case DOWNLOGING:
					// 正在进行，不进行点击
					setDown_state(DOWN_STATE.DOWNLOGING);
					break;
				default:
					// 下载初始化进度信息
					progressBar.setProgress(0);
					// 下载开始
					if (isForceUpdate()) {
						// A forced update stays on screen, so setDown_state refreshes it at once;
						// a non-forced dialog is finished right after, so only the field is set.
						setDown_state(DOWN_STATE.DOWNLOGING);
					} else {
						downloadState = DOWN_STATE.DOWNLOGING;
					}
					DownloadTask2 task = new DownloadTask2();
					task.execute(AppUpdateManager.getInstance().getmUpMode()
							.getUrl());
					break;
				}
				// 非强制升级后点击时销毁对象
				if (!isForceUpdate()) {
					// The dialog closes, but the download keeps running and reports through
					// downloadPercent, downloadComplete and downloadFailed.
					finish();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		exitImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				if (isForceUpdate()) {
					// Forced updates cannot be declined, so closing the dialog clears the manager
					// and asks the app to exit.
					AppUpdateManager.getInstance().clear();
					// 结束应用
					EventBus.getDefault().post(new ExitAppEvent());
					// 结束tiren
					EventBus.getDefault().post(new TirenNeedMessage(false));
				}
			}
		});
		// 返回显示子view
		return view;
	}

	/**
	 * 设置下载更新状态
	 * 
	 */
	public void setDown_state(DOWN_STATE state) {
		// The state is stored first because notifyStateChanged and refreshViews both read
		// downloadState.
		this.downloadState = state;
		notifyStateChanged();
		refreshViews();
	}

	/*
	 * 版本更新是否继续依赖网络配置
	 */
	@Override
	public void showMobileConnectTip(boolean isMobileConnected) {
		// The null check lets this run before getView has bound the widget.
		if (netnoWifiTipText != null) {
			netnoWifiTipText
					.setVisibility(isMobileConnected ? View.VISIBLE : View.GONE);
		}
	}

	// 下载任务
	public class DownloadTask2 extends AsyncTask<String, Long, Boolean> {

		// 执行后台操作 在doInBackground方法中执行
		@Override
		public Boolean doInBackground(String... params) {
			// Becomes true once the copy loop ends without an exception, including when isExit
			// stopped it early; onPostExecute ignores the result in that case.
			boolean flag = false;
			String url = params[0];
			// 判断url是否为null or 空
			if (!TextUtils.isEmpty(url)) {
				InputStream is = null;
				OutputStream os = null;
				try {
					URL uri = new URL(url); // 申请url链接
					HttpURLConnection connection = (HttpURLConnection) uri
							.openConnection();// 用于发送 HTTP 请求的连接
					// Both the connect and read timeouts use the 10000 ms timeout field.
					connection.setConnectTimeout(timeout);// 连接超时
					connection.setReadTimeout(timeout);// 读取数据超时
					is = connection.getInputStream(); // 下载的输入流
					File file = new File(filePath); // 待写入的文件路径
					try {
						// A failure here is only logged; the FileOutputStream below creates or
						// truncates the file anyway.
						file.createNewFile(); // 创建新文件
					} catch (IOException e) {
						if(LogSwitch.isLogOn){
							e.printStackTrace();
						}
					}
					os = new FileOutputStream(file); // 相应文件的输出流
					byte[] buffer = new byte[1024]; // 设置字节数
					int nRead = 0;
					long nSum = 0;
					// getContentLength returns -1 when the server sends no length, and then no
					// progress is published.
					long contentLength = (long) connection.getContentLength(); // 获取文件长度
					long lastProcess = (long) 0; // 上一次更新进度记录
					// isExit is checked before each 1024-byte read, so setting it stops the copy
					// within one chunk.
					while (!isExit && (nRead = is.read(buffer)) != -1) {
						os.write(buffer, 0, nRead); // 写入缓存系统
						nSum += nRead; // 已下载文件长度
						if (contentLength > 0) {
							// The long arithmetic avoids overflow for large files. Example:
							// 1,024,000 of 5,000,000 bytes gives 102,400,000 / 5,000,000 = 20.
							long downPercent = nSum * 100 / contentLength;
							// Publishes at 100% or once the value is at least two points above the
							// last one published. Example: after 20, the next update goes out at
							// 22.
							if ((downPercent == 100)
									|| (downPercent - lastProcess) > 1) {
								lastProcess = downPercent;
								Long[] publishProcess = { downPercent, nSum,
										contentLength };
								// 发布更新
								publishProgress(publishProcess);
							}
						}
					}
					os.flush(); // 刷新缓存
					// The stream is closed here on success and again in finally; closing an
					// already-closed stream has no effect.
					os.close(); // 关闭缓存 等同于flush后再关闭
					if (is != null) {
						is.close(); // 关闭输入流
					}
					flag = true;
				} catch (MalformedURLException e) {
					if(LogSwitch.isLogOn){
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					if(LogSwitch.isLogOn){
						e.printStackTrace();
					}
				} catch (IOException e) {
					if(LogSwitch.isLogOn){
						e.printStackTrace();
					}
				} catch (Exception e) {
					if(LogSwitch.isLogOn){
						e.printStackTrace();
					}
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							if(LogSwitch.isLogOn){
								e.printStackTrace();
							}
						}
					}
					if (null != is) {
						try {
							is.close();
						} catch (IOException e) {
							if(LogSwitch.isLogOn){
								e.printStackTrace();
							}
						}
					}
				}
			}
			return flag;
		}

		// 后台完成操作后，更新UI
		@Override
		public void onPostExecute(Boolean result) {

			// The whole result is dropped while isExit is set.
			if (!isExit) {
				// 如果强制升级
				if (isForceUpdate()) {
					// 判断目标文件是否存在
					if (isFileExist(filePath, AppUpdateManager.getInstance()
							.getmUpMode().getCode())
							&& result) {
						// 目标文件存在且结果为下载成功
						// 更新状态为“下载成功”
						setDown_state(DOWN_STATE.DOWNSUCC);
						// 安装文件
						installApk(filePath);
					} else {
						// 目标文件不存在或者结果为下载失败
						// 更新状态为“下载失败”
						setDown_state(DOWN_STATE.DOWNFAILT);
						// 删除此文件
						deletefile(filePath);
					}
				} else {
					// 判断目标文件是否存在
					if (isFileExist(filePath, AppUpdateManager.getInstance()
							.getmUpMode().getCode())
							&& result) {
						// 目标文件存在且结果为下载成功
						// 更新状态为“下载成功”
						downloadState = DOWN_STATE.DOWNSUCC;
						// The state is set directly because downloadComplete refreshes the buttons
						// itself and then installs the file.
						downloadComplete(filePath);
					} else {
						// 目标文件不存在或者结果为下载失败
						// 更新状态为“下载失败”
						deletefile(filePath);
						// The partial or invalid file is deleted before the failure is recorded
						// and reported.
						downloadState = DOWN_STATE.DOWNFAILT;
						downloadFailed(context
								.getString(R.string.update_downfail));
					}
				}
			}
		}

		// 实现UI操作方法
		@Override
		public void onProgressUpdate(Long... values) {
			if (!isExit) {
				if (isForceUpdate()) {
					// Forced updates move this dialog's own bar, while non-forced ones go through
					// downloadPercent.
					if (getProgressBar(SelfAppUpdateOperator.this) != null) {
						getProgressBar(SelfAppUpdateOperator.this).setProgress(
								values[0].intValue());
					}
				} else {
					// 实现进度条更新
					downloadPercent(values[0].intValue(), values[1], values[2]);
				}
			}
		}
	}

	/**
	 * Gives code that only holds an operator reference access to its bar; it is null until getView
	 * has run.
	 */
	public static ProgressBar getProgressBar(SelfAppUpdateOperator operator) {
		return operator.progressBar;
	}
}
