/*
 * Plays one url full-page in a black, touch-absorbing frame and removes itself from the back stack
 * when the player reports completion or an error. The player is built in onCreate, its view is
 * taken in onCreateView, and playback starts in onActivityCreated. The view joins the frame only
 * on the player's play callback.
 */
package com.welvitor.homecare.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvitor.homecare.view.VideoPlay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays one media url (a DLNA item's resource) with the app's player (VideoPlay); the page closes
 * itself when playback ends or fails.
 */
public class DisplayVideoFragment extends Fragment {
    private static final String ARG_URL = "url";
    private FrameLayout root;
    private View playView;
    public VideoPlay videoPlayer;

    /**
     * The url travels in the arguments bundle, so it is still there when the fragment is
     * recreated.
     */
    public static DisplayVideoFragment newInstance(String url) {
        DisplayVideoFragment fragment = new DisplayVideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPlayer = new VideoPlay(getActivity(), new VideoPlay.VideoPlayState() {
            @Override
            public void play() {
                // The check keeps a repeated play callback from adding the view twice; addView
                // throws for a view that already has a parent.
                if (playView.getParent() == null) {
                    root.addView(playView);
                }
            }

            @Override
            public void complete() {
                close();
            }

            @Override
            public void error(String err) {
                close();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new FrameLayout(getActivity());
        root.setBackgroundColor(0xff000000);
        root.setClickable(true);   // the browse list below takes no touches while the video shows
        playView = videoPlayer.getVideoPlayView();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // No PlayMethod: the url is played as given.
            videoPlayer.play(new JSONObject().put("URL", getArguments().getString(ARG_URL)).put("isLocal", false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        videoPlayer.onPause();
    }

    @Override
    public void onDestroy() {
        // The player is released before the fragment's own teardown runs.
        videoPlayer.onDestory();
        super.onDestroy();
    }

    private void close() {
        root.removeView(playView);
        // Skips the pop when the fragment is detached or already leaving, so a late completion or
        // error does not pop another page.
        if (isAdded() && !isRemoving()) {
            getFragmentManager().popBackStack();
        }
    }
}
