/*
 * Called with the long-pressed node's view, after TreeView has made that node the focus node.
 */
package com.talletia.netshare.view;

import android.view.View;

public interface TreeViewItemLongClick {
    void onLongClick(View view);
}
