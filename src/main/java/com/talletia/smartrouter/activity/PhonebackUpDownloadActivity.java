/*
 * Shows the rsync backup manager's download tasks in a ListView and switches to an empty-text view
 * when there are none. The activity passes itself as the listener when it gets the manager in
 * onCreate and again in onResume. Each download-progress callback triggers a full list refresh on
 * the UI thread; the upload, delete and browse callbacks do nothing here.
 */
package com.talletia.smartrouter.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.smartrouter.Adapter.BackupDownloadTaskAdapter;
import com.talletia.smartrouter.util.PhoneBackupDownloadTask;
import com.talletia.smartrouter.util.PhoneBackupToRouterByRsyncManager;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

import java.util.ArrayList;

/** The list of downloads from the router's photo backup to the phone, with their progress. */
public class PhonebackUpDownloadActivity extends HomecareActivity implements PhoneBackupToRouterByRsyncManager.PhoneBackupListener {
    private PhoneBackupToRouterByRsyncManager rsyncManager;
    private BackupDownloadTaskAdapter adapter;
    private TextView emptyView;

    public PhonebackUpDownloadActivity() {
        super(R.string.router_browse_download_title, PhonebackUpDownloadActivity.class, 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_backup_download);
        rsyncManager = PhoneBackupToRouterByRsyncManager.getInstance(this, this);
        // The adapter gets the manager as well as the task list set through setData.
        adapter = new BackupDownloadTaskAdapter(this, rsyncManager);
        ((ListView) findViewById(R.id.download_list)).setAdapter(adapter);
        emptyView = (TextView) findViewById(R.id.download_empty);
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        rsyncManager = PhoneBackupToRouterByRsyncManager.getInstance(this, this);
        // Refreshing on resume picks up tasks that started, progressed or ended while the screen
        // was hidden.
        refresh();
    }

    private void refresh() {
        ArrayList<PhoneBackupDownloadTask> tasks = rsyncManager.getDownloadTaskList();
        // A null task list is replaced by an empty one, so the adapter always has data and the
        // empty view can appear.
        adapter.setData(tasks == null ? new ArrayList<PhoneBackupDownloadTask>() : tasks);
        adapter.notifyDataSetChanged();
        // The empty view follows the adapter's count after setData, not the raw list returned by
        // the manager.
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void downloadFile(String downloadFileName, int subPercentage, int percentage) {
        // Views are only touched on the UI thread, so the refresh is posted there. The file name
        // and percentages are not used; the whole list is read again and redrawn.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    public void uploaddingFile(String upLoadFileName, int percentage, boolean error, String errorMsg) {
    }

    @Override
    public void deletedFile(String deletedFileName, int op) {
    }

    @Override
    public void browse() {
    }
}
