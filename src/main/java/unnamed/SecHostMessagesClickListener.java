package unnamed;

import android.view.View;

import com.welvitor.homecare.entity.sechost.SecHost;
import com.welvitor.homecare.view.ZandraListItemView;

/** Base of a host row's alarm icons: opens the bound host's messages (the row's messageIntent) of the icon's category. */
public class SecHostMessagesClickListener implements View.OnClickListener {
    final ZandraListItemView item;
    final SecHost host;
    final int cate;

    SecHostMessagesClickListener(ZandraListItemView item, SecHost host, int cate) {
        this.item = item;
        this.host = host;
        this.cate = cate;
    }

    @Override
    public void onClick(View v) {
        item.getContext().startActivity(item.messageIntent.putExtra("cate", cate));
    }
}
