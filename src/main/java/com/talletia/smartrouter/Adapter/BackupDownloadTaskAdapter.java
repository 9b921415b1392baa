/*
 * Lists phone-backup download tasks, with a name, start time, progress text and bar for each, plus
 * an error view. setData replaces the task list wholesale, and getView reads every row value
 * through getTask(). When the download status is 2, the row shows the error text in place of the
 * progress block. Tapping a row in that status asks the rsync manager to reset the task. A long
 * press opens a bottom dialog whose confirm button passes that single task to the manager's
 * cancelDownloadTask.
 */
package com.talletia.smartrouter.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.talletia.smartrouter.util.PhoneBackupDownloadTask;
import com.talletia.smartrouter.util.PhoneBackupToRouterByRsyncManager;
import com.welvitor.homecare.R;

import java.util.ArrayList;

public class BackupDownloadTaskAdapter extends BaseAdapter {

    public final Context context;
    public final PhoneBackupToRouterByRsyncManager rsyncManager;
    /**
     * Starts empty, so getCount is 0 until setData runs. setData swaps in the caller's list
     * reference rather than filling this one.
     */
    public ArrayList<PhoneBackupDownloadTask> tasks = new ArrayList<PhoneBackupDownloadTask>();

    public BackupDownloadTaskAdapter(Context context, PhoneBackupToRouterByRsyncManager rsyncManager) {
        this.context = context;
        this.rsyncManager = rsyncManager;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int i) {
        return tasks.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View view;
        DownloadViewHolder holder;
        // Child views are looked up once per inflated row and cached in a DownloadViewHolder on
        // the view's tag. Recycled rows reuse those cached references.
        if (convertView == null) {
            holder = new DownloadViewHolder();
            view = View.inflate(context, R.layout.adapter_phone_backup_download_item, null);
            holder.nameView = (TextView) view.findViewById(R.id.download_name);
            holder.dateView = (TextView) view.findViewById(R.id.download_date);
            holder.statusView = (TextView) view.findViewById(R.id.download_status);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.download_progress);
            holder.itemLayout = (LinearLayout) view.findViewById(R.id.download_item_layout);
            holder.downloadInfoView = (RelativeLayout) view.findViewById(R.id.download_info);
            holder.errorInfoView = (TextView) view.findViewById(R.id.error_info);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (DownloadViewHolder) view.getTag();
        }
        // Both listeners are set again on every bind, so a recycled row acts on the position it
        // currently shows and not the one it was created for.
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDeleteDialog(position);
                // Returning true consumes the long press so the click does not also fire.
                return true;
            }
        });
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // status 2: the download failed and can be retried
                if (tasks.get(position).getTask().getDownload_status() == 2) {
                    rsyncManager.resetPhoneBackUpDownLoadTask(tasks.get(position).getTask());
                }
            }
        });
        // Both values are taken as floats so the division below is fractional: 30 of 120 gives
        // 0.25, times 100, cast to a progress of 25.
        float size = tasks.get(position).getTask().getSize();
        float process = tasks.get(position).getTask().getDownload_size();

        holder.nameView.setText(tasks.get(position).getTask().getName());
        holder.dateView.setText(tasks.get(position).getTask().getStart_time());
        // process and size are passed to the router_browse_download_item_progress format in that
        // order.
        holder.statusView.setText(String.format(context.getString(R.string.router_browse_download_item_progress), process, size));
        holder.progressBar.setProgress((int) (process / size * 100));

        // Both branches set both views because a recycled row may arrive in the other state. Only
        // status 2 shows the error view; every other status shows the progress block.
        if (tasks.get(position).getTask().getDownload_status() == 2) {
            holder.errorInfoView.setVisibility(View.VISIBLE);
            holder.downloadInfoView.setVisibility(View.GONE);
        } else {
            holder.errorInfoView.setVisibility(View.GONE);
            holder.downloadInfoView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * The list is not redrawn here; rows change on the next bind after the adapter is notified.
     */
    public void setData(ArrayList<PhoneBackupDownloadTask> tasks) {
        this.tasks = tasks;
    }

    /**
     * Builds the confirmation from history_delete_dlg and relabels its title and buttons for
     * cancelling a download. Nothing is shown if the dialog has no content view.
     */
    private void showDeleteDialog(final int position) {
        final AlignBottomDialog dialog = new AlignBottomDialog(context,
                R.layout.history_delete_dlg);

        if (dialog.getContentView() != null) {

            TextView titleView = (TextView) dialog.getContentView().findViewById(R.id.pop_title);
            Button deleteButton = (Button) dialog.getContentView().findViewById(R.id.history_pop_delete);
            Button cancelbutton = (Button) dialog.getContentView().findViewById(R.id.history_pop_cancel);
            titleView.setText(R.string.router_browse_download_confirm_cancel_all);
            deleteButton.setText(context.getString(R.string.confirm));
            cancelbutton.setText(R.string.device_detail_cancel_button_title);

            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // cancelDownloadTask takes a list, so the one task is wrapped in a new
                    // single-element list.
                    ArrayList<PhoneBackupDownloadTask> canceltasks = new ArrayList<>();
                    // The task is looked up when confirm is pressed, so it comes from whatever
                    // list is current at that moment.
                    canceltasks.add(tasks.get(position));
                    rsyncManager.cancelDownloadTask(canceltasks);
                    dialog.dismiss();
                }

            });
            cancelbutton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Static, so it holds no reference to the adapter. One instance belongs to each inflated row
     * and is stored in that row's tag.
     */
    public static class DownloadViewHolder {
        public LinearLayout itemLayout;
        public TextView nameView;
        public TextView dateView;
        public TextView statusView;
        public ProgressBar progressBar;
        public RelativeLayout downloadInfoView;
        public TextView errorInfoView;
    }
}
