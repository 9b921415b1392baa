package unnamed;

import com.welvitor.homecare.view.ZandraListItemView;

/** The host row's upgrade icon: the bound host's upgrade messages (category 10). */
public class UpgradeClickListener extends SecHostMessagesClickListener {
    public UpgradeClickListener(ZandraListItemView item) {
        super(item, null, 10);
    }
}
