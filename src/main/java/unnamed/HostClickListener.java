package unnamed;

import com.welvitor.homecare.entity.sechost.SecHost;
import com.welvitor.homecare.view.ZandraListItemView;

/** The host row's host icon: all of the host's messages (category 0: every category). */
public class HostClickListener extends SecHostMessagesClickListener {
    public HostClickListener(ZandraListItemView item, SecHost host) {
        super(item, host, 0);
    }
}
