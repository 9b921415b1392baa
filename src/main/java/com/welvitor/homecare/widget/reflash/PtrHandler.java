package com.welvitor.homecare.widget.reflash;

import android.view.View;

/** What a pull-to-refresh frame asks its owner: may the content be pulled now, and refresh. */
public interface PtrHandler {
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
