/*
 * Builds the portrait "add camera" screen inside a DragLayout, with a link-styled purchase text
 * and an add button handled by AddClickListener. newInstance must be used so that the inherited dl
 * field is set before onCreateView passes it to the drag view. After initHeadView builds the
 * header, the inherited toolbar is registered as an ignored view.
 */
package com.welvitor.homecare.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.fragment.wificonfig.BaseFragment;
import com.ValbeTec.camera.resideMenu.DragLayout;
import com.welvitor.homecare.resideMenu.MyRelativeLayout;
import com.welvitor.homecare.utils.URLSpanNoUnderline;

import unnamed.AddClickListener;

public class CaptureFragment extends BaseFragment {

    private static final String TAG = CaptureFragment.class.getSimpleName();
    MyRelativeLayout dragView;

    public static BaseFragment newInstance(DragLayout dl) {
        BaseFragment mediaPlay = new CaptureFragment();
        // dl is inherited from BaseFragment, and onCreateView hands it to dragView, so a fragment
        // created without this factory leaves it unset.
        mediaPlay.dl = dl;
        return mediaPlay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRequestedOrientation() {
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        );
    }

    private void registerIgnoredToolBar() {
        // Passes the inherited toolbar to addIgnoredView; onCreateView calls this only after
        // initHeadView.
        addIgnoredView(myToolBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_capture, container, false);
        dragView = (MyRelativeLayout) view.findViewById(R.id.capture_add_View);
        dragView.setDragLayout(dl);

        TextView buyUrl = (TextView) view.findViewById(R.id.capture_buy);
        String content = getString(R.string.add_dev_buy);
        SpannableString sp = new SpannableString(content);
        URLSpanNoUnderline urlSpan = new URLSpanNoUnderline(getString(R.string.welcom_jd_url));
        // The URL span covers the whole text, so a tap anywhere on it opens the link once
        // LinkMovementMethod is installed below.
        sp.setSpan(urlSpan, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.url_color_blue));//设置颜色为蓝色
        sp.setSpan(span, 0, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        UnderlineSpan uSpan = new UnderlineSpan();
        sp.setSpan(uSpan, 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//加下划线
        buyUrl.setText(sp);
        // Without this movement method, taps would not reach the URLSpan.
        buyUrl.setMovementMethod(LinkMovementMethod.getInstance());

        ImageView add = (ImageView) view.findViewById(R.id.capture_image_add);
        add.setOnClickListener(new AddClickListener(this));

        initHeadView(getString(R.string.add_camera),-1);
        registerIgnoredToolBar();

        return view;
    }
}
