package unnamed;

import com.welvitor.homecare.entity.sechost.SecHost;
import com.welvitor.homecare.view.ZandraListItemView;

/** The host row's gas icon: the host's gas alarms (category 25). */
public class PoisonClickListener extends SecHostMessagesClickListener {
    public PoisonClickListener(ZandraListItemView item, SecHost host) {
        super(item, host, 25);
    }
}
