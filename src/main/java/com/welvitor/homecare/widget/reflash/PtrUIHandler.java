package com.welvitor.homecare.widget.reflash;

/** A view that follows the pull state of a PtrFrameLayout (its header). */
public interface PtrUIHandler {
    void onUIPositionChange(PtrFrameLayout frame, float ratio);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);
}
