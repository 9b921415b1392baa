package unnamed;

import com.welvitor.homecare.entity.sechost.SecHost;
import com.welvitor.homecare.view.ZandraListItemView;

/** The host row's fault icon: the host's fault messages (category 20). */
public class BreakdownClickListener extends SecHostMessagesClickListener {
    public BreakdownClickListener(ZandraListItemView item, SecHost host) {
        super(item, host, 20);
    }
}
