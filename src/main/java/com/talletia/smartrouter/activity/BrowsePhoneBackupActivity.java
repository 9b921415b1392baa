/*
 * Lets the user browse, select, delete and download phone backups held on a router, through three
 * levels: phones, then the month folders of the chosen phone, then the images of the chosen month.
 * onCreate sends the rsync path to the router, and the result comes back to BackupMessageHandler
 * as message 3; on success the handler asks PhoneBackupToRouterByRsyncManager for the root
 * listing. Manager callbacks arrive through MyPhoneBackupListener as messages 2, 4, 5 or 6, and
 * the handler then reloads initalData from the manager and rebinds the adapters for whichever
 * level viewMode names. viewMode, selectedPhoneIndex, selectedMonthIndex, monthNames and
 * initalData are shared by the click handlers, setViewMode and the handler, so an index must be
 * stored before the view mode that builds a title from it is set. An edit mode adds checkboxes for
 * deleting or downloading several items at once, and downloadStatusTask polls the manager's
 * download queue each second to show a pending-count badge.
 */
package com.talletia.smartrouter.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.Adapter.BackupImageGridAdapter;
import com.talletia.smartrouter.Adapter.BackupMonthFolderAdapter;
import com.talletia.smartrouter.Adapter.BackupPhoneFolderAdapter;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.talletia.smartrouter.entity.PhoneBackupInRouter;
import com.talletia.smartrouter.entity.SyncedFileInfo;
import com.talletia.smartrouter.util.PhoneBackupDownloadTask;
import com.talletia.smartrouter.util.PhoneBackupToRouterByRsyncManager;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.Log.NewLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import lib.zte.router.business.CPEAccessDevice;

public class BrowsePhoneBackupActivity extends HomecareActivity {

    /**
     * Values of viewMode. Each names which of the phone list, month list, image grid or no-data
     * layout setViewMode shows; STATE_HIDDEN hides all four and leaves the title as it is.
     */
    public static final int STATE_PHONE_LIST = 0;
    public static final int STATE_MONTH_LIST = 1;
    public static final int STATE_IMAGE_GRID = 2;
    public static final int STATE_EMPTY = 3;
    public static final int STATE_HIDDEN = 4;

    public MyPhoneBackupListener listener;
    public PhoneBackupToRouterByRsyncManager syncManager;
    /**
     * Handler created in initManagers. Manager callbacks, the rsync-path result and the download
     * poll all run through it, so it must exist before setRouterRsyncPath is called.
     */
    public Handler uiHandler;

    /**
     * Loading dialog, created lazily by showDialog and then reused; the handler dismisses it after
     * it processes a refresh or a failure.
     */
    public Dialog tipDialog;

    public BrowsePhoneBackupActivity() {
        super(R.string.null_tilte, BrowsePhoneBackupActivity.class, 2); // its own toolbar is the action bar
    }

    public TextView titleView;
    public Toolbar toolbar;

    public RelativeLayout editLayout;
    public TextView cancelText;
    public TextView selectAllText;

    public ListView phoneListView;
    public ListView folderListView;
    public GridView imageGridView;

    public LinearLayout bottomLayout;
    public TextView downloadText;
    public TextView deleteText;

    public RelativeLayout noDataLayout;

    public BackupMonthFolderAdapter monthFolderAdapter;
    public BackupImageGridAdapter imageGridAdapter;
    public BackupPhoneFolderAdapter phoneFolderAdapter;

    public ArrayList<SyncedFileInfo> syncedFiles;
    public LinearLayout downloadLayout;
    public TextView downloadNumView;

    /**
     * True while the checkbox edit bar is shown. List item clicks are ignored then, and back
     * leaves edit mode instead of moving up a level.
     */
    public boolean isEditing;
    /**
     * Current STATE_* level; the handler, back handling, select-all, delete and download all
     * branch on it.
     */
    public int viewMode;
    /**
     * In onPrepareOptionsMenu, zero shows the edit item and hides the cancel item, and any other
     * value does the reverse.
     */
    public int menuState;
    /**
     * Index into initalData of the phone whose months are listed; it is reset to 0 on each
     * phone-level refresh.
     */
    public int selectedPhoneIndex;
    /**
     * Index into monthNames of the month whose images are shown; setViewMode and the handler read
     * it in STATE_IMAGE_GRID.
     */
    public int selectedMonthIndex;

    public ArrayList<String> pathList = new ArrayList<String>();

    /**
     * Month keys of the selected phone, filled by loadMonthNames. Delete and download rely on
     * position i here matching position i of the month adapter's selection list.
     */
    public final ArrayList<String> monthNames = new ArrayList<String>();
    /**
     * Phone entries last taken from syncManager.phoneList; positions in the phone adapter index
     * into this list.
     */
    public ArrayList<PhoneBackupInRouter> initalData = new ArrayList<PhoneBackupInRouter>();

