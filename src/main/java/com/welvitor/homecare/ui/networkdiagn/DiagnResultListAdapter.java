/*
 * Binds a list of network diagnosis result items into RecyclerView rows, one inflated row layout
 * per item. The owner swaps in the whole list with setData and must then notify the adapter
 * itself. Each bind reads the item's title and status. For that status it shows one of these: a
 * progress bar, a coloured result text with an optional description row, or a status image.
 */
package com.welvitor.homecare.ui.networkdiagn;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.NetworkDiagnResultItem;
import com.welvitor.homecare.utils.AnimUtils;

import java.util.ArrayList;
import java.util.List;

public class DiagnResultListAdapter extends RecyclerView.Adapter<DiagnResultListAdapter.DiagnResultViewHolder> {

    /**
     * Held by reference, not copied, so later changes to the caller's list show up at the next
     * bind. It starts empty, so getItemCount is 0 before setData.
     */
    public List<NetworkDiagnResultItem> items;

    /**
     * Used only to get a LayoutInflater in onCreateViewHolder.
     */
    public final Context context;

    public DiagnResultListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Replaces the list without telling the RecyclerView, so the caller must follow with
     * notifyDataSetChanged, as NetworkDiagnActivity does, or the rows stay stale. Passing null
     * makes the next getItemCount throw.
     */
    public void setData(List<NetworkDiagnResultItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(final DiagnResultViewHolder viewHolder, int position) {
        NetworkDiagnResultItem item = items.get(position);

        viewHolder.titleView.setText(item.getTitle());
        // Each case sets the visibility of all four state views, because a recycled holder may
        // still show the views of a previous item's status. The view that appears gets a fresh
        // zoom or pop-down animation.
        switch (item.getStatus()) {
            case 0: // Waiting
                viewHolder.resultView.setVisibility(View.GONE);
                viewHolder.statusView.setVisibility(View.GONE);
                viewHolder.progressBar.startAnimation(AnimUtils.scaleAnimZoomCenter());
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.descriptionLayout.setVisibility(View.GONE);
                break;

            case 1: // Good
                viewHolder.resultView.setText(R.string.zhc_cfg_server_diagn_result_good);
                // The colour is looked up from the application resources at each bind rather than
                // from the row's own context.
                viewHolder.resultView.setTextColor(AppApplication.getAppResources().getColor(R.color.zhc_colorSecondary));
                viewHolder.resultView.startAnimation(AnimUtils.scaleAnimZoomCenter());
                viewHolder.resultView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.descriptionLayout.setVisibility(View.GONE);
                break;

            // Only this case fills and shows the description row, taking its text from the item's
            // abnormal description.
            case 2: // Bad
                viewHolder.resultView.setText(R.string.zhc_cfg_server_diagn_result_bad);
                viewHolder.resultView.setTextColor(AppApplication.getAppResources().getColor(R.color.zhc_colorTextAccent));
                viewHolder.resultView.startAnimation(AnimUtils.scaleAnimZoomCenter());
                viewHolder.resultView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.descriptionText.setText(item.getAbnormalDesc());
                viewHolder.descriptionLayout.startAnimation(AnimUtils.scaleAnimPopDown());
                viewHolder.descriptionLayout.setVisibility(View.VISIBLE);
                break;

            // Shows the wrong image in place of any result text.
            case -1: // Exception
                viewHolder.resultView.setVisibility(View.GONE);
                viewHolder.statusView.setImageResource(R.drawable.wrong);
                viewHolder.statusView.startAnimation(AnimUtils.scaleAnimZoomCenter());
                viewHolder.statusView.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.descriptionLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public DiagnResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so that the RecyclerView, not the inflater, adds the
        // row, while parent still supplies the layout params.
        final View viewItem = LayoutInflater.from(context).inflate(R.layout.view_network_diagn_item, parent, false);
        return new DiagnResultViewHolder(viewItem);
    }

    /**
     * Looks up the six row views once per inflated row, so binding does not search the view tree
     * again.
     */
    public class DiagnResultViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final TextView resultView;
        public final ImageView statusView;
        public final ProgressBar progressBar;
        public final LinearLayout descriptionLayout;
        public final TextView descriptionText;

        public DiagnResultViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.network_diagn_title);
            this.resultView = (TextView) view.findViewById(R.id.network_diagn_result);
            this.statusView = (ImageView) view.findViewById(R.id.network_diagn_status);
            this.progressBar = (ProgressBar) view.findViewById(R.id.network_diagn_progress_bar);
            this.descriptionLayout = (LinearLayout) view.findViewById(R.id.network_diagn_description_layout);
            this.descriptionText = (TextView) view.findViewById(R.id.network_diagn_description_text);
        }
    }

}
