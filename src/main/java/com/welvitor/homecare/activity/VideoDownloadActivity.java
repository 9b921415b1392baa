/*
 * Lists video downloads as plain text rows that are rebuilt whole on every refresh. While the
 * screen is resumed, its main-thread handler is registered with the download manager, and any
 * message the handler receives triggers a refresh. Between onPause and onResume no handler is
 * registered, so no refresh runs in that time.
 */
package com.welvitor.homecare.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.download.VideoDownloadManager;

import org.videolan.libijk.VideoDownloadBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The video downloads: those in progress ("isDownloadedPage" false) or the files already in the
 * download folder (the default), refreshed while the download manager reports changes.
 */
public class VideoDownloadActivity extends AppCompatActivity {
    private ArrayAdapter<String> adapter;
    private boolean downloadedPage;
    /**
     * Bound to the main looper so that refresh touches the adapter on the UI thread, whichever
     * thread sends. The message content is ignored.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_download);
        // A missing extra defaults to true, which selects the finished files.
        downloadedPage = getIntent().getBooleanExtra("isDownloadedPage", true);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.download_list);
        list.setEmptyView(findViewById(R.id.download_empty));
        list.setAdapter(adapter);
        ((TextView) findViewById(R.id.download_empty)).setText(R.string.zhc_no_download);
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VideoDownloadManager.getInstance().setUiHandler(handler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VideoDownloadManager.getInstance().setUiHandler(null);
    }

    void refresh() {
        List<String> items = new ArrayList<>();
        if (downloadedPage) {
            File[] files = new File(VideoDownloadManager.downloadDir).listFiles();
            // listFiles returns null when the folder is absent or unreadable. The null check in
            // the loop condition then leaves the list empty.
            for (int i = 0; files != null && i < files.length; i++) {
                // The match is case-sensitive: a.mp4 is listed, while A.MP4 and a.mp4.tmp are not.
                if (files[i].getName().endsWith(".mp4")) {
                    items.add(files[i].getName());
                }
            }
        } else {
            for (VideoDownloadBean b : VideoDownloadManager.getInstance().getList()) {
                // A row shows the start time, or the file path when the start time is null. A null
                // path appears as the text null.
                items.add(b.getStartTime() != null ? b.getStartTime() : String.valueOf(b.getDownloadFilePath()));
            }
        }
        adapter.clear();
        adapter.addAll(items);
    }
}
