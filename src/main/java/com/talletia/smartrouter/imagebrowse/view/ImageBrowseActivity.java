/*
 * Shows a pager of synced images and lets the user delete or download the current one through the
 * rsync backup manager. The caller opens it with startActivity. onCreate builds the views, reads
 * the intent extras, and connects a ResultHandler to the manager through its listener. Delete
 * results come back on that handler, which removes the current file from the list and rebuilds the
 * pager, or closes with result 2 when no files remain. onPageSelected and setImageBrowse keep
 * currentPosition up to date, and it decides which file each action targets. Leaving through back
 * or the toolbar home button returns result 1 if a delete was confirmed, otherwise 0.
 */
package com.talletia.smartrouter.imagebrowse.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.talletia.smartrouter.entity.SyncedFileInfo;
import com.talletia.smartrouter.imagebrowse.adapter.ViewPageAdapter;
import com.talletia.smartrouter.util.PhoneBackupToRouterByRsyncManager;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

import java.util.ArrayList;

public class ImageBrowseActivity extends HomecareActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{

    public ViewPager viewPager;
    public Toolbar toolbar;
    public TextView titleView;
    public ArrayList<SyncedFileInfo> files;
    public ViewPageAdapter pageAdapter;



    public ImageView delete;
    public ImageView download;

    public MyPhoneBackupListener syncListener;
    public PhoneBackupToRouterByRsyncManager syncManager;
    public Handler handler;

    public Dialog dialog;

    /**
     * Set when the user confirms a delete. On exit it selects result 1 instead of 0.
     */
    public boolean isContentChange =  false;

    public String phone;

    public ImageBrowseActivity() {
        super(R.string.null_tilte, ImageBrowseActivity.class, 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);

        // initView must run first, because setImageBrowse in loadData uses viewPager and
        // titleView. The click handlers read syncManager only when tapped, by which point loadData
        // has set it.
        initView();
        loadData();
    }


    private void loadData(){



        // The pager adapter receives this same list, and the handler later shrinks it. If the
        // extra is absent, files stays null and setImageBrowse shows nothing.
        files = (ArrayList<SyncedFileInfo>) getIntent().getSerializableExtra("images");
        phone = getIntent().getStringExtra("phone");
        // Defaults to 0 when the caller passed no position.
        int position = getIntent().getIntExtra("position", 0);
        setImageBrowse(files,position);

        handler = new ResultHandler();
        syncListener = new MyPhoneBackupListener(handler);
        // onResume fetches the manager again in the same way.
        syncManager = PhoneBackupToRouterByRsyncManager.getInstance(this, syncListener);
    }

    /**
     * Passes manager callbacks on to the handler. Only deletedFile acts; it sends its flag as the
     * message's what, and the other callbacks are left empty.
     */
    public class MyPhoneBackupListener implements PhoneBackupToRouterByRsyncManager.PhoneBackupListener {

        public Handler handler;


