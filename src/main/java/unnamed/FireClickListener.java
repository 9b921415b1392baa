package unnamed;

import com.welvitor.homecare.entity.sechost.SecHost;
import com.welvitor.homecare.view.ZandraListItemView;

/** The host row's fire icon: the host's fire alarms (category 30). */
public class FireClickListener extends SecHostMessagesClickListener {
    public FireClickListener(ZandraListItemView item, SecHost host) {
        super(item, host, 30);
    }
}
