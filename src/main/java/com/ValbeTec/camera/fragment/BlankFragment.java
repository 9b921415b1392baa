package com.ValbeTec.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvitor.homecare.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BlankFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class BlankFragment extends Fragment {
    /**
     * Argument keys set by newInstance. Only KEY_CURRENT is read back in this class.
     */
    public static final String KEY_IMAGE_ID = "imageId";
    public static final String KEY_CURRENT = "curcent";
    public static final String KEY_TOTAL = "total";

    public int currentIndex;

    public BlankFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment BlankFragment.
     */
    public static BlankFragment newInstance(int imageId,int param1, int param2) {
        BlankFragment fragment = new BlankFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_IMAGE_ID, imageId);
        args.putInt(KEY_CURRENT, param1);
        args.putInt(KEY_TOTAL, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, or no KEY_CURRENT entry, currentIndex stays 0 and the page shows
            // as the first one.
            currentIndex = getArguments().getInt(KEY_CURRENT);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_welcome_page, container, false);
    }

    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout linearLayoutFrist = (RelativeLayout)view.findViewById(R.id.welcome_download_layout);
        View viewFirst = view.findViewById(R.id.welcome_download);
        ImageView welcome_image_first = (ImageView)view.findViewById(R.id.welcome_image_first);


        // Reports RESULT_OK to whatever started the host activity, then closes that activity.
        viewFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

        // The first page shows only the image; later pages show the download layout
        if(currentIndex==0){
            linearLayoutFrist.setVisibility(View.GONE);
            welcome_image_first.setVisibility(View.VISIBLE);
        } else {
            linearLayoutFrist.setVisibility(View.VISIBLE);
            welcome_image_first.setVisibility(View.GONE);
        }
    }
}
