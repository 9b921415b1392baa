/*
 * Requests one page of the direct children of a UPnP content-directory container and loads the
 * results into an ArrayAdapter as ContentItem entries. The constructor turns a page index into a
 * Browse request of up to 15 results. received() then fills the list on the activity's UI thread,
 * clearing it only for page 0 so that later pages append. Failures, including exceptions while
 * filling the list, hide the indeterminate progress indicator.
 */
package com.ValbeTec.camera.utils.upnp;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.ValbeTec.camera.utils.ExceptionHandler;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class ContentBrowseActionCallback extends Browse {
    public static final String tag = ContentBrowseActionCallback.class.getSimpleName();
    public final ArrayAdapter<ContentItem> adapter;
    public final Activity activity;
    public final Service service;
    public int pageIndex;

    public ContentBrowseActionCallback(Activity activity, Service service, Container container, ArrayAdapter<ContentItem> adapter, int pageIndex) {
        // Page n starts at offset n*15 and asks for at most 15 results with all properties, sorted
        // ascending by dc:title; page 2 covers offsets 30 to 44.
        super(
                service,
                container.getId(),
                BrowseFlag.DIRECT_CHILDREN,
                "*",
                pageIndex * 15,
                Long.valueOf(15L),
                new SortCriterion(true, "dc:title")
        );
        this.pageIndex = pageIndex;
        this.activity = activity;
        this.service = service;
        this.adapter = adapter;
    }

    /**
     * Status changes of the browse are ignored.
     */
    @Override
    public void updateStatus(Status status) {
    }

    @Override
    public void failure(ActionInvocation invocation,
                        UpnpResponse operation,
                        String defaultMsg) {
        Log.w(tag, "Browse failed: " + defaultMsg);
        // Only AppCompatActivity hosts have the indicator cleared, and the change is posted to the
        // UI thread because views must change there.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (activity instanceof AppCompatActivity) {
                    ((AppCompatActivity) activity).setSupportProgressBarIndeterminateVisibility(false);
                }
            }
        });
    }

    @Override
    public void received(final ActionInvocation invocation,
                         final DIDLContent didl) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Page 0 replaces the list; other pages append in the order their responses
                    // arrive.
                    if (pageIndex == 0) {
                        adapter.clear();
                    }
                    for (Container container : didl.getContainers()) {
                        // The Container's own title is changed, and that title is what the adapter
                        // shows; a "Video" container with 12 children displays the localized video
                        // label followed by "(12)".
                        if ("Image".equals(container.getTitle())) {
                            container.setTitle(activity.getResources().getString(R.string.image) + "(" + container.getChildCount() + ")");
                        } else if ("Video".equals(container.getTitle())) {
                            container.setTitle(activity.getResources().getString(R.string.video) + "(" + container.getChildCount() + ")");
                        } else {
                            container.setTitle(container.getTitle() + "(" + container.getChildCount() + ")");
                        }
                        adapter.add(new ContentItem(container, service));
                    }
                    // All containers are added before any items, because the response keeps them
                    // in separate lists.
                    for (Item item : didl.getItems()) {
                        adapter.add(new ContentItem(item, service));
                    }
                    ((AppCompatActivity)activity).setSupportProgressBarIndeterminateVisibility(false);
                } catch (Exception ex) {
                    // An exception is reported, recorded on the invocation as ACTION_FAILED and
                    // passed to the library's two-argument failure callback.
                    ExceptionHandler.handleError(AppApplication.getAppContext(), ex);
                    invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, "Can't create list childs: " + ex, ex));
                    failure(invocation, null);
                }
            }

        });
    }

}