    public CPEAccessDevice cpeDevice;

    /**
     * Turns manager callbacks into messages on the handler it was given, so they are processed on
     * that handler's thread. When no handler was supplied, nothing is posted.
     */
    public class MyPhoneBackupListener implements PhoneBackupToRouterByRsyncManager.PhoneBackupListener {

        public Handler uiHandler;

        public MyPhoneBackupListener(Handler h) {
            uiHandler = h;
        }

        @Override
        public void browse() {
            if (uiHandler != null) {
                Message message = uiHandler.obtainMessage();
                // Message 2 makes the handler refresh the current level.
                message.what = 2;
                uiHandler.sendMessage(message);
            }
        }

        @Override
        public void downloadFile(String folder, int current, int total) {

        }

        @Override
        public void uploaddingFile(String file, int progress, boolean isSuccess, String folder) {
        }

        @Override
        public void deletedFile(String path, int code) {
            if (uiHandler != null) {
                Message message = uiHandler.obtainMessage();
                // The manager's code becomes the message type. Codes 2, 4, 5 and 6 refresh the
                // current level, and a value outside 2 to 6 only hides the loading dialog and
                // leaves edit mode.
                message.what = code;
                uiHandler.sendMessage(message);
            }
        }

    }

    /**
     * Processes refresh and rsync-path messages on the thread that created it. After every handled
     * message except a successful rsync-path result, it hides the loading dialog and leaves edit
     * mode.
     */
    public class BackupMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            try {
                // Messages still queued after finish() are dropped, so no views are touched on a
                // closing screen.
                if (isFinishing()) {
                    return;
                }

                switch (msg.what) {
                case 2:
                case 4:
                case 5:
                case 6:
                    // The refresh redraws whatever level is current, so a delete that set viewMode
                    // directly decides which level is rebuilt here.
                    switch (viewMode) {
                    case STATE_PHONE_LIST:
                        // It is fine to switch before the data is reloaded, because setViewMode
                        // reads neither initalData nor the indices for this state.
                        switchViewMode(BrowsePhoneBackupActivity.this, STATE_PHONE_LIST);
                        initalData = syncManager.phoneList;
                        // An empty backup set closes edit mode first, so the checkbox bar is not
                        // left over the no-data layout.
                        if (initalData.isEmpty()) {
                            if (isEditing) {
                                cancelText.performClick();
                            }
                            switchViewMode(BrowsePhoneBackupActivity.this, STATE_EMPTY);

                        } else {
                            // 数据处理
                            selectedPhoneIndex = 0;
                            // selectedPhoneIndex was reset to 0 just above, so loadMonthNames
                            // reads a phone that exists in the fresh list. Each adapter is created
                            // only if missing and is then rebound to the new data.
                            refreshMonthNames(BrowsePhoneBackupActivity.this);
                            if (phoneFolderAdapter == null) {
                                phoneFolderAdapter = new BackupPhoneFolderAdapter(
                                        BrowsePhoneBackupActivity.this);
                            }
                            phoneFolderAdapter.setData(initalData);
                            phoneListView.setAdapter(phoneFolderAdapter);

                            if (monthFolderAdapter == null) {
                                monthFolderAdapter = new BackupMonthFolderAdapter(
                                        BrowsePhoneBackupActivity.this);
                            }
                            monthFolderAdapter.setData(monthNames);
                            folderListView.setAdapter(monthFolderAdapter);

                            if (imageGridAdapter == null) {
                                imageGridAdapter = new BackupImageGridAdapter(
                                        BrowsePhoneBackupActivity.this);
                            }
                            imageGridView.setAdapter(imageGridAdapter);
                        }

                        break;
                    case STATE_MONTH_LIST:
                        // The refresh stays on the same phone because selectedPhoneIndex is kept.
                        // The mode is set before initalData is reloaded, so the title comes from
                        // the entry held before this refresh.
                        switchViewMode(BrowsePhoneBackupActivity.this, STATE_MONTH_LIST);
                        initalData = syncManager.phoneList;
                        if (initalData.isEmpty()) {
                            if (isEditing) {
                                cancelText.performClick();
                            }
                            switchViewMode(BrowsePhoneBackupActivity.this, STATE_EMPTY);
                        } else {

                            refreshMonthNames(BrowsePhoneBackupActivity.this);
                            if (monthFolderAdapter == null) {
                                monthFolderAdapter = new BackupMonthFolderAdapter(
                                        BrowsePhoneBackupActivity.this);
                            }
                            monthFolderAdapter.setData(monthNames);
                            folderListView.setAdapter(monthFolderAdapter);

                            if (imageGridAdapter == null) {
                                imageGridAdapter = new BackupImageGridAdapter(
                                        BrowsePhoneBackupActivity.this);
                            }
                            imageGridView.setAdapter(imageGridAdapter);
                        }
                        break;
                    case STATE_IMAGE_GRID:
                        // There is no emptiness check at this level. An index out of range makes
                        // get throw, the outer catch logs it, and the dialog is still hidden
                        // below.
                        switchViewMode(BrowsePhoneBackupActivity.this, STATE_IMAGE_GRID);
                        initalData = syncManager.phoneList;
                        refreshMonthNames(BrowsePhoneBackupActivity.this);
                        monthFolderAdapter.setData(monthNames);
                        folderListView.setAdapter(monthFolderAdapter);
                        // Images come from the selected phone's routerFileMapToBrowse under the
                        // selected month's key. If that key has no entry the grid keeps its
                        // current contents, which the month click has already emptied.
                        ArrayList<SyncedFileInfo> data = initalData
                                .get(selectedPhoneIndex).routerFileMapToBrowse
                                .get(monthNames.get(selectedMonthIndex));
                        if (data != null) {
                            imageGridAdapter
                                    .setData(
                                            data,
                                            initalData
                                                    .get(selectedPhoneIndex).folderName);
                            imageGridAdapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                    }
                    break;

                case 3:
                    // obj carries the success flag passed to onSetRouterRsyncPath.
                    boolean isSuccess = (boolean) msg.obj;
                    if (isSuccess) {
                        // the dialog stays until the browse data arrives
                        syncManager.getDataToBrowse(0, null);
                        // Returning here skips both hideDialog and the edit-mode reset below.
                        return;
                    }
                    // Failure falls through to the shared tail, which hides the loading dialog and
                    // leaves the screen without data.
                    Toast.makeText(BrowsePhoneBackupActivity.this,
                            R.string.router_backup_set_rsync_path_error,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;

                }

            } catch (Exception e) {
                // Exceptions from stale indices or missing data are swallowed and printed only
                // when logging is on, so the tail below still runs.
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
            hideDialog();
            // Any handled message ends edit mode, since the selections point at positions in the
            // data just replaced.
            if (editLayout.getVisibility() == View.VISIBLE) {
                cancelText.performClick();
            }
        }

    }

