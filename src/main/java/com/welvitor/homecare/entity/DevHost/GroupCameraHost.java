/*
 * Shows a group camera as a row of the device list and opens its web page on tap. It runs the
 * CameraHost row setup first. It then swaps in a member icon, the plain name, and an online,
 * offline or loading label taken from the cached Camera data. The tap handler builds a page URL
 * from the server's public camera app URL, the host id, the encoded name and an online flag, and
 * starts SquareActivity with it.
 */
package com.welvitor.homecare.entity.DevHost;

import android.content.Intent;
import android.view.View;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.SquareActivity;
import com.welvitor.homecare.fragment.DeviceFragment;
import com.welvitor.homecare.utils.AnimUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import lib.zte.homecare.entity.DevData.Camera.Camera;

public final class GroupCameraHost extends CameraHost
{
    @Override
    public boolean canExpand()
    {
        return false;
    }

    @Override
    public void updateItemView(final DeviceFragment.DeviceListViewHolder objHolder)
    {
        try
        {
            // The parent's setup runs first, so every view set below overrides what it left.
            super.updateItemView(objHolder);
            objHolder.deviceInfoImg.setVisibility(View.VISIBLE);
            objHolder.deviceInfoImg.setImageResource(R.drawable.list_member);
            objHolder.deviceState.setVisibility(View.VISIBLE);
            // The parent's cloud links leave a movement method. The plain text below takes no
            // touch of its own, so a finger on it reaches the row.
            objHolder.deviceState.setMovementMethod(null);
            objHolder.deviceName.setText(name);
            objHolder.deviceNum.setVisibility(View.GONE);
            // Replaces whatever click listener the parent set; the action runs only after the
            // click animation ends.
            objHolder.contentLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View objView)
                {
                    AnimUtils.setClickAnimation(objView, new AnimUtils.AnimationEndResponse()
                    {
                        @Override
                        public void animationEndAfterClick()
                        {
                            // Rows built from cached data do nothing on tap.
                            if (isCacheData())
                            {
                                return;
                            }
                            Camera objCamera = null;
                            if (getResideUserData() != null)
                            {
                                objCamera = (Camera)getResideUserData();
                            }
                            // The online flag is 1 only when cached camera data exists and its
                            // status is 1; with no data yet it stays 0.
                            int sts = 0;
                            if (objCamera != null && objCamera.getCameraState().getStatus() == 1)
                            {
                                sts = 1;
                            }
                            String strUrl = AppApplication.getServerInfo().getPubcamappurl();
                            String strFixedUrl = strUrl;
                            // Drops one trailing slash before the base goes into the format
                            // string: "a/b/" becomes "a/b", while "a/b//" keeps one slash.
                            if (strUrl.endsWith("/"))
                            {
                                strFixedUrl = strUrl.substring(0, strUrl.length() - 1);
                            }

                            try
                            {
                                final Intent intent = new Intent(AppApplication.getInstance().mainActivity, SquareActivity.class);
                                intent.putExtra("title", getName());
                                // The name is URL-encoded as UTF-8, so a space becomes "+", while
                                // the title extra keeps the raw name. The format arguments go in
                                // as base URL, host id, encoded name, then online flag.
                                intent.putExtra("url", AppApplication.getAppContext().getString(R.string.zhc_group_camera_url, strFixedUrl, getOid(), URLEncoder.encode(getName(), "UTF-8"), sts));
                                AppApplication.getInstance().mainActivity.startActivity(intent);
                            }
                            catch (UnsupportedEncodingException e)
                            {
                                // UTF-8 is a charset every Java platform must support, so this
                                // branch is not expected to run.
                                if(LogSwitch.isLogOn)
                                {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
                }
            });

            Camera camera = null;
            if (getResideUserData() != null)
            {
                camera = (Camera) getResideUserData();
            }

            // Without cached data the row shows loading. Status 1 shows online and marks the views
            // selected. Any other status shows offline and clears the selection.
            if (camera == null)
            {
                objHolder.deviceState.setText(R.string.loading_label);
                objHolder.deviceState.setSelected(false);
                objHolder.deviceImg.setSelected(false);
                objHolder.deviceName.setSelected(false);
            }
            else if (camera.getCameraState().getStatus() == 1)
            {
                objHolder.deviceState.setText(R.string.online);
                objHolder.deviceState.setSelected(true);
                objHolder.deviceImg.setSelected(true);
                objHolder.deviceName.setSelected(true);
            }
            else
            {
                objHolder.deviceState.setText(R.string.offline);
                objHolder.deviceState.setSelected(false);
                objHolder.deviceImg.setSelected(false);
                objHolder.deviceName.setSelected(false);
            }
        }
        catch (Exception e)
        {
            // An exception anywhere above leaves the row as far as it got; the trace prints only
            // when logging is on.
            if(LogSwitch.isLogOn)
            {
                e.printStackTrace();
            }
        }
    }
}
