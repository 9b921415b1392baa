// Stand-in for the StickyGridHeaders library (fork): a plain GridView that shows the adapter's
// items in order (item positions are the adapter's positions). Section headers are not drawn;
// the header options are kept so callers can set them.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class StickyGridHeadersGridView extends GridView {
    private boolean headersIgnorePadding;
    private boolean canHeadDispatch = true;
    private boolean headTitle;
    private int linePaddingLeft;
    private int linePaddingTop;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setHeadersIgnorePadding(boolean ignore) {
        headersIgnorePadding = ignore;
    }

    public boolean isHeadersIgnorePadding() {
        return headersIgnorePadding;
    }

    public void setCanHeadDispach(boolean can) {
        canHeadDispatch = can;
    }

    public boolean isCanHeadDispach() {
        return canHeadDispatch;
    }

    public void setmHeadTitle(boolean headTitle) {
        this.headTitle = headTitle;
    }

    public boolean ismHeadTitle() {
        return headTitle;
    }

    public void setLinePaddingLeft(int padding) {
        linePaddingLeft = padding;
    }

    public int getLinePaddingLeft() {
        return linePaddingLeft;
    }

    public void setLinePaddingTop(int padding) {
        linePaddingTop = padding;
    }

    public int getLinePaddingTop() {
        return linePaddingTop;
    }
}
