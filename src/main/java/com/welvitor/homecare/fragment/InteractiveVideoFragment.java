/*
 * Shows a device's video event messages in a grid with sticky date headers, ten per page, from the
 * start of the day seven days back to the end of today. onActivityCreated starts a refresh.
 * onSuccess either replaces or appends each page and numbers date sections so headers group
 * correctly, and scrolling to the last item fetches the next older page, keyed on that item's
 * ctime. The isRefresh, isLoadingMore, isLoading and hasMore flags are set before each request and
 * read in onSuccess to decide how a response is merged and whether another page may be fetched.
 * Edit mode shows a bottom bar whose delete and select-all actions go through a confirmation
 * dialog; a successful delete triggers a full refresh.
 */
package com.welvitor.homecare.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.ListHelloVideoActivity;
import com.welvitor.homecare.adapter.InteractiveVideoAdapter;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.CautionMessage;
import com.welvitor.homecare.utils.eventbus.StartPlayVideo;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.List;

import lib.zte.homecare.entity.emc.EventListMessages;
import lib.zte.homecare.entity.emc.EventMessage;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.router.util.ZNotify;

public class InteractiveVideoFragment extends Fragment implements ResponseListener, AbsListView.OnScrollListener {

  /**
   * Page size sent with each list request; onSuccess compares the page length against the same
   * value, written as 10, to decide whether more pages exist.
   */
  public static final int pageSize = 10;
  public StickyGridHeadersGridView gridView;
  public View rootView;
  public InteractiveVideoAdapter adapter;
  public LinearLayout bottomLayout;
  public TextView deleteText, selectAllText;
  public AlignBottomDialog popupDialog;
  /**
   * True when the dialog was opened from select-all, so the dialog's delete button sends one
   * remove-everything request instead of the selected ids.
   */
  public boolean isSelectAll;
  public String oid;
  public TipDialog loadingDialog;
  /**
   * Set when a next-page request starts, and cleared on error, on an empty page, or when a
   * load-more page arrives; while it is set, scrolling starts no further request.
   */
  public boolean isLoading;
  public boolean hasMore = true;//分页，默认有下一页
  /**
   * Oldest timestamp requested, fixed once in onCreate; every list request uses it as the lower
   * bound.
   */
  public long startTs;
  /**
   * getRefresh and onLoadMore each set one of these two flags and clear the other; onSuccess
   * clears the shown list only when isRefresh is set.
   */
  public boolean isRefresh;
  public boolean isLoadingMore;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
    // Expects an "oid" string in the arguments; it keys every request and is passed to the
    // adapter.
    oid = getArguments().getString("oid");
    loadingDialog = new TipDialog(getActivity());
    // Today's midnight minus 7 × 86,400,000 ms: if midnight is T, the bound is T − 604,800,000 ms.
    startTs = getTs(" 00:00:00") - 7 * 86400000L;// 只获取一周内的消息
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
      public void onClick(View view) {
        // The messages in the adapter's section list are the ones sent for deletion, so an empty
        // list gets a prompt and no dialog.
        if (adapter.getmSectionList().isEmpty()) {
          ZNotify.Notify(getString(R.string.choose_delete_video));
          return;
        }
        isSelectAll = false;
        popupDialog.show();
      }
    });
    selectAllText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Select-all skips the empty-selection check and goes straight to the confirmation dialog.
        isSelectAll = true;
        popupDialog.show();
      }
    });
    adapter = new InteractiveVideoAdapter(getActivity());
    adapter.setOid(oid);
    gridView.setAdapter(adapter);
    gridView.setHeadersIgnorePadding(true);
    gridView.setCanHeadDispach(false);
    gridView.setOnScrollListener(this);
    gridView.setLinePaddingLeft(Utils.dip2px(getActivity(), 15));
    initPopupWindow();
    return rootView;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The first load waits until the host activity exists, because getRefresh shows a dialog built
    // on it and onSuccess casts it.
    getRefresh();
  }

  @Override
  public void onDestroy() {
    // Unregistering before posting keeps this fragment from receiving its own CautionMessage and
    // refreshing while it is being destroyed.
    EventBus.getDefault().unregister(this);
    EventBus.getDefault().post(new CautionMessage(oid));
    super.onDestroy();
  }

  //进入编辑模式，显示底部操作栏
  public void edit() {
    // Edit mode is refused when the list is empty, so the bottom bar never appears over an empty
    // grid.
    if (adapter.getVideoList().isEmpty()) {
      return;
    }
    bottomLayout.setVisibility(View.VISIBLE);
    adapter.setIsEdit(true);
    adapter.notifyDataSetChanged();
  }

  //退出编辑模式
  public void cancel() {
    if (adapter.getVideoList().isEmpty()) {
      return;
    }
    adapter.setIsEdit(false);
    List<EventMessage> videos = adapter.getVideoList();
    // Clears every selection flag, so the next edit session starts with nothing checked.
    for (EventMessage video : videos) {
      video.setIsSelect(false);
    }
    bottomLayout.setVisibility(View.GONE);
    adapter.notifyDataSetChanged();
  }

  public void getRefresh() {
    loadingDialog.show();
    isRefresh = true;
    isLoadingMore = false;
    // A refresh pages back from the last second of today toward startTs; later pages start just
    // before the last loaded item.
    long endTs = getTs(" 23:59:59");
    getVideoList(endTs);
  }

  /**
   * 获取当日时间戳
   *
   * @param middle 时分秒，格式:" 00:00:00"
   * @return 时间戳(毫秒)
   */
  public long getTs(String middle) {
    // Stays 0 if formatting or parsing throws, and that 0 is what is returned.
    long ts = 0;
    try {
      Time time = new Time();
      time.setToNow();
      // Builds a "yyyy-MM-dd" date from the local clock; Time.month is zero-based, hence the +1.
      String currentTime = String.format("%04d-", time.year) +
          String.format("%02d-", time.month + 1) +
          String.format("%02d", time.monthDay);
      currentTime = currentTime + middle;
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
      java.util.Date date = format.parse(currentTime);
      ts = date.getTime();
    } catch (Exception e) {
      if (LogSwitch.isLogOn) {
        e.printStackTrace();
      }
    }
    return ts;
  }

  public void getVideoList(long timestamp) {
    // Requests one page between timestamp and startTs; the result comes back to onSuccess or
    // onError under the list-emc-detail path.
    HttpAdapterManger.getMessageRequest().listEmDetail(1, oid, 60,
        "", true, timestamp, startTs, pageSize, new ZResponse("/api/v3/emc/list-emc-detail", this));
  }

  //初始化popupwindow
  public void initPopupWindow() {
    popupDialog = new AlignBottomDialog(getActivity(), R.layout.history_delete_dlg);
    View contentView = popupDialog.getContentView();
    if (contentView != null) {
      Button deleteBtn = (Button) contentView.findViewById(R.id.history_pop_delete);
      if (deleteBtn != null) {
        deleteBtn.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            if (isSelectAll) {
              // Delete-all sends a single request built from the first message's odm, id, action
              // and cate plus the current time.
              EventMessage emc = adapter.getVideoList().get(0);
              long timestamp = System.currentTimeMillis();
              HttpAdapterManger.getMessageRequest()
                  .removeEmc(oid, emc.getOdm(), emc.getId(), emc.getAction(), emc.getCate(),
                      1L, timestamp, new ZResponse("/api/v3/emc/remove-emc", InteractiveVideoFragment.this));
            } else {
              StringBuffer emids = new StringBuffer();
              if (adapter.getmSectionList().isEmpty()) {
                ZNotify.Notify(getString(R.string.choose_delete_video));
                return;
              }
              // Joins the selected ids with commas: ids a, b and c give "a,b,c", and the first id
              // goes in without a leading comma.
              for (EventMessage emc : adapter.getmSectionList()) {
                if (!TextUtils.isEmpty(emids)) {
                  emids.append(",");
                  emids.append(emc.getId());
                } else {
                  emids.setLength(0);
                  emids.append(emc.getId());
                }
              }
              // The first selected message supplies the odm, id, action and cate for the batch
              // request.
              EventMessage video = adapter.getmSectionList().get(0);
              HttpAdapterManger.getMessageRequest()
                  .removeSelectEmcList(oid, video.getOdm(), video.getId(), emids.toString(),
                      video.getAction(), video.getCate(), new ZResponse("/api/v3/emc/remove-emc", InteractiveVideoFragment.this));
            }
            // The dialog and bar close as soon as the request is sent; the list itself changes
            // only when remove-emc succeeds.
            popupDialog.dismiss();
            bottomLayout.setVisibility(View.GONE);

          }
        });
      }

      Button cancelBtn = (Button) contentView.findViewById(R.id.history_pop_cancel);
      if (cancelBtn != null) {
        cancelBtn.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            try {
              popupDialog.dismiss();
            } catch (Exception e) {
              if (LogSwitch.isLogOn) {
                e.printStackTrace();
              }
            }
          }
        });
      }
    }
  }

  /**
   * Any StartPlayVideo event closes the host activity.
   */
  public void onEvent(StartPlayVideo video) {
    getActivity().finish();
  }

  @Override
  public void onSuccess(String api, Object response) {
    // The empty view is attached only once a response arrives, so it does not show while the first
    // page is still loading.
    gridView.setEmptyView(rootView.findViewById(R.id.empty_view));
    loadingDialog.dismiss();
    if ("/api/v3/emc/list-emc-detail".equals(api)) {
      try {
        List<EventMessage> messages = ((EventListMessages) response).getMessages();
        // An empty page ends paging. The host, which must be a ListHelloVideoActivity, gets type 1
        // if items are already shown and 0 otherwise, and its options menu is rebuilt.
        if (messages == null || messages.isEmpty()) {
          isLoading = false;
          hasMore = false;
          if (!adapter.getVideoList().isEmpty()) {
            ((ListHelloVideoActivity) getActivity()).setType(1);
          } else {
            ((ListHelloVideoActivity) getActivity()).setType(0);
          }
          getActivity().supportInvalidateOptionsMenu();
          return;
        } else {
          ((ListHelloVideoActivity) getActivity()).setType(1);
          getActivity().supportInvalidateOptionsMenu();
          // The first message of each non-empty page is marked read.
          setAllRead(messages.get(0));
        }
        if (isRefresh) {
          adapter.getVideoList().clear();
        } else if (isLoadingMore) {
          isLoading = false;
        }
        // Section numbers continue from the last shown item and grow at each change of head date.
        // Example: the list ends in section 3 dated D1 and a page arrives dated D1, D1, D2, D3,
        // giving sections 3, 3, 4, 5; had the page started with D2, numbering would begin at 4.
        int sectionIndex = 1;
        if (!adapter.getVideoList().isEmpty()) {
          EventMessage temp = adapter.getVideoList().get(adapter.getVideoList().size() - 1);
          sectionIndex = temp.getSection();
          if (!messages.get(0).getHeadDate().equals(temp.getHeadDate())) {
            sectionIndex++;
          }
        }
        int size = messages.size();
        messages.get(0).setSection(sectionIndex);
        for (int i = 0; i < size; i++) {
          if (i + 1 < size) {
            if (messages.get(i).getHeadDate().equals(messages.get(i + 1).getHeadDate())) {
              messages.get(i + 1).setSection(sectionIndex);
            } else {
              sectionIndex++;
              messages.get(i + 1).setSection(sectionIndex);
            }
          }
        }
        // A page shorter than 10 is taken as the last one.
        hasMore = (messages.size() >= 10);
        adapter.getVideoList().addAll(messages);
        adapter.notifyDataSetChanged();
      } catch (Exception e) {
        if (LogSwitch.isLogOn) {
          e.printStackTrace();
        }
      }
    } else if ("/api/v3/emc/remove-emc".equals(api)) {
      // After a delete, edit mode ends and getRefresh reloads from the end of today.
      adapter.setIsEdit(false);
      if (isSelectAll) {
        adapter.getVideoList().clear();
        adapter.notifyDataSetChanged();
      } else {
        // When every shown item was selected, the grid is emptied at once instead of waiting for
        // the refresh.
        if (adapter.getVideoList().size() == adapter.getmSectionList().size()) {
          adapter.getVideoList().clear();
          adapter.notifyDataSetChanged();
        }
        adapter.getmSectionList().clear();
      }
      getRefresh();
    }
  }

  @Override
  public void onError(String api, int errorCode) {
    loadingDialog.dismiss();
    // Clears the guard so scrolling can retry; this runs for a failure on any api path.
    isLoading = false;
  }

  @Override
  public void onScrollStateChanged(AbsListView absListView, int status) {
    int lastVisiblePosition = absListView.getLastVisiblePosition();
    // Fires only when scrolling stops with the last item visible, for example last visible
    // position 19 with 20 items.
    if (status == SCROLL_STATE_IDLE && lastVisiblePosition == absListView.getCount() - 1 && hasMore && !isLoading) {
      isLoading = true;
      // The next page ends 1 ms before the last item's ctime, so that item is not returned again.
      EventMessage lastEventMessage = adapter.getVideoList().get(adapter.getVideoList().size() - 1);
      long ts = lastEventMessage.getCtime();
      ts -= 1;
      onLoadMore(ts);
    }
  }

  @Override
  public void onScroll(AbsListView absListView, int i, int i1, int i2) {

  }

  public void onLoadMore(long timestamp) {
    isLoadingMore = true;
    isRefresh = false;
    getVideoList(timestamp);
  }

  /**
   * A CautionMessage posted from anywhere, such as another instance being destroyed, reloads this
   * list.
   */
  public void onEvent(CautionMessage message) {
    getRefresh();
  }

  /**
   * The set-emc-read response reaches onSuccess but matches neither of its api branches.
   */
  public void setAllRead(EventMessage eventMessage) {
    long current = System.currentTimeMillis();
    HttpAdapterManger.getMessageRequest()
        .setEmcRead(AppApplication.devHostPresenter.getDevHost(oid), oid, eventMessage.getOdm(), eventMessage.getId(),
            eventMessage.getAction(), eventMessage.getCate(), 1L, current, new ZResponse("/api/v3/emc/set-emc-read", this));
  }
}
