/*
 * Shows one object's event videos as a paged grid, grouped under date headers, with an edit mode
 * for deleting chosen or all entries. onCreate registers for bus events and reads the "oid"
 * argument, onCreateView builds the grid, adapter and delete dialog, and onActivityCreated starts
 * the first refresh, so loadingDialog and adapter exist before any request. getRefresh and
 * onLoadMore set the refreshing/loadingMore flags and then call getVideoList. The reply comes back
 * to onSuccess, which tells the endpoints apart by URL string. A list reply replaces or extends
 * the adapter's list, and a remove reply resets the selection and refreshes again.
 */
package com.ValbeTec.camera.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitor.homecare.activity.ListHelloVideoActivity;
import com.welvitor.homecare.utils.Utils;
import com.ValbeTec.camera.utils.eventbus.CautionMessage;
import com.ValbeTec.camera.utils.eventbus.StartPlayVideo;
import com.ValbeTec.camera.utils.volley.HomecareRequest;
import com.ValbeTec.camera.utils.volley.ResponseHandler;
import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.adapter.InteractiveVideoAdapter;
import com.welvitor.homecare.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import lib.zte.homecare.entity.emc.EventMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveVideoFragment extends Fragment implements ResponseHandler.ResponseListener,
        AbsListView.OnScrollListener {

    /**
     * Number of messages asked for per page; a reply with fewer than this means there are no more
     * pages.
     */
    public static final int pageSize = 10;
    public StickyGridHeadersGridView gridView;
    public LinearLayout bottomLayout;
    public TextView deleteText, selectAllText;
    public InteractiveVideoAdapter adapter;
    /**
     * refreshing and loadingMore choose whether a list reply replaces or extends the adapter's
     * list; loading blocks a second load-more until a reply or error clears it; selectAll picks
     * which delete request the dialog sends.
     */
    public boolean hasMore = true, refreshing, loadingMore, loading, selectAll;

    public AlignBottomDialog popupDialog;
    public String objectId;
    public TipDialog loadingDialog;
    public View rootView;

    /**
     * Leaves edit mode, clearing every item's selection and hiding the delete bar; it does nothing
     * while the list is empty.
     */
    public void cancel() {
        if (adapter.getVideoList().isEmpty()) {
            return;
        }
        adapter.setIsEdit(false);
        for (EventMessage event : adapter.getVideoList()) {
            event.setIsSelect(false);
        }
        bottomLayout.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Enters edit mode and shows the delete bar; with no videos it does nothing, so an empty grid
     * never shows the bar.
     */
    public void edit() {
        if (adapter.getVideoList().isEmpty()) {
            return;
        }
        bottomLayout.setVisibility(View.VISIBLE);
        adapter.setIsEdit(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests the newest page, using the current time as the cursor, and marks it as a refresh so
     * onSuccess clears the old list first.
     */
    public void getRefresh() {
        loadingDialog.show();
        refreshing = true;
        loadingMore = false;
        getVideoList(System.currentTimeMillis());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        Bundle args = getArguments();
        // Throws if the fragment was created without arguments, because the bundle is used without
        // a null check.
        objectId = args.getString("oid");
        loadingDialog = new TipDialog(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_interactive, container, false);
        gridView = (StickyGridHeadersGridView) rootView.findViewById(R.id.content_grid);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.ly_bottom);
        deleteText = (TextView) rootView.findViewById(R.id.tv_delete);
        selectAllText = (TextView) rootView.findViewById(R.id.tv_select_all);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's section list is what the delete dialog sends as the chosen ids, so
                // an empty one means nothing was picked.
                if (adapter.getmSectionList().isEmpty()) {
                    ToastUtil.makeText(getString(R.string.choose_delete_video), Toast.LENGTH_SHORT);
                    return;
                }
                selectAll = false;
                popupDialog.show();
            }
        });
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll = true;
                popupDialog.show();
            }
        });

        // The adapter is created here, so cancel, edit and the scroll callback only work once the
        // view exists.
        adapter = new InteractiveVideoAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setHeadersIgnorePadding(true);
        gridView.setCanHeadDispach(false);
        gridView.setOnScrollListener(this);
        gridView.setLinePaddingLeft(Utils.dip2px(getActivity(), 15));
        initPopupWindow();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The CautionMessage is posted after this fragment has unregistered.
        EventBus.getDefault().unregister(this);
        // Only other subscribers receive this, since this fragment has already unregistered.
        EventBus.getDefault().post(new CautionMessage());
    }

    @Override
    public void onError(String url) {
        // Clearing loading here lets the next scroll to the bottom try the page again.
        loadingDialog.dismiss();
        loading = false;
    }

    public void onEvent(StartPlayVideo message) {
        getActivity().finish();
    }

    /**
     * lastTime is the ctime of the last shown message, which serves as the paging cursor for the
     * next older page.
     */
    public void onLoadMore(long lastTime) {
        loadingMore = true;
        refreshing = false;
        getVideoList(lastTime);
    }

    /**
     * Every list request goes through the same ResponseHandler key, which onSuccess matches to
     * parse messages.
     */
    public void getVideoList(long serialNumber) {
        HomecareRequest.listEmDetail(1, objectId, 60, "", true, serialNumber, pageSize, new ResponseHandler("/api/emc/list-emc-detail", getActivity(), this));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only when scrolling has stopped with the last cell in view, more pages are
        // expected and no load is in progress.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1
                && hasMore && !loading) {
            loading = true;
            // Assumes the list is non-empty; a non-empty grid is needed for the last position to
            // equal count - 1 anyway.
            onLoadMore(adapter.getVideoList().get(adapter.getVideoList().size() - 1).getCtime());
        }
    }

    @Override
    public void onSuccess(String url, JSONObject response) {
        // The empty view is attached only after the first reply, so it does not show while the
        // first page is loading.
        gridView.setEmptyView(rootView.findViewById(R.id.empty_view));
        loadingDialog.dismiss();
        if ("/api/emc/list-emc-detail".equals(url)) {
            try {
                JSONArray ja = response.getJSONObject("result").getJSONArray("messages");
                Gson gs = new Gson();
                Type type = new TypeToken<List<EventMessage>>() {
                }.getType();
                ArrayList<EventMessage> vs = gs.fromJson(ja.toString(), type);
                // An empty page ends paging. The host activity is told whether any videos remain,
                // and its options menu is rebuilt.
                if (vs == null || vs.isEmpty()) {
                    loading = false;
                    hasMore = false;
                    // 1: list has videos, 0: list is empty
                    if (!adapter.getVideoList().isEmpty()) {
                        ((ListHelloVideoActivity) getActivity()).setType(1);
                    } else {
                        ((ListHelloVideoActivity) getActivity()).setType(0);
                    }
                    getActivity().supportInvalidateOptionsMenu();

                    return;
                }
                ((ListHelloVideoActivity) getActivity()).setType(1);
                getActivity().supportInvalidateOptionsMenu();

                // Each non-empty page sends a read marker built from its first message.
                setAllRead(vs.get(0));
                if (refreshing) {
                    adapter.getVideoList().clear();
                } else if (loadingMore) {
                    loading = false;
                }
                // i is the section number for the first new message. It continues the last shown
                // section when the head dates match and starts the next one otherwise.
                int i = 1;
                if (!adapter.getVideoList().isEmpty()) {
                    EventMessage last = adapter.getVideoList().get(adapter.getVideoList().size() - 1);
                    i = last.getSection();
                    if (!(vs.get(0).getHeadDate()).equals(last.getHeadDate())) {
                        i++;
                    }
                }
                int size = vs.size();
                vs.get(0).setSection(i);
                // Each message after the first keeps the section number of the one before it if
                // their head dates match, or gets the next number. For example, with the last
                // shown item in section 3 dated A and a new page dated A, A, B, the new items get
                // 3, 3, 4.
                for (int j = 0; j < size; j++) {
                    int tmp = j + 1;
                    if (tmp < size) {
                        if (vs.get(j).getHeadDate().equals(vs.get(tmp).getHeadDate())) {
                            vs.get(tmp).setSection(i);
                        } else {
                            vs.get(tmp).setSection(++i);
                        }
                    }
                }
                // With pageSize 10, a page of 7 sets hasMore to false, so scrolling to the bottom
                // stops asking.
                hasMore = vs.size() >= pageSize;
                adapter.getVideoList().addAll(vs);
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                if (LogSwitch.isLogOn)
                    e.printStackTrace();
            }
        } else if ("/api/emc/remove-emc".equals(url)) {
            adapter.setIsEdit(false);
            // A select-all delete empties the grid at once. A partial delete empties it only when
            // every shown item was chosen. In both cases the following refresh reloads the list
            // from the server.
            if (selectAll) {
                adapter.getVideoList().clear();
                adapter.notifyDataSetChanged();
            } else {
                if (adapter.getVideoList().size() == adapter.getmSectionList().size()) {
                    adapter.getVideoList().clear();
                    adapter.notifyDataSetChanged();
                }
                // The chosen set is cleared so the next edit starts with nothing selected.
                adapter.getmSectionList().clear();
            }
            getRefresh();
        }
    }


    public void setAllRead(EventMessage eventMessage) {
        // The read marker is stamped with the current time and the given message's identifying
        // fields.
        long st = System.currentTimeMillis();
        HomecareRequest.setEmcRead(objectId, eventMessage.getOdm(), eventMessage.getId(), eventMessage.getAction(), eventMessage.getCate(), 1L, st, new ResponseHandler("/api/emc/set-emc-read", getActivity(), this));
    }

    /**
     * Posted by other instances on destroy, so a remaining fragment reloads its list.
     */
    public void onEvent(CautionMessage message) {
        getRefresh();
    }

    public void initPopupWindow() {
        popupDialog = new AlignBottomDialog(getActivity(), R.layout.history_delete_dlg);
        if (popupDialog.getContentView() != null) {
            Button mDeletebBtn = (Button) popupDialog.getContentView().findViewById(R.id.history_pop_delete);
            if (mDeletebBtn != null) {
                mDeletebBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting everything sends a single remove request, identified by the
                        // first listed message, rather than a list of ids.
                        if (selectAll) {
                            EventMessage eventMessage = adapter.getVideoList().get(0);
                            long st = System.currentTimeMillis();
                            HomecareRequest.removeEmc(objectId, eventMessage.getOdm(), eventMessage.getId(), eventMessage.getAction(), eventMessage.getCate(), 1L, st, new ResponseHandler("/api/emc/remove-emc", getActivity(), InteractiveVideoFragment.this));
                        } else {

                            StringBuffer sb = new StringBuffer();
                            if (adapter.getmSectionList().isEmpty()) {
                                ToastUtil.makeText(getResources().getString(R.string.choose_delete_video), Toast.LENGTH_SHORT);
                                return;
                            }
                            // Joins the chosen ids with commas, for example ids 5, 8 and 9 become
                            // "5,8,9".
                            for (EventMessage video : adapter.getmSectionList()) {
                                if (!TextUtils.isEmpty(sb)) {
                                    sb.append(",");
                                    sb.append(video.getId());
                                } else {
                                    sb.setLength(0);
                                    sb.append(video.getId());
                                }
                            }
                            // The list request takes its object-level fields from the first chosen
                            // message and the ids from the joined string.
                            EventMessage eventMessage = adapter.getmSectionList().get(0);
                            HomecareRequest.removeSelectEmcList(objectId, eventMessage.getOdm(), eventMessage.getId(), sb.toString(), eventMessage.getAction(), eventMessage.getCate(), (new ResponseHandler("/api/emc/remove-emc", getActivity(), InteractiveVideoFragment.this)));
                        }
                        // The dialog and delete bar are hidden right after sending; the list
                        // itself only changes when the remove reply arrives.
                        popupDialog.dismiss();
                        bottomLayout.setVisibility(View.GONE);
                    }
                });
            }

            Button mCanelBtn = (Button) popupDialog.getContentView().findViewById(R.id.history_pop_cancel);
            if (mCanelBtn != null) {
                mCanelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any exception from dismissing the dialog is swallowed and only printed
                        // when logging is on.
                        try {
                            popupDialog.dismiss();
                        } catch (Exception e) {
                            if (LogSwitch.isLogOn)
                                e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
