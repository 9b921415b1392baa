/*
 * Binds a list of CloudPkg entries to payment-plan rows and highlights one row, the one at
 * checkedPos. Each bind shows the package label and a storage text built from its reserve days.
 * The checked row is marked by activating its views, showing the tick icon and switching the text
 * colour. A tap only reports the row's position to the listener. The adapter never changes
 * checkedPos itself, so the caller must call setCheckedPos and have the rows rebound to move the
 * highlight.
 */
package com.welvitor.homecare.ui.cloudpayment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.homecare.R;

import java.util.List;

import com.welvitor.homecare.entity.CloudPkg;

public class CloudPaymentPkgsAdapter extends RecyclerView.Adapter<CloudPaymentPkgsAdapter.PkgViewHolder> {

    /**
     * Callback that receives the adapter position of the tapped row.
     */
    public interface OnClickItemListener {
        void onClick(int pos);
    }

    public class PkgViewHolder extends RecyclerView.ViewHolder {

        public final LinearLayout outerLayout;
        public final ImageView checkedIcon;
        public final TextView amountText;
        public final TextView monthsText;

        public PkgViewHolder(View itemView) {
            super(itemView);

            outerLayout = (LinearLayout) itemView.findViewById(R.id.item_payment_outer);
            checkedIcon = (ImageView) itemView.findViewById(R.id.item_payment_checked);
            amountText = (TextView) itemView.findViewById(R.id.item_payment_curamount);
            monthsText = (TextView) itemView.findViewById(R.id.item_payment_months);
        }
    }

    public final Context context;
    public final List<CloudPkg> pkgs;
    public final OnClickItemListener listener;
    /**
     * Index of the highlighted package; it starts at 0, so the first package shows as chosen until
     * the caller sets another.
     */
    public int checkedPos;

    public CloudPaymentPkgsAdapter(Context context, List<CloudPkg> pkgs, OnClickItemListener listener) {
        this.context = context;
        this.pkgs = pkgs;
        this.listener = listener;

        checkedPos = 0;
    }

    @Override
    public PkgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_payment,
                parent, false);

        return new PkgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PkgViewHolder holder, int position) {
        CloudPkg pkg = pkgs.get(position);

        // Opaque ARGB text colours for unchecked and checked rows.
        final int colorUnchecked = 0xff404040;
        final int colorChecked = 0xff0099cc;

        // Every checked-state property is set on both branches, so a recycled holder never keeps a
        // previous row's highlight.
        holder.outerLayout.setActivated(position == checkedPos);
        holder.checkedIcon.setVisibility(position == checkedPos ? View.VISIBLE : View.GONE);

        holder.amountText.setText(pkg.getLabel());
        holder.amountText.setActivated(position == checkedPos);
        holder.amountText.setTextColor(position == checkedPos ? colorChecked : colorUnchecked);

        // Reserve days are turned into a string with + "" to fill the placeholder of the storage
        // text.
        holder.monthsText.setText(context.getString(R.string.zhc_camera_cloud_plan_storage, pkg.getReservedays() + ""));
        holder.monthsText.setActivated(position == checkedPos);
        holder.monthsText.setTextColor(position == checkedPos ? colorChecked : colorUnchecked);

        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than taken from the bind call, so
                    // the reported index stays correct after the list shifts.
                    listener.onClick(holder.getLayoutPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return pkgs.size();
    }

    public int getCheckedPos() {
        return checkedPos;
    }

    /**
     * Stores the index only; it does not notify the adapter, so visible rows keep their old look
     * until they are rebound.
     */
    public void setCheckedPos(int checkedPos) {
        this.checkedPos = checkedPos;
    }
}
