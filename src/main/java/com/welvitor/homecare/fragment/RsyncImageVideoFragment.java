/*
 * Lists the motion recordings held on a camera's local storage (SD card or NAS) by pulling index
 * files and thumbnails from the device with an rsync binary, through a relay address fetched over
 * HTTP. The pull runs in stages tracked by rsyncStep: each stage first requests the relay channel,
 * and onSuccess then starts the matching AsyncTask. The stages are the .dir_index calendar of
 * recorded days, then the .file_index of one day, then that day's files. The two Runnables poll
 * task status every two seconds to chain the stages. The parsed records become PhoneImageListData
 * rows, grouped by day and hour under sticky headers; pulling the grid loads the next or previous
 * recorded day. Deletion is a remove request per date, after which the list and the calendar are
 * pruned locally.
 */
package com.welvitor.homecare.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerViewGrid;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.Historicalimage;
import com.welvitor.homecare.adapter.RsyncVideoListNewAdapter;
import com.welvitor.homecare.entity.CalendarChooseData;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.CoverityUtil;
import com.welvitor.homecare.utils.DateUtil;
import com.welvitor.homecare.utils.EventReporter.CAEventReporter;
import com.welvitor.homecare.utils.EventReporter.CameraAlbumEventReporter;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.eventbus.RefreshDevMessage;
import com.welvitor.homecare.utils.eventbus.ShowDeleteView;
import com.welvitor.homecare.view.CalendarChoosePW;
import com.welvitor.homecare.widget.OnRecyclerItemClickListener;
import com.welvitor.homecare.widget.RecyclerViewItemDecoration;

import de.greenrobot.event.EventBus;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilePermission;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketPermission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.zte.base.utils.CamUtils;
import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraCloudCalender;
import lib.zte.homecare.entity.RsyncLocalStroeRelay;
import lib.zte.homecare.utils.CommandConstants;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.homecare.znative.CylaRo;

/**
 * Acts as the ResponseListener for both endpoints it calls, the relay-channel query and the remove
 * request, and tells them apart by URI in onSuccess and onError.
 */
public class RsyncImageVideoFragment extends Fragment implements View.OnTouchListener, ResponseListener {
    public static final String TAG = RsyncImageVideoFragment.class.getSimpleName();

    /**
     * Request code for the local-storage settings screen; its "result" extra equal to "on" sets
     * isLocalStoreOn in onActivityResult.
     */
    public static final int REQUEST_LOCALSTORE_SETTING = 3;
    /**
     * Request code for the delete screen, whose "data" extra carries the PhoneImageListData
     * entries to drop from the adapter list.
     */
    public static final int DELETE_RSYNC_FILES = 0x1122;
    /**
     * Merge modes read by buildImageListFor: replace discards the current rows, append adds the
     * new day at the end (pull up), prepend inserts it at the top (pull down).
     */
    public static final int LOAD_REPLACE = 0;
    public static final int LOAD_APPEND = 1;
    public static final int LOAD_PREPEND = 2;
    /**
     * Pool shared by every instance; the tasks are started with executeOnExecutor on it, not on
     * AsyncTask's serial default, so a video-file pull can still be running when a new index pull
     * starts.
     */
    public static final ExecutorService exec = Executors.newFixedThreadPool(10);
    /**
     * Keys are yyyyMMdd day strings set to true for each day marked in .dir_index;
     * waitInitRunnable skips the network for days absent here, and deletion removes fully emptied
     * days.
     */
    public final HashMap<String, Boolean> mhasRecord = new HashMap<String, Boolean>();
    /**
     * Records parsed from the last .file_index read, rebuilt on each fetch and cleared when
     * reading fails, so the list builders never see rows from an older day.
     */
    public final List<RsyncFileInfo> fileInfoList = new ArrayList<RsyncFileInfo>();
    public final String rsyncUser = CylaRo.getInstence().getRsync();
    public Historicalimage historicalImage;
    public RsyncVideoListNewAdapter mAdapter;
    public boolean isBackFromVideoView;
    public boolean isLocalStoreOn;
    public boolean isDeleting;
    public PullToRefreshRecyclerViewGrid contentGrid;
    public ImageView tfcardImage;
    public ImageView processingImage;
    public ImageView calendarButton;
    public TextView notInLanText;
    public LinearLayout infoLayout;
    public TipDialog tipDialog;
    public AnimationDrawable loadingAnimation;
    public int thumbWidth;
    public int thumbSize;
    public String headDate;
    public CameraCloudCalender calendarData;
    public String localRootPath;
    /**
     * yearMonth holds the leading value of the last calendar record parsed; rsyncStep picks the
     * stage onSuccess launches (0 calendar, 1 day index, 2 day files); indexVersion is 10 or 11
     * from the last index header and decides the file-name layout.
     */
    public int dayCount, yearMonth, rsyncStep, indexVersion;
    public String cid;
    /**
     * The paths are fixed in onCreate; relayServer and relayPort come only from the relay
     * response, so no rsync command may be built before the first successful relay query.
     */
    public String rsyncBinaryPath, passwordFilePath, storageType, relayServer, relayPort;
    /**
     * Each child process is kept so that the next run of the same stage, stopRsync or
     * stopRsyncGetFile can destroy it.
     */
    public Process dirIndexProcess;
    public Process fileListProcess;
    public Process getVideoProcess;
    /**
     * Day being shown, in yyyy-MM-dd form; set to today in onCreateView, then replaced by the
     * latest recorded day when the calendar is parsed, by a calendar pick, by pull refresh and by
     * deletion.
     */
    public String selectedDate;
    /**
     * Set when onDestroy finds the list or file task running, so the list task's onPostExecute
     * skips disk pruning and the result display once.
     */
    public boolean wasRunningOnDestroy;
    public Camera camera;
    public String excludeListPath;
    /**
     * AsyncTask instances run only once, so the list and file tasks are replaced before each run;
     * the fields also give the Runnables and onDestroy a non-null status to test.
     */
    public RsyncInitTask RsyncInitTask;
    public RsyncGetVideoListTask RsyncTask;
    public RsyncGetVideoFilesTask videoFilesTask;
    public String imageFileName;
    public String[] imagePaths;
    public List<String> imagePathList;
    /**
     * 0 means the whole selected day was deleted, 1 means only checked rows; the starting 2
     * matches neither, so reportDeleteEvent sends nothing until a deletion has run.
     */
    public int deleteMode = 2;
    public boolean canDelete = true;
    /**
     * While retrying is set, each list-task run checks with checkDeleteDone whether the deletion
     * shows in the refreshed index, giving up after retryCount reaches 8.
     */
    public boolean retrying;
    public int retryCount;
    /**
     * File-list token of the last checked row handed to the remove request; checkDeleteDone
     * searches the refreshed index for it.
     */
    public String lastFileList = "";
    public final int pageSize = 50;
    /**
     * imageList backs the adapter; newImageList collects the rows built from one day's index
     * before they are merged according to loadMode.
     */
    public ArrayList<PhoneImageListData> imageList = new ArrayList<>();
    public final ArrayList<PhoneImageListData> newImageList = new ArrayList<>();
    public int loadMode;
    /**
     * Date key yyyyMMdd mapped to comma-joined file-list chunks, one remove request per chunk.
     */
    public final HashMap<String, ArrayList<String>> fileListByDate = new HashMap<String, ArrayList<String>>();

    public final Handler handler = new Handler();
    /**
     * Waits for the calendar stage before asking for the day index; it is posted by getData and
     * reflash, and again after a failed delete check.
     */
    public final Runnable waitInitRunnable = new Runnable() {
        @Override
        public void run() {
            NewLog.debug("tltest", "WaitRsyncInitTaskRunnable start");
            // Continues once the calendar task has finished, or when a list task is already
            // running.
            if (RsyncInitTask.getStatus() == AsyncTask.Status.FINISHED
                    || RsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                if (!TextUtils.isEmpty(selectedDate)) {
                    // Turns yyyy-MM-dd into the yyyyMMdd form used as mhasRecord keys; a
                    // selectedDate without two dashes would throw here.
                    String[] str = selectedDate.split("-");
                    String dateInfo = str[0] + str[1] + str[2];
                    if(mhasRecord.containsKey(dateInfo) && mhasRecord.get(dateInfo)){
                        // Stage 1: the relay response starts a fresh list task for selectedDate.
                        rsyncStep = 1;

                        HttpAdapterManger.getCameraRequest().GetLocalRsyncRelay(AppApplication.devHostPresenter.getDevHost(camera.getOid()),
                                new ZResponse("/api/v3/get-local-stor-sync-channel", RsyncImageVideoFragment.this));
                    } else {
                        NewLog.debug("tltest", "the date has no data!");
                        // A day with no recording gets no network call; the rows are cleared and
                        // the empty-state view is shown.
                        imageList.clear();
                        showSearchResult();
                        return;
                    }
                }
                // With an empty selectedDate nothing is started and the Runnable is not re-posted.
                NewLog.debug("tltest", "WaitRsyncInitTaskRunnable end");
            } else {
                NewLog.debug("tltest", "RsyncInitTask.getStatus():" + RsyncInitTask.getStatus() + "   RsyncGetVideoFilesTask.getStatus():" + RsyncTask.getStatus());
                // Calendar not ready yet: poll again in two seconds until the condition holds or
                // the callbacks are removed.
                handler.postDelayed(this, 2 * 1000);
            }
        }
    };

    /**
     * Waits for the day-index task and then starts stage 2, the pull of that day's files.
     */
    public final Runnable waitListRunnable = new Runnable() {
        @Override
        public void run() {
            NewLog.debug("tltest", "WaitRsyncGetVideoListRunnable start");
            // Stage 2 is also reached if a file task is still running from an earlier day.
            if (RsyncTask.getStatus() == AsyncTask.Status.FINISHED || videoFilesTask.getStatus() == AsyncTask.Status.RUNNING) {
                rsyncStep = 2;
                HttpAdapterManger.getCameraRequest().GetLocalRsyncRelay(AppApplication.devHostPresenter.getDevHost(camera.getOid()),
                        new ZResponse("/api/v3/get-local-stor-sync-channel", RsyncImageVideoFragment.this));
                NewLog.debug("tltest", "WaitRsyncGetVideoListRunnable end");
            } else {
                NewLog.debug("tltest", "RsyncTask.getStatus():" + RsyncTask.getStatus() + "   DownLoadFileTask.getStatus():" + videoFilesTask.getStatus());
                // Index not loaded yet: poll again every two seconds.
                handler.postDelayed(this, 2 * 1000);
            }
        }
    };

