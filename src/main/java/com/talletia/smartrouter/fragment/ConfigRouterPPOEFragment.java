/*
 * Collects a PPPoE user name and password and keeps Next enabled only while both are filled. On
 * Next it turns the two values into PPPoE JSON through RouterSetJsonApi. That JSON goes as
 * "content", with the Wi-Fi config title, into a new ConfigRouterWifiFragment, and the hosting
 * ConfigRouterCommonActivity switches to it.
 */
package com.talletia.smartrouter.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.talletia.smartrouter.activity.ConfigRouterCommonActivity;
import com.talletia.smartrouter.business.RouterSetJsonApi;
import com.welvitor.homecare.R;

/**
 *路由器PPOE配置信息获取
 */

public class ConfigRouterPPOEFragment extends Fragment
{
	/**
	 * Bound in onViewCreated and null before it; the text watchers and the Next listener read
	 * them.
	 */
	public EditText nameEdit; 
	public EditText pwdEdit;
	public Button nextButton;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_set_ppoe, null);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	
	@Override
	public void  onResume()
	{
		super.onResume();
		((ConfigRouterCommonActivity)getActivity()).changeTitle(getArguments().getString("title"));
		((ConfigRouterCommonActivity)getActivity()).changeSkipShow(false);
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		nameEdit = (EditText) view.findViewById(R.id.pppName);
		pwdEdit = (EditText) view.findViewById(R.id.pppPwd);
		nextButton = (Button) view.findViewById(R.id.btn_next);

		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The text is read at click time, not when the watchers last ran.
				Fragment fragment = new ConfigRouterWifiFragment();
				Bundle bundle = new Bundle();
				String content = RouterSetJsonApi.setPPoEJsonArray(null, nameEdit.getText().toString(), pwdEdit.getText().toString()).toString();

				bundle.putString("content", content);
				bundle.putString("title", getString(R.string.router_wifi_config));
				fragment.setArguments(bundle);

				((ConfigRouterCommonActivity)getActivity()).changeFragment(fragment, true);
			}
		});

		// Both fields use watchers that act only in afterTextChanged, so every edit to either
		// field re-checks the pair.
		nameEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
            	refreshNextButton();
            }
        });

		pwdEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				refreshNextButton();
			}
		});
	}
	
	/**
	 * Next is enabled only while both fields are non-empty. Until the first edit, the layout keeps
	 * it disabled, as both fields start empty.
	 */
	private void refreshNextButton()
	{
		String strName=nameEdit.getText().toString();
		String strPwd=pwdEdit.getText().toString();
		
		// TextUtils.isEmpty checks only for null or zero length, so a single space counts as
		// filled: name "a" with password " " enables Next, while name "a" with an empty password
		// disables it.
		if(!TextUtils.isEmpty(strName)&&!TextUtils.isEmpty(strPwd))
			nextButton.setEnabled(true);
		else
			nextButton.setEnabled(false);
	}
}
