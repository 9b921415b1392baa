/*
 * Maps a lock's model and state from LockCommonSet to drawable ids and a display string. Only
 * model HL638 gets its own icons; any other or missing model gets generic ones. getLockState
 * builds the text from the door status and adds a line each for the armed and double-locked flags.
 */
package com.talletia.smartlock;

import android.text.TextUtils;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import lib.zte.homecare.entity.DevData.Lock.LockCommonSet;

public class LockUtil
{
    /**
     * A null or empty model falls through to the generic icon.
     */
    public static int getListLockPicResoureId(String lockModel)
    {
        //不同的品牌不同的图标
        if (!TextUtils.isEmpty(lockModel) && LOCK_MODE_HL638.equals(lockModel))
        {
            return R.drawable.device_new_lock_icon;
        }

        return R.drawable.device_lock_state;
    }

    /**
     * lockCommonSet must not be null, because it is dereferenced without a check.
     */
    public static int getLockPicResoureId(LockCommonSet lockCommonSet)
    {
        //不同的品牌不同的图标
        if (!TextUtils.isEmpty(lockCommonSet.getLockmodel()) && LOCK_MODE_HL638.equals(lockCommonSet.getLockmodel()))
        {
            // Armed is checked before double-locked, so a lock that is both shows the armed icon.
            if (lockCommonSet.isArmstatus())
            {
                //布防
                return R.drawable.newbf3x;
            }
            if (lockCommonSet.isStopbolt())
            {
                //反锁
                return R.drawable.newfs3x;
            }

            return R.drawable.lock3x;
        }

        return R.drawable.home_lock;
    }

    public static String getLockState(LockCommonSet lockCommonSet)
    {
        String name = AppApplication.getInstance().getString(R.string.smartlock_main_lock_online);
        // A missing model or HL636 always gets the online text; the door status is never read for
        // them.
        if (TextUtils.isEmpty(lockCommonSet.getLockmodel()) || lockCommonSet.getLockmodel().equals(LOCK_MODE_HL636))
        {
            return name;
        }

        // A doorstatus other than -1, 0 or 1 keeps the online text set above.
        switch (lockCommonSet.getDoorstatus())
        {
            case -1://未知
                name = AppApplication.getInstance().getString(R.string.smartlock_main_lock_online);
                break;
            case 0://锁好
                name = AppApplication.getInstance().getString(R.string.smartlock_door_state_lock);
                // Example: doorstatus 0, armed and double-locked gives three lines: locked,
                // arming, double lock.
                if (lockCommonSet.isArmstatus())
                { //布防
                    name += "\n" + AppApplication.getInstance().getString(R.string.smartlock_door_state_arming);
                }
                if (lockCommonSet.isStopbolt())
                {
                    name += "\n" + AppApplication.getInstance().getString(R.string.smartlock_door_state_double_lock);
                }
                break;
            case 1://开锁
                // An open door still gets the arming and double-lock lines, in the same order.
                name = AppApplication.getInstance().getString(R.string.smartlock_door_state_open);

                if (lockCommonSet.isArmstatus())
                { //布防
                    name += "\n" + AppApplication.getInstance().getString(R.string.smartlock_door_state_arming);
                }
                if (lockCommonSet.isStopbolt())
                {
                    name += "\n" + AppApplication.getInstance().getString(R.string.smartlock_door_state_double_lock);
                }
                break;
        }

        return name;
    }

    public static final String LOCK_MODE_HL636 = "HL636";

    public static final String LOCK_MODE_HL638 = "HL638";

    public static final String LOCK_MODE_HL626 = "HL626";
}