    /**
     * The no-argument Handler binds to the looper of the calling thread, which is the main thread
     * when called from onCreate. This must run before setRouterRsyncPath, whose listener posts to
     * uiHandler.
     */
    private void initManagers() {

        uiHandler =  new BackupMessageHandler();
        listener = new MyPhoneBackupListener(uiHandler);
        // The manager is fetched with the listener so its callbacks reach this screen's handler;
        // onResume fetches it again in the same way.
        syncManager = PhoneBackupToRouterByRsyncManager.getInstance(this,
                listener);

        viewMode = STATE_PHONE_LIST;
        phoneFolderAdapter = new BackupPhoneFolderAdapter(this);
        monthFolderAdapter = new BackupMonthFolderAdapter(this);
        imageGridAdapter = new BackupImageGridAdapter(this);
    }

    /**
     * Binds the views and hides the edit bar, bottom bar, no-data layout and download badge until
     * they are needed, then wires the item, edit-bar and badge listeners.
     */
    private void initView() {

        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        toolbar.setNavigationIcon(R.drawable.back_white);
        toolbar.inflateMenu(R.menu.menu_image_video);
        // With the toolbar as the support action bar, onCreateOptionsMenu and
        // onOptionsItemSelected drive it, and its home arrow is handled as back.
        setSupportActionBar(toolbar);

        editLayout = (RelativeLayout) findViewById(R.id.edit);
        editLayout.setVisibility(View.GONE);
        cancelText = (TextView) findViewById(com.lzy.okserver.R.id.cancel);
        selectAllText = (TextView) findViewById(R.id.all_or_none);
        selectAllText.setText(R.string.router_browse_backup_all);
        imageGridView = (GridView) findViewById(R.id.gridview);
        folderListView = (ListView) findViewById(R.id.folder_list);
        phoneListView = (ListView) findViewById(R.id.phone_list);

        bottomLayout = (LinearLayout) findViewById(R.id.ly_bottom);
        bottomLayout.setVisibility(View.GONE);
        downloadText = (TextView) findViewById(R.id.tv_download);
        deleteText = (TextView) findViewById(R.id.tv_delete);

        noDataLayout = (RelativeLayout) findViewById(R.id.no_data);
        noDataLayout.setVisibility(View.GONE);

        downloadLayout = (LinearLayout) findViewById(R.id.download_layout);
        downloadLayout.setVisibility(View.GONE);
        downloadNumView = (TextView) findViewById(R.id.download_num);

        phoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // In edit mode a tap does not open the next level.
                if (isEditing) {
                    return;
                }
                // The new index is stored before setViewMode titles the month list from it.
                selectedPhoneIndex = position;
                switchViewMode(BrowsePhoneBackupActivity.this, STATE_MONTH_LIST);
                // The phone's folder name is stored on the manager before any month of that phone
                // is requested.
                syncManager.selectedPhone = initalData
                        .get(selectedPhoneIndex).folderName;
                titleView
                        .setText(initalData.get(selectedPhoneIndex).phomeName);

                // Month names are rebuilt for the newly chosen phone and pushed to the adapter
                // that is already bound.
                refreshMonthNames(BrowsePhoneBackupActivity.this);
                monthFolderAdapter.setData(monthNames);
                monthFolderAdapter.notifyDataSetChanged();
            }

        });

        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (isEditing) {
                    return;
                }
                // The loading dialog stays up until the month's browse message reaches the
                // handler.
                showDialog();

                // The grid is emptied first, so the previous month's images are not shown while
                // the new month loads.
                ArrayList<SyncedFileInfo> list = new ArrayList<SyncedFileInfo>();
                imageGridAdapter.setData(list, "");
                imageGridAdapter.notifyDataSetChanged();

                // switchViewMode builds the grid title from monthNames at this index, so the index
                // is set first. browse() posts a message rather than calling the handler directly,
                // so the grid is filled after this method returns, when viewMode is already
                // STATE_IMAGE_GRID.
                selectedMonthIndex = position;
                syncManager.getDataToBrowse(1, monthNames.get(position));

                switchViewMode(BrowsePhoneBackupActivity.this, STATE_IMAGE_GRID);

                titleView.setText(monthNames.get(selectedMonthIndex));
            }

        });

        // Leaves edit mode. Other code also triggers it through performClick after deletes,
        // downloads, refreshes and back. Selections are cleared on all three adapters, but only
        // the visible one is redrawn.
        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAllText.setText(R.string.router_browse_backup_all);
                editLayout.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                phoneFolderAdapter.setShowCheckBox(false);
                phoneFolderAdapter.selectNone();
                monthFolderAdapter.setShowCheckBox(false);
                monthFolderAdapter.selectNone();
                imageGridAdapter.setShowCheckBox(false);
                imageGridAdapter.selectNone();
                switch (viewMode) {
                case STATE_PHONE_LIST:
                    phoneFolderAdapter.notifyDataSetChanged();
                    break;
                case STATE_MONTH_LIST:
                    monthFolderAdapter.notifyDataSetChanged();
                    break;
                case STATE_IMAGE_GRID:
                    imageGridAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
                }
                isEditing = false;
            }

        });

        // Toggles select-all on the current level's adapter. The label then offers the opposite
        // action: "none" after everything is selected, "all" after the selection is cleared.
        selectAllText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (viewMode) {
                case STATE_PHONE_LIST:
                    if (phoneFolderAdapter.isClickselectAll()) {
                        selectAllText.setText(R.string.router_browse_backup_all);
                        phoneFolderAdapter.selectNone();
                        phoneFolderAdapter.notifyDataSetChanged();
                    } else {
                        selectAllText
                                .setText(R.string.router_browse_backup_none);
                        phoneFolderAdapter.selectAll();
                        phoneFolderAdapter.notifyDataSetChanged();
                    }
                    break;

                case STATE_MONTH_LIST:
                    if (monthFolderAdapter.isClickselectAll()) {
                        selectAllText.setText(R.string.router_browse_backup_all);
                        monthFolderAdapter.selectNone();
                        monthFolderAdapter.notifyDataSetChanged();
                    } else {
                        selectAllText
                                .setText(R.string.router_browse_backup_none);
                        monthFolderAdapter.selectAll();
                        monthFolderAdapter.notifyDataSetChanged();
                    }
                    break;
                case STATE_IMAGE_GRID:
                    if (imageGridAdapter.isClickselectAll()) {
                        selectAllText.setText(R.string.router_browse_backup_all);
                        imageGridAdapter.selectNone();
                        imageGridAdapter.notifyDataSetChanged();
                    } else {
                        selectAllText
                                .setText(R.string.router_browse_backup_none);
                        imageGridAdapter.selectAll();
                        imageGridAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
                }

            }

        });

        deleteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // If the manager refuses operation 3, no dialog opens.
                if (!syncManager.isAllowOp(3)){
                    return;
                }

                // With nothing checked on the current level, the confirm dialog is not shown.
                switch (viewMode) {
                case STATE_PHONE_LIST:
                    if (phoneFolderAdapter.isNoneSelected()) {
                        return;
                    }
                    break;
                case STATE_MONTH_LIST:
                    if (monthFolderAdapter.isNoneSelected()) {
                        return;
                    }
                    break;
                case STATE_IMAGE_GRID:
                    if (imageGridAdapter.isNoneSelected()) {
                        return;
                    }
                    break;
                default:
                    break;
                }
                openDeleteDialog(BrowsePhoneBackupActivity.this);
            }

        });

        downloadText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This is the same gate as for delete, but the manager is asked about operation 1.
                if (!syncManager.isAllowOp(1)){
                    return;
                }

                switch (viewMode) {
                case STATE_PHONE_LIST:
                    if (phoneFolderAdapter.isNoneSelected()) {
                        return;
                    }
                    break;
                case STATE_MONTH_LIST:
                    if (monthFolderAdapter.isNoneSelected()) {
                        return;
                    }
                    break;
                case STATE_IMAGE_GRID:
                    if (imageGridAdapter.isNoneSelected()) {
                        return;
                    }
                    break;
                default:
                    break;
                }
                openDownloadDialog(BrowsePhoneBackupActivity.this);
            }

        });

        downloadLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the pending-download badge starts PhonebackUpDownloadActivity.
                Intent intent = new Intent(BrowsePhoneBackupActivity.this,
                        PhonebackUpDownloadActivity.class);
                startActivity(intent);

            }

        });
    }

    /**
     * These static helpers forward to the private instance methods of the given activity.
     */
    public static void switchViewMode(BrowsePhoneBackupActivity context,
            int mode) {
        context.setViewMode(mode);
    }

    public static void refreshMonthNames(BrowsePhoneBackupActivity context) {
        context.loadMonthNames();
    }

    public static Toolbar getToolbar(BrowsePhoneBackupActivity context) {
        return context.toolbar;
    }

    public static void openDeleteDialog(BrowsePhoneBackupActivity context) {
        context.showDeleteDialog();
    }

    public static void openDownloadDialog(BrowsePhoneBackupActivity context) {
        context.showDownloadDialog();
    }

    /**
     * Moves up one level: image grid to month list, month list to phone list. The phone list and
     * the empty screen close the activity, and STATE_HIDDEN does nothing.
     */
    private void handleBack() {
        switch (viewMode) {
        case STATE_IMAGE_GRID:
            try {
                titleView.setText(initalData.get(selectedPhoneIndex).phomeName);
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            } finally {
                // The month list is restored in finally, so a failed title lookup still leaves the
                // grid. The break inside finally ends the switch.
                setViewMode(STATE_MONTH_LIST);
                monthFolderAdapter.setData(monthNames);
                monthFolderAdapter.notifyDataSetChanged();
                break;
            }
        case STATE_MONTH_LIST:
            // The phone list is rebound from the data already held, without a new request.
            titleView.setText("");
            setViewMode(STATE_PHONE_LIST);
            phoneFolderAdapter.setData(initalData);
            phoneFolderAdapter.notifyDataSetChanged();
            break;
        case STATE_PHONE_LIST:
        case STATE_EMPTY:
            finish();
            break;
        default:
            break;
        }

    }

    /**
     * Builds a confirm dialog aligned to the bottom; if its content view is null, nothing is
     * shown. On confirm it shows the loading dialog and sends one delete request for the current
     * level.
     */
    private void showDeleteDialog() {

        final AlignBottomDialog dialog = new AlignBottomDialog(this,
                R.layout.history_delete_dlg);
        if (dialog.getContentView() != null) {
            TextView titleText = (TextView) dialog.getContentView().findViewById(R.id.pop_title);
            TextView tipsText = (TextView) dialog.getContentView().findViewById(R.id.pop_tips);
            Button dlgDeleteBtn = (Button) dialog.getContentView().findViewById(R.id.history_pop_delete);
            Button dlgCancelBtn = (Button) dialog.getContentView().findViewById(R.id.history_pop_cancel);
            titleText.setText(getString(R.string.router_browse_del_confirm));
            tipsText.setVisibility(View.GONE);
            dlgDeleteBtn.setText(getString(R.string.confirm));
            dlgCancelBtn
                    .setText(R.string.device_detail_cancel_button_title);
            dlgDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loading dialog is hidden again when a deletedFile message reaches the
                    // handler.
                    showDialog();
                    switch (viewMode) {
                    case STATE_IMAGE_GRID:
                        // If every image of the month is checked, the whole month folder is
                        // deleted. For example, folder "phoneA" and month key "k" give "phoneA/k".
                        // If that is the phone's only month, the phone folder is deleted instead.
                        if (imageGridAdapter.isDataSelectAll()) {
                            if(monthNames.size()>1){
                                // viewMode is set directly, not through setViewMode, so the views
                                // change only when the refresh message makes the handler switch to
                                // this level.
                                viewMode = STATE_MONTH_LIST;
                                ArrayList<String> list = new ArrayList<String>();
                                list.add(initalData.get(selectedPhoneIndex).folderName
                                        + "/" + monthNames.get(selectedMonthIndex));
                                syncManager.setDelFolderList(list);
                                syncManager.delByMonth();
                                break;
                            }else{
                                viewMode = STATE_PHONE_LIST;
                                ArrayList<String> list = new ArrayList<String>();
                                list.add(initalData.get(selectedPhoneIndex).folderName);
                                syncManager.setDelFolderList(list);
                                syncManager.delByPhone();
                                break;
                            }

                        }

                        // Otherwise only the checked files are deleted, keyed by the same
                        // phone/month path.
                        syncManager.setDelFileMap(
                                initalData.get(selectedPhoneIndex).folderName + "/" + monthNames.get(selectedMonthIndex),
                                imageGridAdapter.getSelectList());
                        syncManager.delByList();

                        break;
                    case STATE_MONTH_LIST:
                        ArrayList<Boolean> selectDataM = monthFolderAdapter.getSelectData();
                        ArrayList<String> listM = new ArrayList<String>();

                        // If every month is checked, the phone folder is deleted and the screen
                        // returns to the phone list on refresh.
                        if (monthFolderAdapter.isDataSelectAll()) {
                            viewMode = STATE_PHONE_LIST;
                            listM.add(initalData.get(selectedPhoneIndex).folderName);
                            syncManager.setDelFolderList(listM);
                            syncManager.delByPhone();
                            break;
                        }

                        // Position i in the selection list maps to monthNames.get(i). For example,
                        // checks [true, false, true] over months [c, b, a] send "phoneA/c" and
                        // "phoneA/a".
                        for (int i = 0; i < selectDataM.size(); i++) {
                            if (selectDataM.get(i)) {
                                listM.add(initalData.get(selectedPhoneIndex).folderName + "/" + monthNames.get(i));
                            }
                        }
                        syncManager.setDelFolderList(listM);
                        syncManager.delByMonth();
                        break;
                    case STATE_PHONE_LIST:

                        ArrayList<Boolean> selectDataP = phoneFolderAdapter.getSelectData();
                        ArrayList<String> listP = new ArrayList<String>();

                        // Phone positions map straight to initalData entries, and the whole folder
                        // of each checked phone is deleted.
                        for (int i = 0; i < selectDataP.size(); i++) {
                            if (selectDataP.get(i)) {
                                listP.add(initalData.get(i).folderName);
                            }
                        }
                        syncManager.setDelFolderList(listP);
                        syncManager.delByPhone();
                        break;
                    default:
                        break;
                    }
                    // The dialog closes and edit mode ends at once, without waiting for the delete
                    // to finish.
                    dialog.dismiss();
                    cancelText.performClick();

                }
            });
            dlgCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reuses the delete dialog layout with download texts. Confirm sends one download request for
     * the current level and starts the badge poll.
     */
    private void showDownloadDialog() {

        final AlignBottomDialog dialog = new AlignBottomDialog(this,
                R.layout.history_delete_dlg);
        if (dialog.getContentView() != null) {
            TextView titleText = (TextView) dialog.getContentView().findViewById(
                    R.id.pop_title);
            TextView tipsText = (TextView) dialog.getContentView().findViewById(
                    R.id.pop_tips);
            Button dlgDeleteBtn = (Button) dialog.getContentView()
                    .findViewById(R.id.history_pop_delete);
            Button dlgCancelBtn = (Button) dialog.getContentView().findViewById(
                    R.id.history_pop_cancel);
            titleText.setText(R.string.router_browse_download_confirm);
            tipsText.setText(R.string.router_browse_download_tip);
            dlgDeleteBtn.setText(getString(R.string.confirm));
            dlgCancelBtn.setText(R.string.device_detail_cancel_button_title);
            dlgDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    switch (viewMode) {
                    case STATE_IMAGE_GRID:
                        // If every image of the month is checked, the month folder is downloaded
                        // instead of a file list. Edit mode ends first; this is harmless because
                        // the path is built from the indices, not from the cleared selection.
                        if (imageGridAdapter.isDataSelectAll()) {
                            cancelText.performClick();
                            ArrayList<String> list = new ArrayList<String>();
                            list.add(initalData.get(selectedPhoneIndex).folderName
                                    + "/" + monthNames.get(selectedMonthIndex));
                            syncManager.setDownloadFolderList(list);
                            syncManager.downloadByMonth();
                            break;
                        }

                        syncManager.setDownloadFileMap(
                                initalData.get(selectedPhoneIndex).folderName + "/" + monthNames.get(selectedMonthIndex),
                                imageGridAdapter.getSelectList());
                        syncManager.downloadByList();
                        break;
                    // Unlike delete, checking every month still sends the months one by one
                    // through downloadByMonth, not as a phone download.
                    case STATE_MONTH_LIST:
                        ArrayList<Boolean> selectDataM = monthFolderAdapter
                                .getSelectData();
                        ArrayList<String> listM = new ArrayList<String>();

                        for (int i = 0; i < selectDataM.size(); i++) {
                            if (selectDataM.get(i)) {
                                listM.add(initalData.get(selectedPhoneIndex).folderName
                                        + "/" + monthNames.get(i));
                            }
                        }
                        syncManager.setDownloadFolderList(listM);
                        syncManager.downloadByMonth();
                        break;
                    case STATE_PHONE_LIST:

                        ArrayList<Boolean> selectDataP = phoneFolderAdapter
                                .getSelectData();
                        ArrayList<String> listP = new ArrayList<String>();

                        // The whole folder of each checked phone is queued for download.
                        for (int i = 0; i < selectDataP.size(); i++) {
                            if (selectDataP.get(i)) {
                                listP.add(initalData.get(i).folderName);
                            }
                        }
                        syncManager.setDownloadFolderList(listP);
                        syncManager.downloadByPhone();
                        break;
                    default:
                        break;
                    }
                    // Posting the poll here shows the pending badge without waiting for onResume.
                    uiHandler.post(downloadStatusTask);
                    dialog.dismiss();
                    // This check is needed because the whole-month branch above may already have
                    // left edit mode.
                    if (editLayout.getVisibility() == View.VISIBLE) {
                        cancelText.performClick();
                    }
                }

            });
            dlgCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * Records the mode and shows exactly one of the three lists or the no-data layout. The title
     * is read through the current indices, so STATE_MONTH_LIST needs a valid selectedPhoneIndex
     * into initalData and STATE_IMAGE_GRID a valid selectedMonthIndex into monthNames; otherwise
     * get throws.
     */
    private void setViewMode(int mode) {
        this.viewMode = mode;

        switch (mode) {
        case STATE_PHONE_LIST:
            phoneListView.setVisibility(View.VISIBLE);
            imageGridView.setVisibility(View.GONE);
            folderListView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            titleView.setText("");
            break;
        case STATE_MONTH_LIST:
            phoneListView.setVisibility(View.GONE);
            imageGridView.setVisibility(View.GONE);
            folderListView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            titleView.setText(initalData.get(selectedPhoneIndex).phomeName);
            break;
        case STATE_IMAGE_GRID:
            phoneListView.setVisibility(View.GONE);
            imageGridView.setVisibility(View.VISIBLE);
            folderListView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            titleView.setText(monthNames.get(selectedMonthIndex));
            break;
        case STATE_EMPTY:
            phoneListView.setVisibility(View.GONE);
            imageGridView.setVisibility(View.GONE);
            folderListView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            titleView.setText("");
            break;
        // Hides every content view but keeps the current title.
        case STATE_HIDDEN:
            phoneListView.setVisibility(View.GONE);
            imageGridView.setVisibility(View.GONE);
            folderListView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            break;

        default:
            break;
        }
    }


    /**
     * Rebuilds monthNames from the keys of the selected phone's routerFileMapToBrowse; it throws
     * if initalData has no entry at selectedPhoneIndex.
     */
    private void loadMonthNames() {
        monthNames.clear();

        for (Map.Entry<String, ArrayList<SyncedFileInfo>> item : initalData.get(selectedPhoneIndex).routerFileMapToBrowse
                .entrySet()) {
            String myMonth = item.getKey();
            monthNames.add(myMonth);
        }
        // newest month first
        Collections.sort(monthNames);
        Collections.reverse(monthNames);
    }

    /**
     * Order matters here. titleView is bound before initView, initManagers creates uiHandler
     * before the rsync-path request whose listener posts to it, and the loading dialog is shown
     * last.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_phone_backup);
        titleView = (TextView) findViewById(R.id.myTitle);
        // The rsync_path extra of the starting intent is passed unchanged to setRouterRsyncPath.
        String rsyncPath = getIntent().getStringExtra("rsync_path");
        initView();
        initManagers();
        cpeDevice = CPEBusinessAdapterAdapter.getCpeAccessDevice();
        cpeDevice.setRouterRsyncPath(rsyncPath, rsyncPathListener);
        // The handler dismisses this after a failed path result or after the first browse refresh.
        showDialog();
    }

    @Override
    public boolean isRouter() {
        return true;
    }

    /**
     * Forwards the router's answer as message 3, with the success flag in obj. It relies on
     * uiHandler already being set, which onCreate arranges.
     */
    public final CPEAccessDevice.SetRouterRsyncPathListener rsyncPathListener = new CPEAccessDevice.SetRouterRsyncPathListener() {

        @Override
        public void onSetRouterRsyncPath(boolean b) {
            Message message = uiHandler.obtainMessage();
            message.what = 3;
            message.obj = b;
            uiHandler.sendMessage(message);

        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_image_video, menu);
        // The edit item starts visible and the cancel item hidden, which matches what
        // onPrepareOptionsMenu shows for menuState 0.
        menu.findItem(R.id.history_menu_edit).setVisible(true);
        menu.findItem(R.id.history_menu_cancel).setVisible(false);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here; auto-repeats while the key is held go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            // While editing, back only leaves edit mode and stays on the same level.
            if (isEditing) {
                cancelText.performClick();
                return true;
            }

            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.history_menu_edit:

            // The empty screen gets no edit mode, since there is nothing to select.
            if (viewMode == STATE_EMPTY) {
                return true;
            }
            editLayout.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            // Only the visible level's adapter shows checkboxes.
            switch (viewMode) {
            case STATE_PHONE_LIST:
                phoneFolderAdapter.setShowCheckBox(true);
                break;
            case STATE_MONTH_LIST:
                monthFolderAdapter.setShowCheckBox(true);
                break;
            case STATE_IMAGE_GRID:
                imageGridAdapter.setShowCheckBox(true);
                break;
            default:
                break;
            }
            isEditing = true;
            break;

        case android.R.id.home:
            // handle back
            handleBack();
            break;

        case R.id.history_menu_cancel:
            // Resets the menu to its edit state; invalidateOptionsMenu below makes
            // onPrepareOptionsMenu apply it.
            menuState = 0;
            break;
        default:
            break;
        }
        invalidateOptionsMenu();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menuState == 0) {
            menu.findItem(R.id.history_menu_edit).setVisible(true);
            menu.findItem(R.id.history_menu_cancel).setVisible(false);
        } else {
            menu.findItem(R.id.history_menu_edit).setVisible(false);
            menu.findItem(R.id.history_menu_cancel).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Creates the TipDialog once and reuses it, so repeated calls never stack dialogs; a dialog
     * already showing is left alone.
     */
    public void showDialog() {
        if (tipDialog != null) {
            if (!tipDialog.isShowing()) {
                tipDialog.show();
            }
        } else {
            tipDialog = new TipDialog(this);
            tipDialog.show();
        }
    }

    public void hideDialog() {
        // Does nothing if showDialog was never called.
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked; only the result code decides what happens.
        if (resultCode == 1) {
            // 获取根目录列表
            syncManager.getDataToBrowse(0, null);
            showDialog();

        } else if (resultCode == 2) {
            // Result 2 switches to the phone list before requesting, so the handler's refresh,
            // which branches on viewMode, rebuilds from the phone level.
            setViewMode(STATE_PHONE_LIST);
            syncManager.getDataToBrowse(0, null);
            showDialog();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The manager singleton is fetched again with this screen's listener each time the screen
        // resumes.
        syncManager = PhoneBackupToRouterByRsyncManager.getInstance(this, listener);
        // Starts the badge poll, which stops by itself once the download queue is empty.
        uiHandler.post(downloadStatusTask);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the pending poll so it does not run while the screen is stopped.
        uiHandler.removeCallbacks(downloadStatusTask);
    }

    /**
     * Polls the manager's download queue. An empty queue hides the badge and ends the chain;
     * otherwise the badge shows the count and the task reposts itself 1000 ms later. For example,
     * 3 tasks format router_browse_download_num with 3, and the task runs again one second later.
     */
    public final Runnable downloadStatusTask = new Runnable() {
        @Override
        public void run() {
            ArrayList<PhoneBackupDownloadTask> taskList = syncManager.getDownloadTaskList();
            if (taskList.isEmpty()) {
                downloadLayout.setVisibility(View.GONE);
                NewLog.debug("tltest", "taskList.size() == 0");
            } else {
                downloadLayout.setVisibility(View.VISIBLE);
                downloadNumView.setText(String.format(getString(R.string.router_browse_download_num), taskList.size()));
                uiHandler.postDelayed(this, 1000L);
            }

            // On every run, logs each task's path, size, downloaded size and status at debug
            // level.
            for(int i=0;i<taskList.size();i++){
                NewLog.debug("tltest", "taskList path:" + taskList.get(i).getTask().getPath() + "total:" + taskList.get(i).getTask().getSize()
                        + "download:" + taskList.get(i).getTask().getDownload_size() + "getDownload_status:"+ taskList.get(i).getTask().getDownload_status());
            }
        }
    };
}
