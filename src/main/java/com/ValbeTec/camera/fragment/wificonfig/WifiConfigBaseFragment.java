/*
 * Base class for wizard steps; the navigation callback must be set before onCreate, because
 * subclasses call it there.
 */
package com.ValbeTec.camera.fragment.wificonfig;

import android.support.v4.app.Fragment;

public class WifiConfigBaseFragment extends Fragment
{
    public OnNavigateChange mOnNavigateChange;

    public WifiConfigBaseFragment()
    {
        super();
    }

    public void setOnNavigateChangeListener(OnNavigateChange mOnNavigateChange)
    {
        this.mOnNavigateChange = mOnNavigateChange;
    }

}