        public MyPhoneBackupListener(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void browse() {

        }

        @Override
        public void uploaddingFile(String fileId, int progress, boolean isBreak, String errorMsg) {

        }

        @Override
        public void downloadFile(String fileName, int progress, int flag) {

        }

        @Override
        public void deletedFile(String fileName, int flag) {
            if(handler != null) {
                Message message = handler.obtainMessage();
                message.what = flag;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Created in loadData from onCreate without an explicit looper, so it handles messages on the
     * main thread.
     */
    public class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            try {
                // Results that arrive while the activity is finishing are ignored, and the pager
                // is not rebuilt.
                if (isFinishing()) {
                    return;
                }
                int what = msg.what;
                // Only flags 4, 5 and 6 remove a file. Any other flag falls through to hideDialog.
                if (what == 4 || what == 5 || what == 6) {

                        // Removes the file at currentPosition, which is the one shown when delete
                        // was confirmed unless the user has paged since.
                        files.remove(currentPosition);
                        int position = 0;
                        // With no files left, the activity finishes with result 2. setImageBrowse
                        // below then returns at once on the empty list.
                        if (files.isEmpty()) {
                            ImageBrowseActivity.this.setResult(2);
                            ImageBrowseActivity.this.finish();
                        } else {
                            // Keeps the same index, which now shows the next file, unless the
                            // removed file was the last one; then the new last index is used.
                            // Example: with 5 files and index 4 shown, the list drops to 4, 4 > 3,
                            // so position becomes 3. With index 2 shown instead, position stays 2.
                            if(currentPosition == files.size() -1) {
                                position = currentPosition;
                            }else if(currentPosition < files.size()-1) {
                                position = currentPosition;
                            }else {
                                position = files.size() - 1;
                            }
                        }

                        setImageBrowse(files,position);
                }


            } catch (Exception e) {
                // Exceptions are printed only when logging is on, and hideDialog still runs
                // afterwards.
                if(LogSwitch.isLogOn){
                    e.printStackTrace();
                }
            }
            hideDialog();
        }
    }

    private void initView(){

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        toolbar.setNavigationIcon(R.drawable.back_white);
        titleView = (TextView) findViewById(R.id.myTitle);
        setSupportActionBar(toolbar);

        download = (ImageView)findViewById(R.id.tv_download);
        delete = (ImageView)findViewById(R.id.tv_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isAllowOp(3) gates delete here, and isAllowOp(1) gates download below. When the
                // manager refuses, the tap does nothing.
                if(!syncManager.isAllowOp(3)) {
                    return;
                }
                showDeleteDialog();
            }
        });

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!syncManager.isAllowOp(1)) {
                    return;
                }
                showDownloadDialog();
            }
        });
    }



    /**
     * The context must be an Activity, since it is cast to start this screen for result with
     * request code 11. The list travels as a Serializable extra. The caller then receives result
     * 0, 1 or 2 from this screen.
     */
    public static void startActivity(Context context, String phone, ArrayList<SyncedFileInfo> fileNames, int position){
        Intent intent = new Intent(context, ImageBrowseActivity.class);
        intent.putExtra("images", fileNames);
        intent.putExtra("phone", phone);
        intent.putExtra("position", position);
        ((Activity)context).startActivityForResult(intent,11);
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The title is a 1-based counter: page 0 of 3 reads 1/3.
        titleView.setText((position+1) + "/" + files.size());
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Builds a new adapter over the given list and moves to position. It runs on first load and
     * again after each delete.
     */
    public void setImageBrowse(ArrayList<SyncedFileInfo> files, int position) {

        // A null or empty list leaves the current pager as it is.
        if(files == null || files.isEmpty()){
            return;
        }

        pageAdapter = new ViewPageAdapter(ImageBrowseActivity.this, files);
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(ImageBrowseActivity.this);
        viewPager.setCurrentItem(position);
        pageAdapter.notifyDataSetChanged();
        // Sets the title and currentPosition directly, so they hold even if no page change is
        // reported.
        titleView.setText((position+1) + "/" + files.size());
        currentPosition = position;
    }




    /**
     * 删除dialog
     */
    private void showDeleteDialog() {
        final AlignBottomDialog cannotEditDialog = new AlignBottomDialog(this, R.layout.history_delete_dlg);
        if (cannotEditDialog.getContentView() != null) {
            final TextView title = (TextView) cannotEditDialog.getContentView().findViewById(R.id.pop_title);
            final TextView tips = (TextView) cannotEditDialog.getContentView().findViewById(R.id.pop_tips);
            final Button confirm = (Button) cannotEditDialog.getContentView().findViewById(R.id.history_pop_delete);
            final Button cancel = (Button) cannotEditDialog.getContentView().findViewById(R.id.history_pop_cancel);

            title.setText(getString(R.string.router_browse_del_confirm));
            tips.setVisibility(View.GONE);
            confirm.setText(getString(R.string.confirm));
            cancel.setText(R.string.device_detail_cancel_button_title);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the delete runs, so the exit result is 1 even if the delete later
                    // reports another flag.
                    isContentChange = true;

                    // The progress dialog stays up until ResultHandler hides it after a
                    // deletedFile callback.
                    showDialog();

                    // When this is the only file left, the whole folder phone + "/" + date of that
                    // file is removed with delByMonth, rather than the single file.
                    if(files.size() <= 1) {
                        //删除整天
                        ArrayList<String> pathList  = new ArrayList<>();
                        pathList.add(phone+"/"+files.get(0).date);
                        syncManager.setDelFolderList(pathList);
                        syncManager.delByMonth();
                    }else {

                        // Otherwise the one file name is queued under its phone/date folder, and
                        // delByList runs.
                        ArrayList<String> fileList  = new ArrayList<>();
                        fileList.add(files.get(currentPosition).fileName);
                        syncManager.setDelFileMap(phone+"/"+files.get(currentPosition).date, fileList);
                        syncManager.delByList();
                    }

                    cannotEditDialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cannotEditDialog.dismiss();
                }
            });
            cannotEditDialog.show();
        }
    }

    /**
     * 下载dialog
     */
    private void showDownloadDialog() {
        final AlignBottomDialog cannotEditDialog = new AlignBottomDialog(this, R.layout.history_delete_dlg);
        if (cannotEditDialog.getContentView() != null) {
            final TextView title = (TextView) cannotEditDialog.getContentView().findViewById(R.id.pop_title);
            final TextView tips = (TextView) cannotEditDialog.getContentView().findViewById(R.id.pop_tips);
            final Button confirm = (Button) cannotEditDialog.getContentView().findViewById(R.id.history_pop_delete);
            final Button cancel = (Button) cannotEditDialog.getContentView().findViewById(R.id.history_pop_cancel);

            title.setText(R.string.router_browse_download_confirm);
            tips.setText(R.string.router_browse_download_tip);
            confirm.setText(getString(R.string.confirm));
            cancel.setText(R.string.device_detail_cancel_button_title);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Download targets only the file at currentPosition, keyed by the same
                    // phone/date folder as delete. No progress dialog is shown, and the listener
                    // ignores downloadFile callbacks.
                    ArrayList<String> fileList  = new ArrayList<>();
                    fileList.add(files.get(currentPosition).fileName);
                    syncManager.setDownloadFileMap(phone+"/"+files.get(currentPosition).date,fileList);
                    syncManager.downloadByList();
                    cannotEditDialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cannotEditDialog.dismiss();
                }
            });
            cannotEditDialog.show();
        }
    }

    /**
     * 显示dialog
     */
    public void showDialog() {
        // One TipDialog is reused for the activity's life. It is created on first use and shown
        // again only when not already visible.
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            dialog = new TipDialog(this);
            dialog.show();
        }
    }


    /**
     * 隐藏dialog
     */
    public void hideDialog() {
        // Does nothing before the first showDialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * Index of the page being shown. Delete, download and the rebuild after a delete all read it.
     */
    public int currentPosition;



    @Override
    public void onResume() {
        super.onResume();
        // Fetches the manager again with this activity and its listener each time the screen
        // returns to the front.
        syncManager = PhoneBackupToRouterByRsyncManager.getInstance(this, syncListener);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shares its exit with the toolbar home button: result 1 after any confirmed delete,
        // otherwise 0.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            if(isContentChange) {

                ImageBrowseActivity.this.setResult(1);
            }else {

                ImageBrowseActivity.this.setResult(0);
            }
            ImageBrowseActivity.this.finish();
            // Returns false after finishing, so the key event is not reported as handled.
            return false;

        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {

            if (isContentChange) {

                ImageBrowseActivity.this.setResult(1);
            } else {

                ImageBrowseActivity.this.setResult(0);
            }
            ImageBrowseActivity.this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
