/*
 * Shows a customer service notice whose OK button finishes the hosting activity, which ends the
 * whole flow instead of only leaving this screen.
 */
package com.talletia.smartlock.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvitor.homecare.R;

public class LockContactCustomerServiceFragment extends Fragment
{
    @Nullable
    @Override
    public View onCreateView(
        LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View root = View.inflate(getActivity(), R.layout.fragment_lock_contact_customer_service, null);
        root.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // finish closes the activity together with every fragment it holds.
                getActivity().finish();
            }
        });
        return root;
    }
}