    /**
     * Builds the remote relative path of a clip from its thumbnail name. Version 10 names are
     * "video" + yyyyMMdd + hhmmss, so characters 5 to 13 give the day folder and a "1" subfolder
     * follows; version 11 names start with yyyyMMdd. Any other version returns "".
     */
    private String getVideoPath(String file_name, String file_ext) {
        String res_path = "";
        if (indexVersion == 10) {
            res_path = cid + "/" + file_name.substring(5, 13) + "/1/" + file_name + ".mp4";
        } else if (indexVersion == 11) {
            res_path = cid + "/" + file_name.substring(0, 8) + "/" + file_name + ".mp4";
        }
        return res_path;
    }

    /**
     * True when any of the first three storage triggers is enabled; the trigger list must hold at
     * least three entries, and a null camera gives false.
     */
    private boolean hasEnabledStorageTrigger() {
        boolean enabled = false;
        if (camera != null) {
            enabled = (camera.getStorageSetting().getTriggers().get(0).getEnabled()
                    || camera.getStorageSetting().getTriggers().get(1).getEnabled()
                    || camera.getStorageSetting().getTriggers().get(2).getEnabled());
        }
        return enabled;
    }

    /**
     * Storage type "0" selects the "usb" module name on the rsync server; every other value, null
     * included, selects "nas".
     */
    private String getStorageType() {
        if ("0".equals(camera.getStorageSetting().getType())) {
            return "usb";
        } else {
            return "nas";
        }
    }

