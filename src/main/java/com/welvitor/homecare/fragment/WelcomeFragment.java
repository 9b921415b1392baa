/*
 * Shows one full welcome image in an ImageView built in code, chosen by the position passed to
 * newInstance.
 */
package com.welvitor.homecare.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvitor.homecare.R;

public class WelcomeFragment extends Fragment {
	public static String ARG_POS = "position";
	
	public static WelcomeFragment newInstance(int position) {
		WelcomeFragment welcomeFragment = new WelcomeFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_POS, position);
		// The position goes into the arguments so it is still there when the framework re-creates
		// the fragment.
		welcomeFragment.setArguments(args);
		return welcomeFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    ImageView v = new ImageView(getActivity());
        v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		switch (getArguments().getInt(ARG_POS)) {
		case 0:
			v.setImageResource(R.drawable.welcome_01);
			break;
		case 1:
			v.setImageResource(R.drawable.welcome_02);
			break;
		case 2:
			v.setImageResource(R.drawable.welcome_03);
			break;
		// Any position outside 0 to 2 leaves the view without an image.
		default:
			break;
		}
		
		return v;
	}
}
