/*
 * Gives the app one persistent UUID: it reads the first stored row through an ORMLite DAO and,
 * when none can be read, generates a random one and tries to save it. getUUID is the entry point;
 * the constructor must have obtained the DAO for reads or saves to work.
 */
package com.talletia.smartrouter.business;

import android.content.Context;

import com.peltelin.LogSwitch;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welvitor.homecare.data.AppDeviceUUid;
import com.welvitor.homecare.data.DatabaseHelper;

import java.util.List;
import java.util.UUID;

public class MobileDevice
{
    public RuntimeExceptionDao<AppDeviceUUid, Integer> devUUidDao = null;
    public DatabaseHelper databaseHelper = null;
    public Context context = null;
    public AppDeviceUUid uuidEntity;

    public MobileDevice(Context context)
    {
        // A failure to get the DAO is swallowed and leaves devUUidDao null, so later reads return
        // null and later saves are skipped.
        this.context = context;
        try
        {
            devUUidDao = getHelper().getDevUUidDataDao();
        }
        catch (Exception e)
        {
            if (LogSwitch.isLogOn)
            {
                e.printStackTrace();
            }
        }
    }

    private String queryStoredUUID()
    {
        try
        {
            // Only the first row is used; an empty table or any exception returns null.
            List<AppDeviceUUid> list = devUUidDao.queryForAll();
            if (!list.isEmpty())
            {
                String uuid_stored = list.get(0).getUuid();
                return uuid_stored;
            }
        }
        catch (Exception e)
        {
            if (LogSwitch.isLogOn)
            {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * The new UUID is returned even if saving it fails, in which case a later getUUID call
     * generates a different one.
     */
    public String createUUID()
    {
        String sUUID = UUID.randomUUID().toString();
        try
        {
            uuidEntity = new AppDeviceUUid();
            uuidEntity.setUuid(sUUID);
            devUUidDao.create(uuidEntity);
        }
        catch (Exception e)
        {
            if (LogSwitch.isLogOn)
            {
                e.printStackTrace();
            }
        }
        return sUUID;
    }


    /**
     * Obtains the helper once through OpenHelperManager and then reuses it.
     */
    public DatabaseHelper getHelper()
    {
        if (databaseHelper == null)
        {
            databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
        return databaseHelper;
    }


    public String getUUID()
    {
        String uuid = queryStoredUUID();
        if (uuid == null)
        {
            uuid = createUUID();
        }
        return uuid;
    }

}
