/*
 * Requests one page of the direct children of a UPnP container through Cling's Browse action and
 * fills an ArrayAdapter with them. The super call fixes the page size at 15, the start index at
 * pageIndex*15, all properties, and an ascending sort by dc:title. When the response arrives,
 * received moves to the UI thread, clears the adapter only for page 0 so that later pages append,
 * adds containers before items, and hides the progress spinner. A processing exception is recorded
 * on the invocation and reported through failure. Browse failures are logged, and the spinner is
 * hidden on the UI thread.
 */
package com.welvitor.homecare.utils.upnp;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.ExceptionHandler;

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
    public static final String TAG = ContentBrowseActionCallback.class.getSimpleName();
    /**
     * Passed to each ContentItem so that every entry keeps the service it was browsed from.
     */
    public final Service service;
    public final ArrayAdapter<ContentItem> adapter;
    public final Activity activity;
    /**
     * Zero-based page number; received also uses it to decide whether to clear the adapter.
     */
    public int pageIndex = 0 ;
    public ContentBrowseActionCallback(Activity activity,final Service service, final Container container, final ArrayAdapter<ContentItem> adapter,int pageIndex) {
        // Example: pageIndex 2 asks for up to 15 children starting at index 30; "*" requests all
        // properties.
        super(service, container.getId(), BrowseFlag.DIRECT_CHILDREN, "*", pageIndex * 15, 15L, new SortCriterion(true, "dc:title"));
        this.pageIndex = pageIndex;
        this.activity = activity;
        this.service = service;
        this.adapter = adapter;
    }

    @Override
    public void received(final ActionInvocation actionInvocation, final DIDLContent didl) {
        // The adapter and the progress bar are UI objects, so all the work is posted to the
        // activity's UI thread.
        activity.runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Only the first page replaces the list; later pages are appended.
                            if (pageIndex == 0) {
                               adapter.clear();
                            }

                            for (final Container container : didl.getContainers()) {
                                // The titles "Image" and "Video" are replaced by localized
                                // strings, and every container title has its child count appended,
                                // e.g. "Music" with 12 children becomes "Music(12)". This changes
                                // the DIDL object itself.
                                if ("Image".equals(container.getTitle())){
                                    container.setTitle(activity.getResources().getString(R.string.image)+"("+container.getChildCount()+")");
                                }else if ("Video".equals(container.getTitle())){
                                    container.setTitle(activity.getResources().getString(R.string.video)+"("+container.getChildCount()+")");
                                }else{
                                    container.setTitle(container.getTitle()+"("+container.getChildCount()+")");
                                }
                                adapter.add(new ContentItem(container, service));
                            }

                            for (final Item item : didl.getItems()) {
                                adapter.add(new ContentItem(item, service));
                            }
                            // A non-AppCompat activity would throw ClassCastException here, which
                            // the catch below handles.
                            final AppCompatActivity activity = (AppCompatActivity) ContentBrowseActionCallback.this.activity;
                            activity.setSupportProgressBarIndeterminateVisibility(false);

                        } catch (final Exception ex) {
                            ExceptionHandler.handleError(AppApplication.getAppContext(),
                                    ex);
                            // Marks the invocation as failed, then routes the error through
                            // failure so that the spinner is still hidden.
                            actionInvocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, "Can't create list childs: " + ex, ex));
                            failure(actionInvocation, null);
                        }
                    }
                }
        );
    }

    /**
     * Status changes are ignored.
     */
    @Override
    public void updateStatus(Status status) {
    }

    @Override
    public void failure(final ActionInvocation invocation, final UpnpResponse operation, final String defaultMsg) {
        Log.w(TAG, "Browse failed: " + defaultMsg);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Unlike in received, the cast is guarded, so any activity type is accepted here.
                if (activity instanceof AppCompatActivity) {
                    ((AppCompatActivity) activity).setSupportProgressBarIndeterminateVisibility(false);
                }
            }
        });
    }
}
