/*
 * Opens the app's SQLite database through ORMLite, creates or upgrades its six tables, and hands
 * out DAOs for each entity. Each entity has a checked Dao and a RuntimeExceptionDao, both built on
 * first request and cached in public fields. close() clears every cache, so later calls rebuild
 * them. On upgrade, missing tables are created and a column is added to the `user` table when the
 * target version is 4. Account and UserDataAccount rows not yet flagged as converted are then
 * rewritten through their setters.
 */
package com.welvitor.homecare.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.peltelin.LogSwitch;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.welvitor.homecare.utils.Log.NewLog;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    public static final String TAG = "DatabaseHelper";
    public static final String DATABASE_NAME = "yue.db";
    /**
     * Raising this above the version stored on the device makes the framework call onUpgrade with
     * the old and new numbers, for example 3 and 4.
     */
    public static final int DATABASE_VERSION = 4;

    /**
     * Each entity gets two cached handles: a Dao whose methods throw SQLException, and a
     * RuntimeExceptionDao that rethrows errors unchecked. Null means the handle is not yet built
     * or was cleared by close().
     */
    public Dao<Account, Integer> accountDao = null;
    public RuntimeExceptionDao<Account, Integer> accountRuntimeDao = null;

    public Dao<CameraSnap, Integer> cameraSnapDao = null;
    public RuntimeExceptionDao<CameraSnap, Integer> cameraSnapRuntimeDao = null;

    public Dao<WebAccount, Integer> webAccountDao = null;
    public RuntimeExceptionDao<WebAccount, Integer> webAccountRuntimeDao = null;

    public Dao<AppDeviceUUid, Integer> appDeviceUUidDao = null;
    public RuntimeExceptionDao<AppDeviceUUid, Integer> appDeviceUUidRuntimeDao = null;

    public Dao<UserDataAccount, Integer> userDataAccountDao = null;
    public RuntimeExceptionDao<UserDataAccount, Integer> userDataAccountRuntimeDao = null;

    public Dao<DeviceInfo, Integer> deviceInfoDao = null;
    public RuntimeExceptionDao<DeviceInfo, Integer> deviceInfoRuntimeDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Builds the Dao on the first call and reuses the cached field afterwards; the five private
     * getters below follow the same pattern.
     */
    private Dao<Account, Integer> getAccountDao() throws SQLException {
        if (null == accountDao) {
            accountDao = getDao(Account.class);
        }
        return accountDao;
    }

    private Dao<CameraSnap, Integer> getCameraSnapDao() throws SQLException {
        if (null == cameraSnapDao) {
            cameraSnapDao = getDao(CameraSnap.class);
        }
        return cameraSnapDao;
    }


    private Dao<DeviceInfo, Integer> getDeviceInfoDao() throws SQLException {
        if (null == deviceInfoDao) {
            deviceInfoDao = getDao(DeviceInfo.class);
        }
        return deviceInfoDao;
    }


    private Dao<AppDeviceUUid, Integer> getAppDeviceUUidDao() throws SQLException {
        if (null == appDeviceUUidDao) {
            appDeviceUUidDao = getDao(AppDeviceUUid.class);
        }
        return appDeviceUUidDao;
    }


    private Dao<UserDataAccount, Integer> getUserDataAccountDao() throws SQLException {
        if (null == userDataAccountDao) {
            userDataAccountDao = getDao(UserDataAccount.class);
        }
        return userDataAccountDao;
    }

    private Dao<WebAccount, Integer> getWebAccountDao() throws SQLException {
        if (null == webAccountDao) {
            webAccountDao = getDao(WebAccount.class);
        }
        return webAccountDao;
    }

    /**
    *description 
    *     将过去版本采用明文存储的用户名和密码转换成加密存储格式
    */ 
    private void migrateLegacyRecords(){
        // A record counts as converted once its flag is true, so rows already handled are skipped
        // and the method can run on every upgrade without rewriting them twice.
        accountRuntimeDao = getAccountDataDao();
        for (Account account : accountRuntimeDao.queryForAll()) {
            if (account.isNewEncrypt()) continue;
            // 删除老记录，重新写入新记录
            accountRuntimeDao.delete(account);
            // Each value is read and handed back to its own setter, so whatever that setter does
            // to it is applied before the row is re-created by createOrUpdate below, after the
            // delete above.
            account.setName(account.getName());
            account.setPassword(account.getPassword());
            account.setLastLoginTs(account.getLastLoginTs());
            // The flag is set before the write so it is stored with the row, marking the row as
            // done for later runs.
            account.setNewEncrypt(true);
            accountRuntimeDao.createOrUpdate(account);
        }
        userDataAccountRuntimeDao = getUserDataAccountRuntimeDao();
        for (UserDataAccount account : userDataAccountRuntimeDao.queryForAll()) {
            // UserDataAccount uses bool_ext1 as its converted flag and follows the same sequence
            // as above: delete, pass values through setters, set the flag, re-create.
            if (account.isBool_ext1()) continue;
            // 删除老记录，重新写入新记录
            userDataAccountRuntimeDao.delete(account);
            account.setSignin_info(account.getSignin_info());
            account.setAccess_token(account.getAccess_token());
            account.setName(account.getName());
            account.setBool_ext1(true);
            userDataAccountRuntimeDao.createOrUpdate(account);
        }

    }

    @Override
    public void close() {
        // The parent closes the connection first. Nulling every cached DAO afterwards forces the
        // getters to build fresh ones if the helper is used again.
        super.close();

        accountRuntimeDao = null;
        cameraSnapRuntimeDao = null;
        webAccountRuntimeDao = null;
        appDeviceUUidRuntimeDao = null;
        userDataAccountDao = null;
        deviceInfoDao = null;
        userDataAccountRuntimeDao = null;
        deviceInfoRuntimeDao = null;
        accountDao = null;
        cameraSnapDao = null;
        webAccountDao = null;
        appDeviceUUidDao = null;
    }

    /**
     * Unlike the private getters, these public ones return unchecked DAOs, so callers need no
     * SQLException handling; database errors surface as RuntimeExceptions.
     */
    public RuntimeExceptionDao<Account, Integer> getAccountDataDao() {
        if (null == accountRuntimeDao) {
            accountRuntimeDao = getRuntimeExceptionDao(Account.class);
        }
        return accountRuntimeDao;
    }

    public RuntimeExceptionDao<CameraSnap, Integer> getCameraSnapDataDao() {
        if (null == cameraSnapRuntimeDao)
            cameraSnapRuntimeDao = getRuntimeExceptionDao(CameraSnap.class);
        return cameraSnapRuntimeDao;
    }

    public RuntimeExceptionDao<DeviceInfo, Integer> getDevInfoRuntimeDao() {
        if (null == deviceInfoRuntimeDao) {
            deviceInfoRuntimeDao = getRuntimeExceptionDao(DeviceInfo.class);
        }
        return deviceInfoRuntimeDao;
    }

    public RuntimeExceptionDao<AppDeviceUUid, Integer> getDevUUidDataDao() {
        if (null == appDeviceUUidRuntimeDao)
            appDeviceUUidRuntimeDao = getRuntimeExceptionDao(AppDeviceUUid.class);
        return appDeviceUUidRuntimeDao;
    }

    public RuntimeExceptionDao<UserDataAccount, Integer> getUserDataAccountRuntimeDao() {
        if (null == userDataAccountRuntimeDao) {
            userDataAccountRuntimeDao = getRuntimeExceptionDao(UserDataAccount.class);
        }
        return userDataAccountRuntimeDao;
    }

    public RuntimeExceptionDao<WebAccount, Integer> getWebAccountDataDao() {
        if (null == webAccountRuntimeDao) {
            webAccountRuntimeDao = getRuntimeExceptionDao(WebAccount.class);
        }
        return webAccountRuntimeDao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Tables are created in a fixed order inside one try block. If one fails, the remaining
        // tables and all DAO assignments are skipped, and the error is only logged.
        try {
            TableUtils.createTable(connectionSource, Account.class);
            TableUtils.createTable(connectionSource, CameraSnap.class);
            TableUtils.createTable(connectionSource, WebAccount.class);
            TableUtils.createTable(connectionSource, AppDeviceUUid.class);
            TableUtils.createTable(connectionSource, UserDataAccount.class);
            TableUtils.createTable(connectionSource, DeviceInfo.class);
            // 赋值Dao
            accountDao = getAccountDao();
            accountRuntimeDao = getAccountDataDao();
            cameraSnapDao = getCameraSnapDao();
            cameraSnapRuntimeDao = getCameraSnapDataDao();
            webAccountDao = getWebAccountDao();
            webAccountRuntimeDao = getWebAccountDataDao();
            appDeviceUUidDao = getAppDeviceUUidDao();
            appDeviceUUidRuntimeDao = getDevUUidDataDao();
            userDataAccountDao = getUserDataAccountDao();
            userDataAccountRuntimeDao = getUserDataAccountRuntimeDao();
            deviceInfoDao = getDeviceInfoDao();
            deviceInfoRuntimeDao = getDevInfoRuntimeDao();
        } catch(SQLException e ){
            NewLog.debug(TAG,e.toString());
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // createTableIfNotExists leaves existing tables and their rows untouched and adds only
            // tables that the older database lacks.
            TableUtils.createTableIfNotExists(connectionSource, Account.class);
            TableUtils.createTableIfNotExists(connectionSource, WebAccount.class);
            TableUtils.createTableIfNotExists(connectionSource, CameraSnap.class);
            TableUtils.createTableIfNotExists(connectionSource, AppDeviceUUid.class);
            TableUtils.createTableIfNotExists(connectionSource, UserDataAccount.class);
            TableUtils.createTableIfNotExists(connectionSource, DeviceInfo.class);
        } catch (SQLException e) {
            NewLog.debug(TAG,e.toString());
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }

        //user 表 部分新增字段
        if (newVersion == 4) {
            // This runs only when the target version is 4, whatever the old version was. Existing
            // rows get 0 in the new column. An error, such as the column already existing, is
            // swallowed so the migration below still runs.
            try {
                getAccountDao().executeRaw("ALTER TABLE `user` ADD COLUMN isNameNewEncrypt INTEGER DEFAULT 0;");
            } catch (SQLException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        // This runs on every upgrade, after the table creation above, so queryForAll has tables to
        // read.
        migrateLegacyRecords();

    }

    /**
     * Lets a caller choose the database file, cursor factory and version instead of the defaults
     * used by the other constructor.
     */
    public DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }
}
