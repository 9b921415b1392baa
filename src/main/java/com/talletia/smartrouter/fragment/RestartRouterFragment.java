/*
 * Shows an animated restart image. After 30 seconds, or when the cancel text is tapped, it
 * finishes the host activity and calls AppApplication.finishToActivity with MainActivity. The
 * timer is a delayed Runnable on handler, which onStop cancels and clears.
 */
package com.talletia.smartrouter.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.MainActivity;

public class RestartRouterFragment extends Fragment {

    public ImageView icon;
    public TextView cancelView;
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        // 30 * 1000 ms is 30 seconds. The timer starts in onCreate, before the view exists.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                returnToMain();
            }
        }, 30 * 1000);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.fragment_bind_restart_router, null);

        icon = (ImageView) rootView.findViewById(R.id.bind_restart_icon);
        Glide.with(getActivity()).load(R.drawable.router_restart).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(icon);

        cancelView = (TextView) rootView.findViewById(R.id.cancel);
        // Underlined, anti-aliased text makes the cancel text look like a link.
        cancelView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        cancelView.getPaint().setAntiAlias(true);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the pending Runnable first stops returnToMain from running a second
                // time. The null check covers a handler already cleared by onStop.
                if (null != handler) {
                    handler.removeCallbacksAndMessages(null);
                }
                returnToMain();
            }
        });

        return rootView;
    }


    private void returnToMain() {
        getActivity().finish();
        AppApplication.finishToActivity(MainActivity.class);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels the timer when the fragment stops, so leaving the screen does not trigger the
        // return later. Setting the handler to null makes the cancel tap skip the removal.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