    /**
     * Pulls the remote .dir_index into localRootPath with rsync, waits for the process to end and
     * then parses the local copy into the calendar. Runs on RsyncInitTask's worker thread because
     * it blocks on the child process.
     */
    private void initRsync() {
        ArrayList<String> commandLine = new ArrayList<>();
        commandLine.add(this.rsyncBinaryPath);
        commandLine.add("-av");
        commandLine.add("--delete");
        commandLine.add("--password-file=" + this.passwordFilePath);
        // Remote source in rsync daemon form user@host::module/path; the module is the storage
        // type and the path is this camera's .dir_index.
        String info = rsyncUser + "@" + relayServer + "::" + storageType + "/" + cid + "/.dir_index";

        // The source operand is added only when the key just stored can be read back from
        // CommandConstants' map; otherwise rsync runs without a remote source.
        CommandConstants.putkey(info, info);
        if (CommandConstants.getMap().get(info) != null) {
            commandLine.add(info);
        }
        commandLine.add("--exclude-from=" + this.excludeListPath);
        commandLine.add(this.localRootPath + "/");
        commandLine.add("--port=" + relayPort);

        StringBuilder info1 = new StringBuilder();
        for (int i = 0; i < commandLine.size(); i++) {
            info1.append(" ");
            info1.append(commandLine.get(i));
        }
        NewLog.debug("tltest", info1.toString());

        // HOME is pointed at the app's files directory for the child, and stderr is merged into
        // stdout so a single stream carries all output.
        ProcessBuilder pb = new ProcessBuilder(commandLine);
        pb.environment().put("HOME", "/data/data/com.welvitor.homecare/files");
        pb.redirectErrorStream(true);

        // Kills any earlier calendar pull so that only one process writes the file at a time.
        if (dirIndexProcess != null) {
            dirIndexProcess.destroy();
        }
        try {
            dirIndexProcess = pb.start();
        } catch (IOException e1) {
            NewLog.debug("tltest", e1.toString());
        }
        // The merged output is read to the end so the child cannot block on a full pipe; its text
        // is only logged.
        if (dirIndexProcess != null) {
            InputStreamReader reader = null;
            try {
                reader = new InputStreamReader(dirIndexProcess.getInputStream());
                char[] buffer = new char[1024];
                int read;
                while ((read = reader.read(buffer)) > 0) {
                    String message = new String(buffer, 0, read);
                    NewLog.debug("tltest", message);
                }
            } catch (IOException e) {
                if(LogSwitch.isLogOn) e.printStackTrace();
            } finally {
                if (reader != null) try {
                    reader.close();
                } catch (IOException e) {
                    if(LogSwitch.isLogOn) e.printStackTrace();
                }
            }
        }
        // The exit code is only logged; parsing goes ahead with whatever .dir_index is on disk.
        // onCreate recreated that file empty, so a failed first pull leaves zero bytes and no
        // calendar.
        int rsyncExitCode = 0;
        try {
            if (dirIndexProcess != null) {
                rsyncExitCode = dirIndexProcess.waitFor();
            }
        } catch (InterruptedException e) {
            if(LogSwitch.isLogOn) e.printStackTrace();
        }
        if (rsyncExitCode == 0) {
            NewLog.debug("tltest", "initRsync Success");
        } else {
            NewLog.debug("tltest", "initRsync Fail. Error code returned: " + rsyncExitCode);
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(localRootPath + "/.dir_index");

            int bufferLength;
            try {
                // For a local file, available() gives the remaining length, so the whole index is
                // read in one buffer.
                bufferLength = fis.available();

                // The buffer size goes through the same store-and-read-back in CommandConstants'
                // map, with an "e" suffix on the key; if nothing is read back, the file is not
                // parsed.
                CommandConstants.putkey(String.valueOf(bufferLength) + "e", String.valueOf(bufferLength));
                String length = CommandConstants.getMap().get(String.valueOf(bufferLength) + "e");

                if (length != null) {
                    byte[] buffer = new byte[Integer.parseInt(length)];
                    // A single read fills the buffer; an empty file reads nothing, so the calendar
                    // is left as it was.
                    if (fis.read(buffer) > 0) {
                        parseCalendarIndex(buffer);
                    }
                }
            } catch (Exception e) {
                if(LogSwitch.isLogOn) e.printStackTrace();
            }
        } catch (Exception e1) {
            if(LogSwitch.isLogOn) e1.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    if(LogSwitch.isLogOn) e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes .dir_index: byte 0 and byte 1 form the version, bytes 2 and 3 a big-endian record
     * count, and 64-byte records follow a 16-byte header. Rebuilds calendarData and mhasRecord
     * from scratch and moves selectedDate to the latest recorded day.
     */
    private void parseCalendarIndex(byte[] buffer) {
        if (buffer == null || buffer.length < 4) {
            return;
        }
        // Each header byte counts as a decimal digit: bytes 1,0 give version 10 and bytes 1,1 give
        // 11.
        indexVersion = buffer[0] * 10 + buffer[1];
        NewLog.debug("tltest", "RsyncIndexVersion: " + indexVersion);
        dayCount = bytes2ToInt(buffer, 2);
        calendarData = new CameraCloudCalender();
        calendarData.setCalendar(new ArrayList<String>());
        mhasRecord.clear();
        for (int i = 0; i < dayCount; i++) {
            // Record i starts at 16 + 64·i, so record 0 sits at offset 16 and record 1 at offset
            // 80.
            int pos = i * 4 * 16 + 16;
            // A record needs 52 bytes, a 4-byte leading value plus twelve 4-byte day masks; a
            // truncated tail ends the loop without reading past the buffer.
            if (pos + 4 + 12 * 4 > buffer.length) {
                break;
            }
            addDataToKalendar(buffer, pos);
        }

        if (!calendarData.getCalendar().isEmpty()) {
            // Keys are fixed-width digit strings, so string order is chronological and the last
            // entry is the latest day.
            Collections.sort(this.calendarData.getCalendar(), new Comparator() {
                public int compare(Object o1, Object o2) {
                    return ((String) o1).compareTo((String) o2);
                }
            });

            // Picks the last, latest, key and reformats its first eight characters as yyyy-MM-dd.
            int idx = calendarData.getCalendar().size() - 1;
            selectedDate = calendarData.getCalendar().get(idx).substring(0, 4) + "-" +
                    calendarData.getCalendar().get(idx).substring(4, 6) + "-" +
                    calendarData.getCalendar().get(idx).substring(6, 8);
        }
    }

    /**
     * Expands one calendar record into day keys. For month index i it reads four mask bytes at
     * pos+4+4i; each set bit adds a key made of the record's leading value followed by the
     * two-digit month and day, both to mhasRecord and to the calendar list.
     */
    public void addDataToKalendar(byte[] buffer, int pos) {
        if (pos < 0 || pos + 4 + 12 * 4 > buffer.length) {
            return;
        }
        yearMonth = bytes4ToInt(buffer, pos);
        for (int i = 0; i < 12; i++) {
            for (int j = 4; j > 0; j--) {
                for (int k = 0; k < 8; k++) {
                    // Byte j-1 is read for j from 4 down to 1, so the last byte of a month holds
                    // days 1 to 8 and the first byte holds days 25 to 32; bit k of byte j-1 stands
                    // for day (4-j)·8+k+1.
                    if (((buffer[pos + 4 + i * 4 + j - 1] >> k) & 0x1) == 0x1) {
                        String day = String.format("%02d", i + 1);
                        // Example: leading value Y, month index 2, bit 0 of the fourth byte gives
                        // day (4-4)·8+0+1 = 1, so the key is Y followed by "0301".
                        day += String.format("%02d", (4 - j) * 8 + k + 1);
                        String calendarData = String.valueOf(yearMonth) + day;
                        mhasRecord.put(calendarData, true);
                        this.calendarData.getCalendar().add(calendarData);
                    }
                }
            }
        }
    }

    /**
     * Decodes a day's .file_index into fileInfoList. The header matches .dir_index, and each
     * 16-byte record holds hour, minute and second, a type in the high nibble of byte 3, a 4-byte
     * clip length in seconds and a 4-byte file length.
     */
    private void parseFileList(byte[] buffer) {
        // Cleared first, so a null or too-short buffer leaves an empty list, not the previous
        // day's records.
        fileInfoList.clear();
        if (buffer == null || buffer.length < 4) {
            return;
        }
        indexVersion = buffer[0] * 10 + buffer[1];
        int numFiles = bytes2ToInt(buffer, 2);
        for (int i = 0; i < numFiles; i++) {
            // Records follow the 16-byte header every 16 bytes; at least 12 bytes must remain for
            // the fields read.
            int pos = 16 + i * 16;
            if (pos + 12 > buffer.length) {
                break;
            }
            RsyncFileInfo fileInfo = new RsyncFileInfo();
            String hours = String.format("%02d", buffer[pos]);
            String minutes = String.format("%02d", buffer[pos + 1]);
            String seconds = String.format("%02d", buffer[pos + 2]);
            String fileType = String.valueOf(buffer[pos + 3] >> 4);
            String videoLength = String.valueOf(bytes4ToInt(buffer, pos + 4));
            String fileLength = String.valueOf(bytes4ToInt(buffer, pos + 8));
            // The day comes from selectedDate, not from the file, so the buffer must be the index
            // of the day currently selected.
            String file_date = selectedDate.replace("-", "");

            // Version 10 thumbnails sit in <day>/1/ and are named "video" + day + hhmmss; version
            // 11 thumbnails sit in <day>/ and are named day + "_" + hhmmss.
            if (indexVersion == 10) {
                String video_file_suffix = "video" + file_date + hours + minutes + seconds;
                fileInfo.ImagePath = localRootPath + "/" + file_date + "/1/" + video_file_suffix;
            } else if (indexVersion == 11) {
                String video_file_suffix = file_date + "_" + hours + minutes + seconds;
                fileInfo.ImagePath = localRootPath + "/" + file_date + "/" + video_file_suffix;
            } else {
                // Records of any other version are skipped and do not appear in the list.
                continue;
            }
            fileInfo.FileLength = fileLength;
            fileInfo.FileType = fileType;
            // Seconds become mm:ss, e.g. 125 gives 2 and 5, formatted "02:05"; the minutes are not
            // capped at 59.
            int time = Integer.parseInt(videoLength);
            int timeMin = time / 60;
            int timeSec = time % 60;
            fileInfo.VideoLength = String.format("%02d:%02d", timeMin, timeSec);
            fileInfoList.add(fileInfo);
        }
    }

    /**
     * Reads an unsigned big-endian 16-bit value: bytes 0x01 0x2C give 256 + 44 = 300.
     */
    public int bytes2ToInt(byte[] buffer, int pos) {
        int int0 = buffer[pos] & 0xff;
        int int1 = buffer[pos + 1] & 0xff;
        return (int0 << 8) | int1;
    }

    /**
     * Reads a big-endian 32-bit value; masking each byte with 0xff stops sign extension, so bytes
     * 0,0,1,0 give 256.
     */
    public int bytes4ToInt(byte[] buffer, int pos) {
        int int0 = buffer[pos] & 0xff;
        int int1 = buffer[pos + 1] & 0xff;
        int int2 = buffer[pos + 2] & 0xff;
        int int3 = buffer[pos + 3] & 0xff;
        return (int0 << 24) | (int1 << 16) | (int2 << 8) | int3;
    }

    /**
     * Pulls <cid>/<day>/.file_index for the given yyyy-MM-dd day into localRootPath/<day>/ and
     * parses it into fileInfoList. Like initRsync it blocks until the child ends, so it runs on
     * the list task's worker thread.
     */
    private void fetchFileListByRsync(String video_date) {
        String str_date = video_date.replace("-", "");
        ArrayList<String> commandLine = new ArrayList<>();
        commandLine.add(this.rsyncBinaryPath);
        commandLine.add("-av");
        commandLine.add("--delete");
        commandLine.add("--password-file=" + this.passwordFilePath);
        // Same daemon-style source as the calendar pull, pointed at the day's index file, and
        // added only when the key read-back succeeds.
        String info = rsyncUser + "@" + relayServer + "::" + storageType + "/" + cid + "/" + str_date + "/.file_index";
        CommandConstants.putkey(info, info);
        if (CommandConstants.getMap().get(info) != null) {
            commandLine.add(info);
        }
        commandLine.add("--exclude-from=" + this.excludeListPath);
        // The destination ends with a slash so the index lands inside the day folder, where
        // parseFileList's thumbnail paths point.
        commandLine.add(this.localRootPath + "/" + str_date + "/");
        commandLine.add("--port=" + relayPort);

        StringBuilder info1 = new StringBuilder();
        for (int i = 0; i < commandLine.size(); i++) {
            info1.append(" ");
            info1.append(commandLine.get(i));
        }
        NewLog.debug("tltest", "getFileListByRsync info" + info1.toString());
        ProcessBuilder pb = new ProcessBuilder(commandLine);
        pb.environment().put("HOME", "/data/data/com.welvitor.homecare/files");
        pb.redirectErrorStream(true);

        // Ends a previous day-index pull, for instance from an earlier pull refresh, before
        // starting a new one.
        if (fileListProcess != null) {
            fileListProcess.destroy();
        }
        try {
            fileListProcess = pb.start();
        } catch (IOException e1) {
            NewLog.debug("tltest", "getFileListByRsync " + e1.toString());
        }
        if (fileListProcess != null) {
            InputStreamReader reader = null;
            try {
                reader = new InputStreamReader(fileListProcess.getInputStream());
                char[] buffer = new char[1024];
                CoverityUtil.checkPermission(new SocketPermission(relayServer, "connect"));
                int read;
                while ((read = reader.read(buffer)) > 0) {
                    String message = new String(buffer, 0, read);
                    NewLog.debug("tltest", "file_index new buffer:" + message);
                }
            } catch (IOException e) {
                if(LogSwitch.isLogOn) e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        if(LogSwitch.isLogOn) e.printStackTrace();
                    }
                }
            }
            // Only logged: a failed pull still falls through to reading the local index left by an
            // earlier sync.
            int rsyncExitCode = 0;
            try {
                rsyncExitCode = fileListProcess.waitFor();
            } catch (InterruptedException e) {
                if(LogSwitch.isLogOn) e.printStackTrace();
            }
            if (rsyncExitCode == 0) {
                NewLog.debug("tltest", "getFileListByRsync Success");
            } else {
                NewLog.debug("tltest", "getFileListByRsync Fail. Error code returned: " + rsyncExitCode);
            }
        }

        // The whole file is read into one buffer sized by available(), with an "a" suffix on the
        // map key for the size read-back.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(localRootPath + "/" + str_date + "/.file_index");
            try {
                int bufferLength0 = fis.available();

                CommandConstants.putkey(String.valueOf(bufferLength0) + "a", String.valueOf(bufferLength0));
                String length = CommandConstants.getMap().get(String.valueOf(bufferLength0) + "a");

                if (length != null) {
                    byte[] buffer = new byte[Integer.parseInt(length)];
                    CoverityUtil.checkPermission(new SocketPermission(relayServer, "connect"));
                    int nLen = fis.read(buffer);
                    if (nLen > 0) {
                        parseFileList(buffer);
                    }
                }
            } catch (Exception e) {
                // Any read or parse failure empties fileInfoList so that the list shows nothing
                // rather than partial records.
                fileInfoList.clear();
                if(LogSwitch.isLogOn) e.printStackTrace();
            }
        } catch (Exception e1) {
            fileInfoList.clear();
            if(LogSwitch.isLogOn) e1.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    if(LogSwitch.isLogOn) e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the thumbnail path of each record into imagePathList and imagePaths; imagePaths stays
     * null when there are no records, which buildImageListFor treats as nothing to add.
     */
    private void buildImagePathArray(String video_date) {

        imagePathList = new ArrayList<String>();

        for (int i = 0; i < fileInfoList.size(); i++) {
            imagePathList.add(fileInfoList.get(i).ImagePath);
        }

        if (imagePathList != null && !imagePathList.isEmpty()) {
            imagePaths = imagePathList.toArray(new String[0]);
        } else {
            imagePaths = null;
        }
    }

    /**
     * Turns fileInfoList into rows for selectedDate and merges them into imageList by loadMode.
     * Rows whose key (day plus hour) repeats share a section number, so the adapter groups a day's
     * clips under hour headers.
     */
    private void buildImageListFor() {
        String date = selectedDate;
        if (imagePaths == null || imagePaths.length == 0)
            return;
        // Section numbers start at 2 on an empty list; otherwise they continue after the highest
        // in use, so appended days never reuse a section.
        int section = 2;
        if (!imageList.isEmpty()) {
            for (PhoneImageListData i : imageList) {
                if (i.getSection() > section) {
                    section = i.getSection();
                }
            }
            section++;
        }
        newImageList.clear();
        Map<String, Integer> map = new HashMap<>();
        // Walks the records from last to first, so a day's rows come out in the reverse of their
        // order in the index.
        for (int i = fileInfoList.size() - 1; i >= 0; i--) {
            int index = fileInfoList.get(i).ImagePath.lastIndexOf("/");
            if (index != -1) {

                imageFileName = fileInfoList.get(i).ImagePath.substring(index + 1, fileInfoList.get(i).ImagePath.length());
                if (indexVersion == 11) {
                    // A version 11 name reads yyyyMMdd_hhmmss: characters 0–8 give the day, 9–11
                    // the hour, 11–13 the minute and the rest the seconds.
                    String create_date = imageFileName.substring(0, 4) +
                            "-" + imageFileName.substring(4, 6) +
                            "-" + imageFileName.substring(6, 8);

                    if (date.equalsIgnoreCase(create_date)) {
                        PhoneImageListData phoneImageListData = new PhoneImageListData(fileInfoList.get(i).ImagePath,
                                imageFileName.substring(9, 11) + ":00",
                                create_date + " " + imageFileName.substring(9, 11) + ":" +
                                        imageFileName.substring(11, 13) + ":" + imageFileName.substring(13),
                                imageFileName.substring(9, 11) + ":" +
                                        imageFileName.substring(11, 13), 6);
                        // The first 11 characters, day plus underscore plus hour, key the hour
                        // section.
                        String key = imageFileName.substring(0, 11);
                        phoneImageListData.setVideoPath(getVideoPath(imageFileName, "mp4"));
                        phoneImageListData.setVedioPlayTime(fileInfoList.get(i).VideoLength);
                        phoneImageListData.setCamera(camera);
                        if (!map.containsKey(key)) {
                            phoneImageListData.setSection(section);
                            map.put(key, section);
                            section++;
                        } else {
                            phoneImageListData.setSection(map.get(key));
                        }
                        newImageList.add(phoneImageListData);
                    }
                } else if (indexVersion == 10) {
                    // A version 10 name reads "video" + yyyyMMdd + hhmmss, so the day sits at
                    // 5–13, the hour at 13–15 and the minute at 15–17.
                    String create_date = imageFileName.substring(5, 9) +
                            "-" + imageFileName.substring(9, 11) +
                            "-" + imageFileName.substring(11, 13);
                    if (date.equalsIgnoreCase(create_date)) {
                        String key = imageFileName.substring(5, 15);
                        PhoneImageListData phoneImageListData = new PhoneImageListData(fileInfoList.get(i).ImagePath, imageFileName.substring(13, 15) + ":00",
                                create_date + " " + imageFileName.substring(13, 15) + ":" + imageFileName.substring(15, 17) + ":" + imageFileName.substring(17), imageFileName.substring(13, 15) + ":" + imageFileName.substring(15, 17), 6);
                        // The hhmmss tail is kept as the row's file-list token, which the remove
                        // request sends to the device.
                        phoneImageListData.setFileList(imageFileName.substring(13));
                        phoneImageListData.setVideoPath(getVideoPath(imageFileName, "mp4"));
                        phoneImageListData.setVedioPlayTime(fileInfoList.get(i).VideoLength);
                        phoneImageListData.setCamera(camera);
                        if (!map.containsKey(key)) {
                            phoneImageListData.setSection(section);
                            map.put(key, section);
                            section++;
                        } else {
                            phoneImageListData.setSection(map.get(key));
                        }
                        // Only version 10 clips whose length reads "00:00" are left out of the
                        // list, after they have already taken a section number.
                        if (!"00:00".equals(phoneImageListData.getVedioPlayTime())) {
                            newImageList.add(phoneImageListData);
                        }
                    }
                }
            }
        }
        // The adapter's own list is cleared before new rows are merged, and the result is handed
        // back with setMlist.
        if (!newImageList.isEmpty()) {
            mAdapter.clearList();
            if (loadMode == LOAD_REPLACE) {
                imageList.clear();
                imageList.addAll(newImageList);
            } else if (loadMode == LOAD_APPEND) {
                imageList.addAll(newImageList);
            } else if (loadMode == LOAD_PREPEND) {
                imageList.addAll(0, newImageList);
            }
        } else if (loadMode == LOAD_REPLACE) {
            imageList.clear();
        }
        mAdapter.setMlist(imageList);

    }

    /**
     * Removes the cached .file_index of selectedDate, so a later read cannot parse the pre-delete
     * copy if the next pull fails.
     */
    private void deleteLocalFileIndex() {
        String str_date = selectedDate.replace("-", "");
        File delFile = new File(localRootPath + "/" + str_date + "/.file_index");
        NewLog.debug("gxtest", "delLocalFileIndex delFile:" + delFile);
        if (delFile.exists()) {
            delFile.delete();
        }
    }

    /**
     * Keeps the download folder small: once it holds more than four entries, it deletes date
     * folders other than selectedDate and today.
     */
    private void deleteOldDateDirs() {
        File folder = new File(localRootPath);
        File[] listOfFiles = folder.listFiles();
        ArrayList<File> toBeDeleteFile = new ArrayList<>();
        if (listOfFiles != null && listOfFiles.length > 4) {
            Date dateTemp = new Date();
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
            String strTemp = sf.format(dateTemp);
            int leftDir = 0;
            // The loop follows listFiles order, which is not sorted.
            for (int i = 0; i < listOfFiles.length; i++) {
                if (listOfFiles[i].isDirectory()) {
                    // The selected day and today are counted but never deleted.
                    if (listOfFiles[i].getName().equals(selectedDate.replace("-", "")) ||
                            listOfFiles[i].getName().equals(strTemp)) {
                        leftDir++;
                    } else {
                        // Every directory is counted; the others are queued only after the count
                        // has passed 3, so the first few in listing order are kept.
                        leftDir++;
                        if (leftDir > 3) {
                            toBeDeleteFile.add(listOfFiles[i]);
                        }
                    }
                }
            }
        }

        // A folder's contents are removed first because File.delete fails on a non-empty
        // directory.
        if (!toBeDeleteFile.isEmpty()) {
            for (int i = 0; i < toBeDeleteFile.size(); i++) {
                deleteRecursively(toBeDeleteFile.get(i));
                CoverityUtil.checkPermission(new FilePermission(toBeDeleteFile.get(i).getName(), "delete"));
                toBeDeleteFile.get(i).delete();
            }
        }
    }

    /**
     * Deletes everything below file, depth first; calling it on a plain file returns at once
     * because listFiles gives null, and the folder itself is left for the caller.
     */
    private void deleteRecursively(File file) {
        File[] listOfFiles = file.listFiles();
        if (listOfFiles == null) {
            return;
        }
        for (File ff : listOfFiles) {
            if (ff.isDirectory()) {
                deleteRecursively(ff);
                try {
                    CoverityUtil.checkPermission(new FilePermission(ff.getName(), "delete"));
                    ff.delete();
                } catch (Exception e) {
                    if(LogSwitch.isLogOn) e.printStackTrace();
                }
            } else if (ff.exists()) {
                deleteRecursively(ff);
                try {
                    CoverityUtil.checkPermission(new FilePermission(ff.getName(), "delete"));
                    ff.delete();
                } catch (Exception e) {
                    if(LogSwitch.isLogOn) e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies an app asset byte for byte to targetPath; on any IOException the target may be left
     * partly written, and both streams are closed either way.
     */
    private void copyAssetToFile(String assetPath, String targetPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getActivity().getAssets().open(assetPath);
            out = new FileOutputStream(targetPath);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (IOException e) {
            NewLog.debug("tltest", e.toString());
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }

    }

    private void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            NewLog.debug("tltest", ioe.toString());
        }
    }

    /**
     * Runtime.exec starts chmod without waiting for it, so the mode change may finish after this
     * returns.
     */
    private void chmodFile(String path, String mode) throws IOException {
        Runtime.getRuntime().exec(new String[]{"chmod", mode, path});
    }

    /**
     * Prepares everything the rsync stages need: the camera from the intent extra "camera", the
     * cid, the download root, an empty .dir_index, and the rsync binary, password file and exclude
     * list copied from assets into a private directory. If syncing is allowed it then starts stage
     * 0, the calendar pull, through a relay query.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        setMenuVisibility(false);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Each thumbnail is one third of the screen width, matching the three-column grid.
        thumbSize = thumbWidth = (int) (float) metrics.widthPixels / 3;

        tipDialog = new TipDialog(getContext());

        this.cid = CamUtils.getValue("cid", getActivity());
        camera = (Camera) getActivity().getIntent().getSerializableExtra("camera");
        isLocalStoreOn = hasEnabledStorageTrigger();
        storageType = getStorageType();
        localRootPath = AppApplication.fileIO.getRsyncDownloadpath(cid);



        // The calendar index is deleted and recreated empty at every creation, so a stale calendar
        // from an earlier session is never parsed.
        File index_file = new File(localRootPath + "/.dir_index");
        if (index_file.exists()) {
            CoverityUtil.checkPermission(new FilePermission(index_file.getName(), "delete"));
            index_file.delete();
        }
        try {
            index_file.createNewFile();
        } catch (IOException e) {
            if(LogSwitch.isLogOn) e.printStackTrace();
        }
        String dirName = "fixed";
        // From API 21 Android only runs position-independent executables, so the "pie" asset
        // folder is used there and "fixed" below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dirName = "pie";
        }
        // The binary goes in the app's private "FILES" directory; the password and exclude-list
        // paths later given to rsync point to the same place.
        rsyncBinaryPath = getActivity().getDir("FILES", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + CylaRo.getInstence().getRsync();
        copyAssetToFile(dirName + File.separator + CylaRo.getInstence().getRsync(), this.rsyncBinaryPath);
        this.passwordFilePath = getActivity().getDir("FILES", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "passwd";
        copyAssetToFile("fixrsy", this.passwordFilePath);
        this.excludeListPath = getActivity().getDir("FILES", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "exclude.list";
        copyAssetToFile("exclude.list", excludeListPath);
        try {
            // Mode 700 makes the copied binary executable for the app's own user only.
            chmodFile(rsyncBinaryPath, "700");
        } catch (IOException e) {
            NewLog.debug("tltest", e.toString());
        }
        // All three tasks exist before any status check, so the Runnables and onDestroy never read
        // a null task.
        RsyncInitTask = new RsyncInitTask();
        RsyncTask = new RsyncGetVideoListTask();
        videoFilesTask = new RsyncGetVideoFilesTask();
        // Stage 0 needs the relay address, so the relay query comes first and onSuccess runs the
        // calendar task.
        if (bEnableRsync()) {
            rsyncStep = 0;
            HttpAdapterManger.getCameraRequest().GetLocalRsyncRelay(AppApplication.devHostPresenter.getDevHost(camera.getOid()),
                    new ZResponse("/api/v3/get-local-stor-sync-channel", RsyncImageVideoFragment.this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {


        // Starts on today's date in the camera's time zone, with the same yyyy-MM-dd format used
        // throughout.
        selectedDate = CameraUtils.getAssignTimezoneDate(cid, System.currentTimeMillis(), "yyyy-MM-dd");

        View rootView = inflater.inflate(R.layout.fragment_tfcard_new, container,
                false);

        this.contentGrid = (PullToRefreshRecyclerViewGrid) rootView.findViewById(R.id.content_grid);
        calendarButton = (ImageView) rootView.findViewById(R.id.calendar);

        mAdapter = new RsyncVideoListNewAdapter(getActivity(), imageList, this);

        final RecyclerView recyclerView = contentGrid.getRefreshableView();
        recyclerView.setBackground(new ColorDrawable(0xe51400));
        int padding_content_grid = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        recyclerView.setPadding(padding_content_grid, 0, 0, 0);
        // Sticky-header decoration: the adapter's head and section maps decide which positions
        // open a day group or an hour section, and the titles come from the matching imageList
        // row.
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(getContext(), new RecyclerViewItemDecoration.IStickHeadAndTitle() {
            @Override
            public boolean isGroupHead(int position) {
                return mAdapter.getHead_list().get(position, -1) != -1;
            }

            @Override
            public boolean isFirstSection(int position) {
                return mAdapter.getSection_list().get(position, -1) != -1;
            }

            @Override
            public String sectionTitle(int position) {
                // Adapter positions include header slots, so they are mapped back to imageList
                // indexes; an index past the end gives an empty title.
                int real_post = mAdapter.getRealPosition(position);
                if (real_post < imageList.size()) {
                    return imageList.get(real_post).getHeadTime();
                } else {
                    return "";
                }
            }

            @Override
            public int getSpanCount() {
                return 3;
            }

            @Override
            public String groupHeadTitle(int position) {
                int real_post = mAdapter.getRealPosition(position);
                if (real_post < imageList.size()) {
                    return imageList.get(real_post).getDetailTime().split(" ")[0];
                } else {
                    return "";
                }
            }

            @Override
            public View groupView(int position) {
                // Records the day of the first visible row in headDate, which the calendar popup
                // uses as its current date.
                if (recyclerView.getChildCount() > 0 && recyclerView.getChildAt(0) != null) {
                    int head_position = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
                    int real_post = mAdapter.getRealPosition(head_position);
                    if (real_post < imageList.size()) {
                        headDate = imageList.get(real_post).getDetailTime().split(" ")[0];
                    }
                }
                View head = null;
                int _position = mAdapter.getRealPosition(position);
                String key;
                if (_position < imageList.size()) {
                    key = imageList.get(_position).getDetailTime().split(" ")[0];
                } else {
                    key = "";
                }
                // Days in the adapter's editor map get the editing header, whose label offers
                // unselect-all once every row of that day is checked and select-all otherwise.
                if (mAdapter.getEditorMap().containsKey(key)) {

                    head = LayoutInflater.from(getContext()).inflate(R.layout.item_head_editor, null, false);

                    boolean allIsChecked = true;
                    for (PhoneImageListData data : imageList) {
                        if (key.equals(data.getDetailTime().split(" ")[0])) {
                            if (!data.isCheck()) {
                                allIsChecked = false;
                                break;
                            }
                        }
                    }
                    TextView chooseView = (TextView) head.findViewById(R.id.choose);
                    chooseView.setText(allIsChecked ? getString(R.string.zhc_camera_unselet_all) : getString(R.string.zhc_camera_select_all));
                } else {

                    head = LayoutInflater.from(getContext()).inflate(R.layout.item_head_no_editor, null, false);
                    // The edit control is hidden, but keeps its space, when deletion is turned off
                    // through setCanDel.
                    head.findViewById(R.id.editor).setVisibility(canDelete ? View.VISIBLE : View.INVISIBLE);
                }
                ViewGroup view = (ViewGroup) head;
                // The header child is stretched to the screen width minus the grid's horizontal
                // padding, with wrap-content height (-2).
                view.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(AppApplication.screenWidth - contentGrid.getPaddingLeft() - contentGrid.getPaddingRight(), -2));

                TextView head_title = (TextView) head.findViewById(R.id.head_title);
                String title = groupHeadTitle(position);
                // Today's date gets the localized "today" prefix.
                if (title.equals(DateUtil.getDay(System.currentTimeMillis()))) {
                    title = getString(R.string.zhc_today) + " " + title;
                }
                head_title.setText(title);
                return head;
            }
        }));
        // Header taps are routed by their x position, because the whole header is one view.
        recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerView) {
            @Override
            public void onHeadClick(int position, float x) {
                if (!canDelete) {
                    return;
                }
                int real_position = mAdapter.getRealPosition(position);
                if (real_position >= imageList.size()) {
                    return;
                }
                String date = imageList.get(real_position).getDetailTime().split(" ")[0];
                boolean clickHead = false;
                if (mAdapter.getEditorMap().containsKey(date)) {

                    // Example: screen 1080 px and no padding give a width of 1080, a head part of
                    // 462, a select-all zone from 618 to 880 (1080·1.3/7 truncated to 200) and an
                    // exit zone from 880 to the edge.
                    int width_init = AppApplication.screenWidth - contentGrid.getPaddingRight() - contentGrid.getPaddingLeft();
                    int width_head = width_init * 3 / 7;
                    int x_check_res = AppApplication.screenWidth - width_head - contentGrid.getPaddingLeft();
                    int x_all_check_res = AppApplication.screenWidth - (int) (width_init * 1.3 / 7) - contentGrid.getPaddingLeft();
                    if (x > x_check_res && x < x_all_check_res) {

                        // Select-all toggles: if every row of the day was checked, all are
                        // unchecked, otherwise all are checked.
                        boolean checked = true;
                        for (PhoneImageListData data : imageList) {
                            if (date.equals(data.getDetailTime().split(" ")[0])) {
                                if (!data.isCheck()) {
                                    checked = false;
                                    break;
                                }
                            }
                        }
                        for (PhoneImageListData data : imageList) {
                            if (date.equals(data.getDetailTime().split(" ")[0])) {
                                data.setIsCheck(!checked);
                            }
                        }
                        clickHead = true;
                    } else if (x >= x_all_check_res) {
                        // The exit zone unchecks the day's rows and drops the day from editing.
                        for (PhoneImageListData data : imageList) {
                            if (date.equals(data.getDetailTime().split(" ")[0])) {
                                data.setIsCheck(false);
                            }
                        }
                        mAdapter.getEditorMap().remove(date);
                        clickHead = true;
                    }
                } else {

                    // Outside editing, only the rightmost 60 dp inside the padding counts as the
                    // edit button.
                    int x_edit_res = AppApplication.screenWidth - contentGrid.getPaddingRight() - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
                    if (x > x_edit_res && x < (AppApplication.screenWidth - contentGrid.getPaddingRight())) {
                        mAdapter.getEditorMap().put(date, true);
                        clickHead = true;
                    }
                }
                // While any day is being edited, pull refresh and the calendar button are disabled
                // so that the list cannot change under the selection.
                if (clickHead) {
                    if (!mAdapter.getEditorMap().isEmpty()) {
                        calendarButton.setVisibility(View.GONE);
                        contentGrid.setMode(PullToRefreshBase.Mode.DISABLED);
                    } else {
                        if (calendarData != null && !calendarData.getCalendar().isEmpty()) {
                            calendarButton.setVisibility(View.VISIBLE);
                        }
                        contentGrid.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // Other screens are told through EventBus whether a delete view should show.
                    EventBus.getDefault().post(new ShowDeleteView(!mAdapter.getEditorMap().isEmpty()));
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        contentGrid.setMode(PullToRefreshBase.Mode.BOTH);
        contentGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

                // Pull down loads the recorded day just after the first listed day in the
                // ascending calendar and inserts it at the top; without a later day it just ends
                // the refresh.
                String date = selectedDate.replace("-", "");
                if (!mAdapter.getMlist().isEmpty()) {
                    date = mAdapter.getMlist().get(0).getDetailTime().split(" ")[0].replace("-", "");
                }
                int index = calendarData == null ? -1 : calendarData.getCalendar().indexOf(date);
                String changeDate = "";
                if (index >= 0 && index + 1 < calendarData.getCalendar().size()) {
                    changeDate = calendarData.getCalendar().get(index + 1);
                    loadMode = LOAD_PREPEND;
                } else {
                    contentGrid.onRefreshComplete();
                    return;
                }
                changeDate = changeDate.substring(0, 4) + "-" + changeDate.substring(4, 6) + "-" + changeDate.substring(6, 8);
                getData(changeDate);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull up loads the recorded day just before the last listed day and appends it;
                // index 0 means there is no earlier day.
                String date = selectedDate.replace("-", "");
                if (!mAdapter.getMlist().isEmpty()) {
                    int lastIndex = mAdapter.getMlist().size() - 1;
                    date = mAdapter.getMlist().get(lastIndex).getDetailTime().split(" ")[0].replace("-", "");
                }
                int index = calendarData == null ? -1 : calendarData.getCalendar().indexOf(date);
                String changeDate = "";
                if (index > 0) {
                    changeDate = calendarData.getCalendar().get(index - 1);
                    loadMode = LOAD_APPEND;
                } else {
                    contentGrid.onRefreshComplete();
                    return;
                }
                changeDate = changeDate.substring(0, 4) + "-" + changeDate.substring(4, 6) + "-" + changeDate.substring(6, 8);
                getData(changeDate);
            }
        });
        recyclerView.setAdapter(mAdapter);

        infoLayout = (LinearLayout) rootView
                .findViewById(R.id.tfcard_ly_info);
        tfcardImage = (ImageView) rootView.findViewById(R.id.tfcard_img);
        notInLanText = (TextView) rootView.findViewById(R.id.notInLan);
        processingImage = (ImageView) rootView
                .findViewById(R.id.processing);

        calendarButton.setVisibility(View.GONE);

        // Lists every recorded day, newest first, in a popup; picking one replaces the list with
        // that day and resyncs it.
        calendarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                List<CalendarChooseData> list = new ArrayList<>();
                if (calendarData != null && !calendarData.getCalendar().isEmpty()) {
                    for (int i = calendarData.getCalendar().size() - 1; i >= 0; i--) {
                        CalendarChooseData data = new CalendarChooseData();
                        String dateTitle = calendarData.getCalendar().get(i).substring(0, 4) + getString(R.string.zhc_camera_year) +
                                calendarData.getCalendar().get(i).substring(4, 6) + getString(R.string.zhc_camera_month_end);
                        String dateDay = calendarData.getCalendar().get(i).substring(4, 6) + getString(R.string.zhc_camera_month) +
                                calendarData.getCalendar().get(i).substring(6, 8) + getString(R.string.zhc_camera_day_end);
                        data.setDateTitle(dateTitle);
                        data.setDateDay(dateDay);
                        data.setHead(!dateTitle.equals(""));
                        data.setDate(calendarData.getCalendar().get(i));
                        list.add(data);
                    }
                }
                final CalendarChoosePW pw = new CalendarChoosePW(getActivity(), list);
                pw.setCurrentDate(headDate);
                pw.setCalendarClickListener(new CalendarChoosePW.CalendarClickListener() {
                    @Override
                    public void choose(String date) {
                        // Replace mode together with reflash(true) clears the current rows and
                        // reruns the staged pull for the chosen day.
                        loadMode = LOAD_REPLACE;
                        selectedDate = date;
                        recyclerView.scrollToPosition(0);
                        reflash(true);
                        pw.dismiss();
                    }
                });
                pw.show();


            }
        });


        // The spinner runs until showSearchResult or reflash hides the processing image.
        startLoadingAnimation();
        return rootView;
    }

    /**
     * The drawable is fetched once from processingImage and set to loop; later calls only restart
     * it.
     */
    private void startLoadingAnimation() {
        if (loadingAnimation == null) {
            loadingAnimation = (AnimationDrawable) processingImage.getDrawable();
            loadingAnimation.setOneShot(false);
        }
        loadingAnimation.start();
    }

    private void stopLoadingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

    @Override
    public void onResume() {
        NewLog.debug("tltest", "onResume");
        super.onResume();
        if (isBackFromVideoView) {
            NewLog.debug("tltest", "isBackFromVideoView == true");
            isBackFromVideoView = false;
        }
    }

    /**
     * Kills all rsync children and removes both polling Runnables so that no stage starts after
     * the fragment is gone; a task already running still completes, and wasRunningOnDestroy tells
     * its onPostExecute to skip the display.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (RsyncTask.getStatus() == AsyncTask.Status.RUNNING ||
                videoFilesTask.getStatus() == AsyncTask.Status.RUNNING) {
            wasRunningOnDestroy = true;
        }
        stopRsync();
        handler.removeCallbacks(waitInitRunnable);
        handler.removeCallbacks(waitListRunnable);
        stopLoadingAnimation();
    }

    /**
     * Turning this off hides the header edit button and ignores header taps.
     */
    public void setCanDel(boolean canDel) {
        this.canDelete = canDel;
    }

    /**
     * Shows the result of a load: with no rows it shows the info panel and a "nothing on <date>"
     * message, and the grid stays visible only when local storage is off. It also closes the tip
     * dialog, ends the refresh and shows the calendar button only when there are recorded days.
     */
    public void showSearchResult() {
        if (imageList.isEmpty()) {
            if (!isLocalStoreOn) {
                newImageList.clear();
                // imageList is replaced by a new empty list, and the adapter is given that same
                // list.
                imageList = new ArrayList<>(newImageList);
                mAdapter.setMlist(imageList);
                contentGrid.setVisibility(View.VISIBLE);
            } else {
                contentGrid.setVisibility(View.GONE);
            }
            processingImage.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            tfcardImage.setVisibility(View.VISIBLE);
            notInLanText.setText(selectedDate + " " + getString(R.string.history_phone_pic_nothon));
        } else {
            infoLayout.setVisibility(View.GONE);
            contentGrid.setVisibility(View.VISIBLE);
        }
        tipDialog.dismiss();
        // Replace mode is consumed by one display, so a later build without a new mode neither
        // appends nor prepends.
        if (loadMode == LOAD_REPLACE) {
            loadMode = -1;
        }
        mAdapter.notifyDataSetChanged();
        contentGrid.onRefreshComplete();
        calendarButton.setVisibility(calendarData != null && !calendarData.getCalendar().isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Syncing is allowed only for the TFNormal and Normal states, which include the fallback cases
     * of getLocalStoreStatus.
     */
    public boolean bEnableRsync() {
        LocalStoreStatus storeStatus = getLocalStoreStatus();
        return storeStatus == LocalStoreStatus.TFNormal || storeStatus == LocalStoreStatus.Normal;
    }

    /**
     * Maps the camera state to a storage status: an offline camera (status 0) comes first, then
     * NAS codes 1, 2 and 3 when the storage type is "1", and SD codes -1, 0, 1, 3 and 2 otherwise.
     * Any unlisted code falls back to Normal.
     */
    public LocalStoreStatus getLocalStoreStatus() {
        if (camera.getCameraState().getStatus() == 0) {
            return LocalStoreStatus.CameraOffLine;
        } else {
            if ("1".equals(camera.getStorageSetting().getType())) {
                if (camera.getCameraState().getNasstatus() == 1) {
                    return LocalStoreStatus.NONAS;
                } else if (camera.getCameraState().getNasstatus() == 2) {
                    return LocalStoreStatus.Normal;
                } else if (camera.getCameraState().getNasstatus() == 3) {
                    return LocalStoreStatus.NASUNKNOW;
                }
                return LocalStoreStatus.Normal;
            } else {
                if (camera.getCameraState().getSdstatus() == -1) {
                    return LocalStoreStatus.TFOffLine;
                } else if (camera.getCameraState().getSdstatus() == 0) {
                    return LocalStoreStatus.TFUnknow;
                } else if (camera.getCameraState().getSdstatus() == 1) {
                    return LocalStoreStatus.NoTF;
                } else if (camera.getCameraState().getSdstatus() == 3) {
                    return LocalStoreStatus.TFFault;
                } else if (camera.getCameraState().getSdstatus() == 2) {
                    return LocalStoreStatus.TFNormal;
                }
            }
            return LocalStoreStatus.Normal;
        }

    }

    /**
     * Loads another day: drops pending polls and starts waitInitRunnable; when syncing is not
     * allowed it only ends the refresh spinner.
     */
    public void getData(String date) {
        selectedDate = date;
        if (bEnableRsync()) {
            handler.removeCallbacks(waitInitRunnable);
            handler.removeCallbacks(waitListRunnable);
            handler.post(waitInitRunnable);
        } else {
            contentGrid.onRefreshComplete();
        }
    }

    /**
     * Reports whole-day (0) and selective (1) deletions; other modes send nothing.
     */
    private void reportDeleteEvent(int deleteMode) {
        if (deleteMode == 0) {
            CameraAlbumEventReporter.setEVENT_CATFDayDel(camera.getOid());
        } else if (deleteMode == 1) {
            CameraAlbumEventReporter.setEVENT_CATFSelectDel(camera.getOid());
        }
    }

    public void menu_edit() {
        isDeleting = true;
        getActivity().supportInvalidateOptionsMenu();
        mAdapter.setHasEdit(true);
        mAdapter.notifyDataSetChanged();

        CAEventReporter.setCameraEvent("CATFEdit");
    }

    /**
     * An empty image_list asks the device to remove the whole day; otherwise it names the
     * comma-joined file tokens of that day.
     */
    private void requestRemoveLocalStor(String image_list, String date, ZResponse response) {
        NewLog.debug("lg", "date: " + date + "  fileList: " + image_list);
        HttpAdapterManger.getCameraRequest().setRemoveLocalStor(AppApplication.devHostPresenter.getDevHost(camera.getOid()), date, image_list,
                camera.getType(), camera.getCameraState().getFwversion(), response);

    }

    /**
     * After the delete screen, rows whose detail time matches a returned entry are removed; after
     * the settings screen, isLocalStoreOn is updated. Whatever the result, the adapter is redrawn
     * and a device refresh is posted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case DELETE_RSYNC_FILES:
                    if (data.hasExtra("data")) {
                        ArrayList<PhoneImageListData> deleteList = (ArrayList<PhoneImageListData>) data.getSerializableExtra("data");
                        if (deleteList != null && !deleteList.isEmpty()) {
                            // Walks backwards so that removing index i does not shift rows still
                            // to be checked.
                            for (int i = mAdapter.getMlist().size() - 1; i >= 0; i--) {
                                for (PhoneImageListData image : deleteList) {
                                    if (mAdapter.getMlist().get(i).getDetailTime().equalsIgnoreCase(image.getDetailTime())) {
                                        mAdapter.getMlist().remove(i);
                                        break;
                                    }
                                }
                            }
                            // Keeps in imageList only the rows still in the adapter's list.
                            imageList.retainAll(mAdapter.getMlist());
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case REQUEST_LOCALSTORE_SETTING:
                    isLocalStoreOn = "on".equals(data.getStringExtra("result"));
                    break;
            }
        }
        mAdapter.notifyDataSetChanged();
        EventBus.getDefault().post(new RefreshDevMessage());

    }

    public boolean hasResourse() {
        return !imageList.isEmpty();
    }

    public boolean isNothingChecked(){
        for(int i=0;i<imageList.size();i++)
        {
            if(imageList.get(i).isCheck())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes either the whole selected day (selectMode 0) or the checked rows (any other value)
     * through remove requests, showing the tip dialog until a reply arrives. With nothing to
     * delete it shows a toast and sends no request.
     */
    public void delSelOrWhole(int selectMode, long startDate, long endDate) {
        // 删除选择的文件
        getActivity().supportInvalidateOptionsMenu();
        tipDialog.dismiss();
        tipDialog.changeTipWhenShowing(getString(R.string.sensor_delete));
        String str_date = selectedDate.replace("-", "");
        if (selectMode == 0) {//删除全部
            // 如果全部记录为空，则不显示操作框,也不发删除请求
            deleteMode = 0;
            if (imageList.isEmpty()) {
                Toast.makeText(getActivity(), R.string.nothing_chosed, Toast.LENGTH_SHORT).show();
            } else {
                // The whole-day request sends an empty file list for selectedDate in yyyyMMdd
                // form.
                requestRemoveLocalStor("", str_date, new ZResponse("/api/v3/remove-local-stor", RsyncImageVideoFragment.this));
                tipDialog.show();
                // The cached day index is dropped at once, so the next list pull must fetch the
                // post-delete state.
                deleteLocalFileIndex();
            }
        } else {
            deleteMode = 1;
            boolean flag = isNothingChecked();
            if (flag) {
                Toast.makeText(getActivity(), R.string.nothing_chosed, Toast.LENGTH_SHORT).show();
            } else {
                ResponseListener responseListener = null;
                // Requests are grouped by the date of each checked row, which may span several
                // days.
                buildSelectedFileMap();
                boolean is_first = true;
                for (String dateKey : fileListByDate.keySet()) {
                    for (String fileList : fileListByDate.get(dateKey)) {
                        // only the first request reports back
                        if (is_first) {
                            responseListener = (ResponseListener) this;
                            is_first = false;
                        } else {
                            responseListener = null;
                        }
                        // delete selected list
                        requestRemoveLocalStor(fileList, dateKey, new ZResponse("/api/v3/remove-local-stor", responseListener));
                    }
                }
                tipDialog.show();
            }
        }
    }

    // groups the checked files by date, at most 50 files per request
    private void buildSelectedFileMap() {
        // Example: 120 checked rows on one day give three chunks of 50, 50 and 20 tokens; count
        // restarts at 0 when a new date key first appears.
        fileListByDate.clear();
        int count = 0;
        for (int j = 0; j < imageList.size(); j++) {
            if (imageList.get(j).isCheck()) {
                String dateKey = imageList.get(j).getDetailTime().split(" ")[0].replace("-", "");
                if (fileListByDate.containsKey(dateKey)) {
                    // k is the chunk index for the next token: the 51st row of a day has count 50,
                    // so k = 1 and a second chunk is opened.
                    int k = count / 50;
                    if (k + 1 > fileListByDate.get(dateKey).size()) {
                        fileListByDate.get(dateKey).add(imageList.get(j).getFileList());
                    } else {
                        fileListByDate.get(dateKey).set(k, fileListByDate.get(dateKey).get(k) + "," + imageList.get(j).getFileList());
                    }
                } else {
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(imageList.get(j).getFileList());
                    fileListByDate.put(dateKey, list);
                    count = 0;
                }
                count++;
                // Holds the token of the last checked row processed, which checkDeleteDone later
                // looks for in the refreshed index.
                lastFileList = imageList.get(j).getFileList();
            }
        }
    }

    /**
     * Checks a refreshed index against the pending deletion. In whole-day mode (0) it succeeds
     * only when the day has no records. In selective mode it succeeds when records remain and none
     * of their names contains lastFileList. A failure adds a retry, except for selective mode on
     * an empty index, which returns false without counting one.
     */
    private boolean checkDeleteDone() {
        int size = fileInfoList.size();
        int index;
        String str_date = selectedDate.replace("-", "");
        mhasRecord.put(str_date, true);
        // An empty index means the day has no recordings left, so it is dropped from mhasRecord.
        if (size == 0) {
            mhasRecord.put(str_date, false);
            mhasRecord.remove(str_date);
            if (deleteMode != LOAD_REPLACE) {
                return false;
            }
        } else {
            if (deleteMode == LOAD_REPLACE) {
                retryCount++;
                return false;
            } else {
                for (int i = size - 1; i >= 0; i--) {
                    index = fileInfoList.get(i).ImagePath.lastIndexOf("/");
                    if (index != -1) {
                        String file_name = fileInfoList.get(i).ImagePath.substring(
                                index + 1, fileInfoList.get(i).ImagePath.length());
                        if (file_name.contains(lastFileList)) {
                            retryCount++;
                            return false;
                        }
                    }
                }
            }
        }

        // On success the dialog closes and a success toast is shown.
        tipDialog.dismiss();
        ToastUtil.makeText(getString(R.string.delete_suc), Toast.LENGTH_SHORT);

        return true;
    }

    /**
     * Leaves editing: empties the adapter's editor map and unchecks every row, without redrawing.
     */
    public void clearDataMap() {
        if (mAdapter.getEditorMap().size() != 0) {
            mAdapter.getEditorMap().clear();
        }
        if (imageList.size() != 0) {
            for (PhoneImageListData data : imageList) {
                data.setIsCheck(false);
            }
        }
    }

    /**
     * Removes itself on the first touch and returns false, so the event is not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
		v.setOnTouchListener(null);
		return false;
    }

    /**
     * A failed relay query ends the load on the empty state; a failed remove only closes the
     * dialog.
     */
    @Override
    public void onError(String uri, int error_code) {

        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        if ("/api/v3/get-local-stor-sync-channel".equals(uri)) {
            showSearchResult();
        }
    }

    /**
     * Relay replies store the address used by all three rsync commands and launch the stage named
     * by rsyncStep. A remove reply prunes the deleted rows, leaves editing, and either loads a
     * neighbouring recorded day or shows the empty state when the list is empty.
     */
    @Override
    public void onSuccess(String uri, Object objData) {
        if ("/api/v3/get-local-stor-sync-channel".equals(uri)) {
            try {
                RsyncLocalStroeRelay rsyncLocalStroeRelay = (RsyncLocalStroeRelay) objData;
                relayServer = rsyncLocalStroeRelay.getRelayserver();
                relayPort = rsyncLocalStroeRelay.getPort();

                NewLog.debug("tltest", "RelayServer:" + relayServer + " port:" + relayPort);
                // Stage 0 runs the calendar task created in onCreate; since an AsyncTask runs
                // once, a second stage-0 reply throws and is caught below.
                if (rsyncStep == 0) {
                    RsyncInitTask.executeOnExecutor(exec, new String[]{"Start"});
                } else if (rsyncStep == 1) {
                    // Stage 1 starts a fresh list task and a poll that moves to stage 2 when it
                    // finishes.
                    RsyncTask = new RsyncGetVideoListTask();
                    RsyncTask.executeOnExecutor(exec, new String[]{"Start"});
                    handler.removeCallbacks(waitListRunnable);
                    handler.post(waitListRunnable);
                } else if (rsyncStep == 2) {
                    videoFilesTask = new RsyncGetVideoFilesTask();
                    // Stage 2 pulls the day's files only when its index listed at least one
                    // record.
                    if (!fileInfoList.isEmpty()) {
                        videoFilesTask.executeOnExecutor(exec, new String[]{"Start"});
                    }
                }
            } catch (Exception e) {
                if(LogSwitch.isLogOn) e.printStackTrace();
            }
        } else if ("/api/v3/remove-local-stor".equals(uri)) {
            tipDialog.dismiss();
            reportDeleteEvent(deleteMode);
            HashMap<String, Boolean> deleteMap = new HashMap<String, Boolean>();
            ArrayList<String> deleteDate = new ArrayList<>();
            // Removes checked rows, or in whole-day mode every row of selectedDate. deleteMap ends
            // true only for dates whose rows were all removed, because a remaining row writes
            // false and a later removal does not overwrite an existing key.
            for (int i = imageList.size() - 1; i >= 0; i--) {
                String date = imageList.get(i).getDetailTime().split(" ")[0];
                // && binds tighter than ||, so the test is: checked, or (whole-day mode and on
                // selectedDate).
                if (imageList.get(i).isCheck() || deleteMode == 0 && date.equals(selectedDate)) {
                    if (!deleteMap.containsKey(date)) {
                        deleteMap.put(date, true);
                    }
                    if (!deleteDate.contains(date)) {
                        deleteDate.add(date);
                    }
                    imageList.remove(i);
                } else {
                    deleteMap.put(date, false);
                }
            }
            mAdapter.setMlist(imageList);
            mAdapter.getEditorMap().clear();
            mAdapter.notifyDataSetChanged();
            EventBus.getDefault().post(new ShowDeleteView(false));
            contentGrid.setMode(PullToRefreshBase.Mode.BOTH);
            calendarButton.setVisibility(calendarData != null && !calendarData.getCalendar().isEmpty() ? View.VISIBLE : View.GONE);

            if (calendarData != null && imageList.isEmpty()) {
                String changeDate = "";
                // Prefers the recorded day after the last deleted one; failing that, the day
                // before the first deleted one; with neither, the empty state is shown.
                int lastIndex = calendarData.getCalendar().indexOf(deleteDate.get(deleteDate.size() - 1).replace("-", ""));

                if (lastIndex >= 0 && lastIndex + 1 < calendarData.getCalendar().size()) {
                    loadMode = LOAD_REPLACE;
                    changeDate = calendarData.getCalendar().get(lastIndex + 1);
                } else {
                    int firstIndex = calendarData.getCalendar().indexOf(deleteDate.get(0).replace("-", ""));
                    loadMode = LOAD_REPLACE;
                    if (firstIndex > 0 && firstIndex < calendarData.getCalendar().size()) {
                        changeDate = calendarData.getCalendar().get(firstIndex - 1);
                    }
                }
                if (!TextUtils.isEmpty(changeDate)) {
                    changeDate = changeDate.substring(0, 4) + "-" + changeDate.substring(4, 6) + "-" + changeDate.substring(6, 8);
                    selectedDate = changeDate;
                    loadMode = LOAD_REPLACE;
                    reflash(true);
                } else {
                    showSearchResult();
                }
            }

            // Dates left with no rows are removed from the calendar and mhasRecord, so the popup
            // and waitInitRunnable no longer offer them.
            for (int i = 0; i < deleteDate.size(); i++) {
                if (deleteMap.get(deleteDate.get(i))) {
                    if(calendarData!=null)
                    {
                        calendarData.getCalendar().remove(deleteDate.get(i).replace("-", ""));
                    }
                    mhasRecord.remove(deleteDate.get(i).replace("-", ""));
                }
            }
            if(calendarData!=null) {
                if (calendarData.getCalendar().isEmpty()) {
                    calendarButton.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public RsyncImageVideoFragment() {
    }

    public static RsyncImageVideoFragment newInstance() {
        return new RsyncImageVideoFragment();
    }

    /**
     * With rows present and no refresh asked for, only redraws. Otherwise it shows the loading
     * state (kept quiet while retrying), kills the day-index and file pulls, and either restarts
     * the staged pull or shows a status-specific message and icon when syncing is not allowed.
     */
    public void reflash(boolean is_refresh_data) {

        if (!imageList.isEmpty() && !is_refresh_data) {
            contentGrid.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        } else {
            if (!retrying) {
                processingImage.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                contentGrid.setVisibility(View.GONE);
                tfcardImage.setVisibility(View.GONE);
            }
            // The calendar pull is left running; only the per-day processes are stopped.
            stopRsyncGetFile();
            handler.removeCallbacks(waitInitRunnable);
            handler.removeCallbacks(waitListRunnable);
            if (bEnableRsync()) {
                if (!retrying) {
                    String str = getString(R.string.dialog_tip);
                    notInLanText.setText(str);
                }
                handler.removeCallbacks(waitInitRunnable);
                handler.removeCallbacks(waitListRunnable);
                handler.post(waitInitRunnable);
            } else {
                tfcardImage.setVisibility(View.VISIBLE);
                processingImage.setVisibility(View.GONE);
                switch (getLocalStoreStatus()) {
                    case CameraOffLine:
                        notInLanText.setText(R.string.dlna_camera_not_online);
                        tfcardImage.setImageResource(R.drawable.offline);
                        break;
                    case TFOffLine:
                    case TFUnknow:
                        notInLanText.setText(R.string.dlna_unknown_tfcard);
                        tfcardImage.setImageResource(R.drawable.tf_wrong);
                        break;
                    case NoTF:
                        notInLanText.setText(R.string.dlna_no_tfcard);
                        tfcardImage.setImageResource(R.drawable.tf_none);
                        break;
                    case TFFault:
                        notInLanText.setText(R.string.dlna_fault_tfcard);
                        tfcardImage.setImageResource(R.drawable.tf_wrong);
                        break;
                    case NONAS:
                        notInLanText.setText(R.string.local_storage_no_nas);
                        tfcardImage.setImageResource(R.drawable.offline);
                        break;
                    case NASUNKNOW:
                        notInLanText.setText(R.string.local_storage_nas_fault);
                        tfcardImage.setImageResource(R.drawable.tf_wrong);
                        break;
                    case TFNormal:
                    case Normal:
                    default:
                        tfcardImage.setImageResource(R.drawable.tf_wrong);
                        break;
                }
            }
        }
    }

    /**
     * Destroys every rsync child still held, including the calendar pull; the Process fields keep
     * their references.
     */
    public void stopRsync() {
        NewLog.debug("tltest", "stopRsync");
        if (dirIndexProcess != null) {
            dirIndexProcess.destroy();
        }
        if (fileListProcess != null) {
            fileListProcess.destroy();
        }
        if (getVideoProcess != null) {
            getVideoProcess.destroy();
        }

    }

    /**
     * Stops only the per-day pulls, so a calendar pull in progress can finish.
     */
    public void stopRsyncGetFile() {
        NewLog.debug("tltest", "stopRsyncGetFile");
        if (fileListProcess != null) {
            fileListProcess.destroy();
        }
        if (getVideoProcess != null) {
            getVideoProcess.destroy();
        }
    }

    /**
     * Storage states from getLocalStoreStatus; reflash picks a message and icon for each, and only
     * TFNormal and Normal allow syncing.
     */
    public enum LocalStoreStatus {
        /** 摄像头离线 */
        CameraOffLine,
        /** TF卡离线 */
        TFOffLine,
        /** TF卡未知 */
        TFUnknow,
        /** 未插入TF卡 */
        NoTF,
        /** TF故障 */
        TFFault,
        /** TF卡正常 */
        TFNormal,
        /** NAS卡 */
        Nas,
        /** 正常 */
        Normal,
        /**NAS存储未设置*/
        NONAS,
        /**NAS存储异常*/
        NASUNKNOW
    }

    /**
     * One .file_index record: the local thumbnail path, the clip length as mm:ss, the type nibble
     * and the file length, the last two kept as decimal strings.
     */
    public class RsyncFileInfo {
        public String ImagePath;
        public String VideoLength;
        public String FileType;
        public String FileLength;
    }

    /**
     * Runs stage 0, the blocking calendar pull, off the UI thread; waitInitRunnable polls its
     * status for FINISHED instead of using a callback.
     */
    public class RsyncInitTask extends AsyncTask<String, Integer, String> {
        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... params) {
            NewLog.debug("tltest", "RsyncInitTask start");


            initRsync();

            NewLog.debug("tltest", "RsyncInitTask end");
            return "OK!";
        }

        @Override
        public void onPostExecute(String result) {
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * Runs stage 1: pulls and parses the selected day's index in the background, then builds rows
     * on the UI thread. While a deletion is being confirmed it may instead schedule another round
     * and return "".
     */
    public class RsyncGetVideoListTask extends AsyncTask<String, Integer, String> {

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onProgressUpdate(Integer... values) {

        }

        @Override
        public String doInBackground(String... params) {
            NewLog.debug("tltest", "RsyncGetVideoListTask start");

            fetchFileListByRsync(selectedDate);

            // Ends retrying when checkDeleteDone succeeds or 8 rounds have passed; the failure
            // toast appears only when exactly 8 rounds were used.
            if (retrying) {
                if (checkDeleteDone() || retryCount >= 8) {
                    tipDialog.dismiss();
                    if (8 == retryCount) {
                        ToastUtil.makeText(getString(R.string.delete_failure), Toast.LENGTH_SHORT);
                    }
                    retrying = false;
                    retryCount = 0;
                } else {
                    // In whole-day mode the cached index is dropped again, so the next round must
                    // read a fresh one.
                    if (deleteMode == LOAD_REPLACE) {
                        deleteLocalFileIndex();
                    }
                    handler.removeCallbacks(waitListRunnable);
                    // The next round starts from waitInitRunnable after five seconds; the list
                    // poll is cancelled so stage 2 does not start meanwhile.
                    handler.postDelayed(waitInitRunnable, 5 * 1000);
                    return "";
                }
            }
            NewLog.debug("tltest", "RsyncGetVideoListTask end");
            return "OK!";
        }

        @Override
        public void onPostExecute(String result) {
            // Only an "OK!" result rebuilds the rows, so a retry round ("") leaves the list
            // unchanged.
            if ("OK!".equals(result)) {
                buildImagePathArray(selectedDate);
                buildImageListFor();
                if (isDeleting) {
                    mAdapter.setHasEdit(true);
                } else {
                    mAdapter.setHasEdit(false);
                }
            }
            // After onDestroy this result is dropped without pruning folders or touching views,
            // and the flag is reset.
            if (wasRunningOnDestroy) {
                wasRunningOnDestroy = false;
            } else {
                deleteOldDateDirs();
                // While a deletion retry is still counting, the result display is held back.
                if (retryCount == 0) {
                    showSearchResult();
                }
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Runs stage 2: mirrors the selected day's remote folder, thumbnails and clips, into the
     * download root, asking the adapter to redraw as output arrives so that thumbnails appear
     * while the pull is still running.
     */
    public class RsyncGetVideoFilesTask extends AsyncTask<String, Integer, String> {
        @Override
        public void onPreExecute() {
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            NewLog.debug("onProgressUpdate", "dataCode:" + System.identityHashCode(mAdapter.getMlist()));
            NewLog.debug("onProgressUpdate", "RecyclerViewCode:" + System.identityHashCode(contentGrid.getRefreshableView()));

            mAdapter.notifyDataSetChanged();
        }

        @Override
        public String doInBackground(String... params) {
            NewLog.debug("tltest", "RsyncGetVideoFilesTask start");
            String str_date = selectedDate.replace("-", "");
            ArrayList<String> commandLine = new ArrayList<>();
            commandLine.add(rsyncBinaryPath);
            commandLine.add("-av");
            commandLine.add("--delete");
            commandLine.add("--password-file=" + passwordFilePath);
            // The source is the day folder itself, <cid>/<day>, with no trailing slash.
            String info = rsyncUser + "@" + relayServer + "::" + storageType + "/" + cid + "/" + str_date;
            CommandConstants.putkey(info, info);
            if (CommandConstants.getMap().get(info) != null) {
                commandLine.add(info);
            }
            commandLine.add("--exclude-from=" + excludeListPath);
            // With no trailing slash on the source, rsync creates the day folder under
            // localRootPath, which is where the thumbnail paths in fileInfoList point.
            commandLine.add(localRootPath);
            commandLine.add("--port=" + relayPort);

            StringBuilder info1 = new StringBuilder();
            for (int i = 0; i < commandLine.size(); i++) {
                info1.append(" ");
                info1.append(commandLine.get(i));
            }
            NewLog.debug("tltest", "RsyncGetVideoFilesTask info:" + info1.toString());
            ProcessBuilder pb = new ProcessBuilder(commandLine);
            pb.environment().put("HOME", "/data/data/com.welvitor.homecare/files");
            pb.redirectErrorStream(true);

            if (getVideoProcess != null) {
                getVideoProcess.destroy();
            }
            try {
                getVideoProcess = pb.start();
            } catch (IOException e1) {
                NewLog.debug("tltest", "RsyncGetVideoFilesTask:" + e1.toString());
            }
            if (getVideoProcess != null) {
                InputStreamReader reader = null;
                try {
                    reader = new InputStreamReader(getVideoProcess.getInputStream());
                    char[] buffer = new char[2048];
                    int read;
                    while ((read = reader.read(buffer)) > 0) {
                        String message = new String(buffer, 0, read);
                        NewLog.debug("tltest", "RsyncGetVideoFilesTask new String" + message);
                        // Every chunk of rsync output triggers a UI-thread redraw through
                        // onProgressUpdate.
                        publishProgress();
                    }
                } catch (IOException e) {
                    if(LogSwitch.isLogOn) e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            if(LogSwitch.isLogOn) e.printStackTrace();
                        }
                    }
                }
                int rsyncExitCode = 0;
                try {
                    rsyncExitCode = getVideoProcess.waitFor();
                } catch (InterruptedException e) {
                    if(LogSwitch.isLogOn) e.printStackTrace();
                }
                if (rsyncExitCode == 0) {
                    NewLog.debug("tltest", " RsyncGetVideoFilesTask Success");
                } else {
                    NewLog.debug("tltest", "RsyncGetVideoFilesTask Fail. Error code returned: " + rsyncExitCode);
                }
            }

            NewLog.debug("tltest", "RsyncGetVideoFilesTask end");
            return "OK!";
        }

        @Override
        public void onPostExecute(String result) {
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }
    }
}
