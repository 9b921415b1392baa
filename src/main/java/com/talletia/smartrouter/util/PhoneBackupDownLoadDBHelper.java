/*
 * Keeps backup download task records in one SQLite table, one row per PhoneBackupDownloadFileInfo.
 * Every write goes through the private ContentValues builder and every read through query, so the
 * column constants tie onCreate, the builder and query together. delete and update match rows by
 * id alone. The list methods wrap their statements in one transaction. A version change drops the
 * table and every stored record with it.
 */
package com.talletia.smartrouter.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvitor.homecare.utils.Log.NewLog;

import java.util.ArrayList;

public class PhoneBackupDownLoadDBHelper extends SQLiteOpenHelper {

    public final Context context;
    public static final String DATABASE_NAME = "phone_backup_database";
    /**
     * Raising DATABASE_VERSION makes onUpgrade drop all stored rows.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "phone_backup_download_list";

    /**
     * These names are shared by onCreate, the ContentValues builder and query; a renamed or added
     * column must change all three.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_LOCAL_PATH = "local_path";
    public static final String COLUMN_FILE_NAME = "file_name";
    public static final String COLUMN_THUMBNAIL = "thumbnail";
    public static final String COLUMN_TOTAL_SIZE = "total_size";
    public static final String COLUMN_FILE_TYPE = "file_type";
    public static final String COLUMN_DOWNLOAD_SIZE = "download_size";
    public static final String COLUMN_NOW_DOWNLOAD_STATUS = "now_download_status";
    public static final String COLUMN_OLD_DOWNLOAD_STATUS = "old_download_status";
    public static final String COLUMN_FILE_DATE = "file_date";
    public static final String COLUMN_FILE_GROUP = "file_group";
    public static final String COLUMN_OID = "oid";
    public static final String COLUMN_TASK_TYPE = "task_type";
    public static final String COLUMN_FILE_LIST = "file_list";
    public static final String COLUMN_START_TIME = "start_time";

    public PhoneBackupDownLoadDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns are matched by name everywhere, so their order here need not follow the
        // builder's order.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COLUMN_ID
                + " INTEGER primary key autoincrement"
                + "," + COLUMN_LOCAL_PATH + " text,"
                + COLUMN_FILE_NAME + " text,"
                + COLUMN_THUMBNAIL + " text,"
                + COLUMN_TOTAL_SIZE + " float,"
                + COLUMN_FILE_TYPE + " INTEGER,"
                + COLUMN_DOWNLOAD_SIZE + " float,"
                + COLUMN_NOW_DOWNLOAD_STATUS + " INTEGER,"
                + COLUMN_OLD_DOWNLOAD_STATUS + " INTEGER,"
                + COLUMN_FILE_DATE + " text,"
                + COLUMN_FILE_GROUP + " INTEGER,"
                + COLUMN_OID + " text,"
                + COLUMN_FILE_LIST + " text,"
                + COLUMN_TASK_TYPE + " INTEGER,"
                + COLUMN_START_TIME + " text"
                + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: every record is discarded and the table is rebuilt with the current
        // schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Always includes the id, so rows keep the caller's id and autoincrement never assigns one; a
     * second insert with an id already stored is refused by the primary key. Sizes come from
     * getSize and getDownload_size, which return values passed through
     * PhoneBackupChoseUsbActivity.getFloatByTwoDecimal rather than the raw fields.
     */
    private ContentValues PhoneBackupDownloadFileInfoToContentValues(
            PhoneBackupDownloadFileInfo info) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, info.getId());
        values.put(COLUMN_LOCAL_PATH, info.getPath());
        values.put(COLUMN_FILE_NAME, info.getName());
        values.put(COLUMN_THUMBNAIL, info.getThumbnail());
        values.put(COLUMN_TOTAL_SIZE, info.getSize());
        values.put(COLUMN_FILE_TYPE, info.getType());
        values.put(COLUMN_DOWNLOAD_SIZE, info.getDownload_size());
        values.put(COLUMN_NOW_DOWNLOAD_STATUS, info.getDownload_status());
        values.put(COLUMN_OLD_DOWNLOAD_STATUS, info.getOld_download_status());
        values.put(COLUMN_FILE_DATE, info.getDate());
        values.put(COLUMN_FILE_GROUP, info.getGroup());
        values.put(COLUMN_OID, info.getOid());
        values.put(COLUMN_FILE_LIST, info.getFileList());
        values.put(COLUMN_TASK_TYPE, info.getTaskType());
        values.put(COLUMN_START_TIME, info.getStart_time());
        return values;
    }

    /**
     * 增加一个PhoneBackupDownloadFileInfo info记录到DB
     * 
     * @param info
     */
    public void insert(PhoneBackupDownloadFileInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_NAME, null, this.PhoneBackupDownloadFileInfoToContentValues(info));
    }

    /**
     * 增加一个列表的PhoneBackupDownloadFileInfo对象到数据库
     * 
     * @param list
     */
    public void insertList(ArrayList<PhoneBackupDownloadFileInfo> list) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction commits the whole batch at endTransaction. SQLiteDatabase.insert reports
        // a failed row as -1 instead of throwing, so one bad row does not undo the others.
        db.beginTransaction();
        ContentValues values = null;
        for (PhoneBackupDownloadFileInfo tvFileInfo : list) {
            values = this.PhoneBackupDownloadFileInfoToContentValues(tvFileInfo);
            db.insert(TABLE_NAME, null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void delete(PhoneBackupDownloadFileInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        // Only the id is compared; a record whose id is not stored deletes nothing.
        db.delete(TABLE_NAME, COLUMN_ID + "=?",
                new String[] { String.valueOf(info.getId()) });
    }

    /**
     * The database name is passed straight to the context. This returns the result of
     * deleteDatabase.
     */
    public boolean deleteDBByName(String dbName) {
        // Passing DATABASE_NAME removes this helper's whole store, not just the table.
        return this.context.deleteDatabase(dbName);
    }

    public void deleteList(ArrayList<PhoneBackupDownloadFileInfo> list) {
        SQLiteDatabase db = getWritableDatabase();
        // All deletes commit together once setTransactionSuccessful has run.
        db.beginTransaction();
        for (PhoneBackupDownloadFileInfo goodInfo : list) {
            db.delete(TABLE_NAME, COLUMN_ID + "=?",
                    new String[] { String.valueOf(goodInfo.getId()) });
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void update(PhoneBackupDownloadFileInfo videoitem) {
        SQLiteDatabase db = getWritableDatabase();
        // Overwrites every column of the row with this id and writes the same id back. result is
        // the number of rows changed, which is 0 when the id is absent, and no row is inserted in
        // that case.
        int result = db.update(TABLE_NAME,
                this.PhoneBackupDownloadFileInfoToContentValues(videoitem), COLUMN_ID + "=?",
                new String[] { String.valueOf(videoitem.getId()) });
        NewLog.debug("tltest", result + "");
    }

    public ArrayList<PhoneBackupDownloadFileInfo> query() {
        ArrayList<PhoneBackupDownloadFileInfo> list = new ArrayList<PhoneBackupDownloadFileInfo>();
        // Without an ORDER BY, SQLite makes no promise about row order, so callers must not rely
        // on list order.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        // An empty table or a null cursor yields an empty list, never null.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                PhoneBackupDownloadFileInfo info = new PhoneBackupDownloadFileInfo();
                info.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
                info.setPath(cursor.getString(cursor.getColumnIndex(COLUMN_LOCAL_PATH)));
                // setName strips again on read, so a stored "a/b___c" comes back as "a/b"; a null
                // name column throws there.
                info.setName(cursor.getString(cursor.getColumnIndex(COLUMN_FILE_NAME)));
                info.setThumbnail(cursor.getString(cursor.getColumnIndex(COLUMN_THUMBNAIL)));
                info.setSize(cursor.getFloat(cursor.getColumnIndex(COLUMN_TOTAL_SIZE)));
                info.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_FILE_TYPE)));
                info.setDownload_size(cursor.getFloat(cursor
                        .getColumnIndex(COLUMN_DOWNLOAD_SIZE)));
                info.setDownload_status(cursor.getInt(cursor
                        .getColumnIndex(COLUMN_NOW_DOWNLOAD_STATUS)));
                info.setOld_download_status(cursor.getInt(cursor
                        .getColumnIndex(COLUMN_OLD_DOWNLOAD_STATUS)));
                info.setDate(cursor.getString(cursor.getColumnIndex(COLUMN_FILE_DATE)));
                // file_group is an INTEGER column, read back into the long group.
                info.setGroup(cursor.getLong(cursor.getColumnIndex(COLUMN_FILE_GROUP)));
                info.setOid(cursor.getString(cursor.getColumnIndex(COLUMN_OID)));
                info.setFileList(cursor.getString(cursor.getColumnIndex(COLUMN_FILE_LIST)));
                info.setTaskType(cursor.getInt(cursor.getColumnIndex(COLUMN_TASK_TYPE)));
                info.setStart_time(cursor.getString(cursor.getColumnIndex(COLUMN_START_TIME)));
                list.add(info);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }
}
