/*
 * Shows one ZandraListItemView per SecHost inside a ViewFlipper, and the user moves between hosts
 * with touch gestures. Each start registers for sticky EventBus events and requests the host list.
 * That list arrives as a ListSecHostMessage, which replaces secHosts and either shows the empty
 * view or asks for a message summary for each host. Each summary response attaches its messages to
 * the matching host and rebinds all item views. A CautionMessage triggers a fresh request. The
 * static accessors expose internal fields to the separate listener classes that handle touch,
 * gestures and selection.
 */
package com.welvitor.homecare.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.sechost.SecHost;
import com.welvitor.homecare.utils.eventbus.CautionMessage;
import com.welvitor.homecare.utils.eventbus.ListSecHostMessage;
import com.welvitor.homecare.utils.volley.HomecareRequest;
import com.welvitor.homecare.utils.volley.ResponseHandler;
import com.welvitor.homecare.view.ZandraListItemView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.MessageListTypeToken;
import unnamed.ItemSelectedListener;
import unnamed.TouchListener;
import unnamed.GestureListener;
import unnamed.EmptyViewClickListener;

/**
 * Zandra 设备列表
 */
public class ZandraListFragment extends Fragment implements ResponseHandler.ResponseListener {
    private ViewFlipper hostFlipper;
    private GestureDetector gestureDetector;
    private List<SecHost> secHosts = new ArrayList<>();
    private List<ZandraListItemView> itemViews = new ArrayList<>();
    private LinearLayout emptyView;

    public static ViewFlipper getHostFlipper(ZandraListFragment fragment) {
        return fragment.hostFlipper;
    }

    public static void showNextHost(ZandraListFragment fragment) {
        fragment.animateToNext();
    }

    public static void showPreviousHost(ZandraListFragment fragment) {
        fragment.animateToPrevious();
    }

    public static List getItemViews(ZandraListFragment fragment) {
        return fragment.itemViews;
    }

    public static GestureDetector getGestureDetector(ZandraListFragment fragment) {
        return fragment.gestureDetector;
    }

    public static List getSecHosts(ZandraListFragment fragment) {
        return fragment.secHosts;
    }

    public static ZandraListFragment newInstance() {
        return new ZandraListFragment();
    }

    public ZandraListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again each time the fragment restarts, but unregistering only happens in
        // onDestroy, so the check prevents a second registration. registerSticky also delivers the
        // latest sticky event of each subscribed type at once, if one has been posted.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so secHosts outlives configuration changes; itemViews is rebuilt with each view.
        setRetainInstance(true);
        setHasOptionsMenu(false);
        // Field initializers have already run by now, so gestureListener is non-null here.
        gestureDetector = new GestureDetector(getActivity(), gestureListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zandra_list, container, false);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        hostFlipper = (ViewFlipper) view.findViewById(R.id.host_flipper);
        // A new view means a new, empty flipper, so the old item views are dropped and
        // bindItemViews creates new ones.
        itemViews.clear();
        hostFlipper.setOnTouchListener(touchListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void onEvent(CautionMessage sechostMessage) {
        refresh();
    }

    public void refresh() {
        getActivity().setProgressBarIndeterminateVisibility(true);
        HomecareRequest.listSecHost();
    }

    @Override
    public void onSuccess(String servlet, JSONObject result) {
        if ("/api/sechost/list-sechost".equals(servlet)) { //handled by event listener

        } else if ("/api/emc/list-emc-summary".equals(servlet)) { //bind message list

            try {
                // Expects result.messages to be an array and result.target.oid to be a string. Any
                // missing key or parse failure is printed, and the views are left as they are.
                JSONArray json = result.getJSONObject("result").getJSONArray("messages");
                Gson gson = new Gson();
                String oid = result.getJSONObject("result").getJSONObject("target").getString("oid");
                Type typeMessage = new MessageListTypeToken(this).getType();
                List messageList = (List) gson.fromJson(json.toString(), typeMessage);
                // Only the first host with a matching oid gets the list. If none matches, the
                // messages are dropped but the views are still rebound.
                for (SecHost sechost : secHosts) {
                    if (sechost.getOid().equals(oid)) {
                        sechost.setMessages(messageList);
                        break;
                    }
                }
                bindItemViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void querySummaries() {
        for (SecHost sr : secHosts) {
            // Sends one request per host. Responses can arrive in any order, and each one rebinds
            // every view, so views fill in as summaries return.
            HomecareRequest.listEmcSummary(2, sr.getOid(), new ResponseHandler("/api/emc/list-emc-summary", getActivity(), this));
        }
    }

    /**
     * Views are added as needed and extras removed from the end. Each is appended at the end, so flipper child
     * i shows secHosts.get(i).
     */
    private void bindItemViews() {
        for (int i = 0; i < secHosts.size(); i++) {
            if (itemViews.size() <= i) {
                ZandraListItemView itemView = new ZandraListItemView(getActivity());
                itemViews.add(itemView);
                hostFlipper.addView(itemView, hostFlipper.getChildCount());
            }
            // Reuses the existing view at index i and rebinds it to the current host, which keeps
            // the flipper's position stable.
            itemViews.get(i).bind(secHosts.get(i), secHosts, itemSelectedListener);
        }
        while (itemViews.size() > secHosts.size()) {
            // Removes from the end of both lists together, keeping itemViews and the flipper's
            // children aligned.
            hostFlipper.removeView(itemViews.remove(itemViews.size() - 1));
        }
    }

    @Override
    public void onError(String data) {

    }

    AdapterView.OnItemSelectedListener itemSelectedListener = new ItemSelectedListener(this);

    private View.OnTouchListener touchListener = new TouchListener(this);

    private GestureDetector.OnGestureListener gestureListener = new GestureListener(this);

    private void animateToNext() {
        hostFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in));
        hostFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_out));
        // ViewFlipper wraps around, so moving past the last host shows the first one again.
        hostFlipper.showNext();
    }

    private void animateToPrevious() {
        hostFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_in));
        hostFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_out));
        hostFlipper.showPrevious();
    }

    //ListSecHostMessage Callback
    public void onEvent(ListSecHostMessage listSecHostMessage) {
        // The list is changed in place rather than replaced, so references handed out by
        // getSecHosts stay valid.
        secHosts.clear();
        secHosts.addAll(listSecHostMessage.secHostList);
        if (secHosts.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setOnClickListener(new EmptyViewClickListener(this));
            hostFlipper.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            hostFlipper.setVisibility(View.VISIBLE);
            // Item views are not bound here; they appear or update when the summary responses
            // arrive in onSuccess.
            querySummaries();
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration made in onStart.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
