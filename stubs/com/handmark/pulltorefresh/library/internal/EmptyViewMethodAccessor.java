// Stand-in for the pull-to-refresh library (fork): lets the wrapper reach a refreshable view's
// own setEmptyView when that view forwards its public one to the wrapper.
package com.handmark.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
    void setEmptyView(View emptyView);

    void setEmptyViewInternal(View emptyView);
}
