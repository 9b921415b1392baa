/*
 * Called with the clicked node's view, whose tag holds its NodeModel.
 */
package com.talletia.netshare.view;

import android.view.View;

public interface TreeViewItemClick {
    void onItemClick(View view);
}
