/*
 * Shows one page of a welcome pager: every page except the last shows an image, and the last shows
 * a download area instead. newInstance packs the image resource, page index and page count into
 * the arguments, and onCreate reads them back. The download button finishes the activity with
 * RESULT_OK and posts DialogDismissEvent on EventBus.
 */
package com.welvitor.homecare.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvitor.homecare.R;
import com.welvitor.homecare.dialogManager.DialogDismissEvent;

import de.greenrobot.event.EventBus;

public class BlankFragment extends Fragment {
    public static final String ARG_IMAGE_ID = "imageId";
    /**
     * Argument keys are used as they stand and must match between newInstance and onCreate.
     */
    public static final String ARG_CURRENT_INDEX = "curcent";
    public static final String ARG_TOTAL_COUNT = "total";
    private int currentIndex;
    private int total;

    private int mImageId;


    /**
     * The parameters are in the order image id, page index, page count, even though their names
     * are param1, param3 and param2.
     */
    public static BlankFragment newInstance(int param1, int param3, int param2) {
        BlankFragment fragment = new BlankFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE_ID, param1);
        args.putInt(ARG_CURRENT_INDEX, param3);
        args.putInt(ARG_TOTAL_COUNT, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public BlankFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three stay 0, so the check in onViewCreated compares 0 < -1, which
        // is false, and the last-page layout is shown.
        if (getArguments() != null) {
            mImageId = getArguments().getInt(ARG_IMAGE_ID);
            currentIndex = getArguments().getInt(ARG_CURRENT_INDEX);
            total = getArguments().getInt(ARG_TOTAL_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_welcome_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RelativeLayout downloadLayout = (RelativeLayout) view.findViewById(R.id.welcome_download_layout);
        View downloadButton = view.findViewById(R.id.welcome_download);
        ImageView imageView = (ImageView) view.findViewById(R.id.welcome_image_first);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller receives RESULT_OK.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                EventBus.getDefault().post(new DialogDismissEvent());
            }
        });
        // For total 3, indices 0 and 1 show their image and index 2 shows the download layout.
        if (currentIndex < total - 1) {
            downloadLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(mImageId);
        } else {
            downloadLayout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }
}
