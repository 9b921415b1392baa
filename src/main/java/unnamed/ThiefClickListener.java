package unnamed;

import com.welvitor.homecare.entity.sechost.SecHost;
import com.welvitor.homecare.view.ZandraListItemView;

/** The host row's burglary icon: the host's break-in alarms (category 35). */
public class ThiefClickListener extends SecHostMessagesClickListener {
    public ThiefClickListener(ZandraListItemView item, SecHost host) {
        super(item, host, 35);
    }
}
