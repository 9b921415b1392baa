package unnamed;

import com.welvitor.homecare.entity.sechost.SecHost;
import com.welvitor.homecare.view.ZandraListItemView;

/** The host row's SOS icon: the host's emergency calls (category 12). */
public class SosClickListener extends SecHostMessagesClickListener {
    public SosClickListener(ZandraListItemView item, SecHost host) {
        super(item, host, 12);
    }
}
