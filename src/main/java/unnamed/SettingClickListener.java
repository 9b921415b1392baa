/*
 * Opens SecHostSensorActivity for the bound host row, passing the SecHost object as the "host"
 * extra, which putExtra accepts only for a serializable or parcelable type.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.welvitor.homecare.activity.SecHostSensorActivity;
import com.welvitor.homecare.entity.sechost.SecHost;
import com.welvitor.homecare.view.ZandraListItemView;

/** The host row's settings icon opens the host's settings page. */
public class SettingClickListener implements View.OnClickListener {
    private final ZandraListItemView item;
    private final SecHost host;

    public SettingClickListener(ZandraListItemView item, SecHost host) {
        this.item = item;
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // The host captured at construction is the one sent.
        item.getContext().startActivity(new Intent(item.getContext(), SecHostSensorActivity.class).putExtra("host", host));
    }
}
