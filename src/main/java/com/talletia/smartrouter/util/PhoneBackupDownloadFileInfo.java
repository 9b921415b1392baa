/*
 * Holds one backup download task; its getters and setters use the names
 * PhoneBackupDownLoadDBHelper calls to map it to and from table columns. Status codes 0 to 6
 * describe a task's current and previous download state. Two getters return size values through
 * PhoneBackupChoseUsbActivity.getFloatByTwoDecimal, and setName rewrites names that contain "___".
 */
package com.talletia.smartrouter.util;

import com.talletia.smartrouter.activity.PhoneBackupChoseUsbActivity;

public class PhoneBackupDownloadFileInfo {

    /**
     * ONLY_SHOW and READY share 0. FINFISHED, PAUSE and CANCEL_DOWNLOADING are static but not
     * final, so their values can be reassigned at run time.
     */
    public static final int ONLY_SHOW = 0;
    public static final int DONWLOADING = 1;
    public static final int FAIL = 2;
    public static int FINFISHED = 3;
    public static int PAUSE = 4;

    public static final int CANCELLING = 5;
    public static int CANCEL_DOWNLOADING = 6;

    /**
     * Primary key in the download table; delete and update match rows on it.
     */
    public long id;
    public String path;
    public String name;
    public String thumbnail;
    public float size;// 文件大小
    public int type;// 文件类型
    public float downloadSize; // 已下载的文件大小
    public int downloadStatus; // 下载的状态  0 ：等待下载  1：正在下载  2：下载失败 5 取消下载
    public int oldDownloadStatus; // 下载之前的状态  0 ：等待下载  1：正在下载  2：下载失败 5 取消下载
    public String date;
    public long group;
    public String oid;
    public int taskType;// 任务类型
    public String fileList;
    public String startTime;

    public static final int READY = 0;

    public String getDate() {
        return this.date;
    }

    public float getDownload_size() {
        // Returns downloadSize passed through getFloatByTwoDecimal, so the value read back can
        // differ from the one set, and the database stores this returned value.
        return PhoneBackupChoseUsbActivity.getFloatByTwoDecimal(this.downloadSize);
    }

    public int getDownload_status() {
        return this.downloadStatus;
    }

    public String getFileList() {
        return this.fileList;
    }

    public long getGroup() {
        return this.group;
    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getOid() {
        return this.oid;
    }

    public int getOld_download_status() {
        return this.oldDownloadStatus;
    }

    public String getPath() {
        return this.path;
    }

    public float getSize() {
        // Works like getDownload_size: the returned and stored size is the converted value, not
        // the raw field.
        return PhoneBackupChoseUsbActivity.getFloatByTwoDecimal(this.size);
    }

    public String getStart_time() {
        return this.startTime;
    }

    public int getTaskType() {
        return this.taskType;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public int getType() {
        return this.type;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDownload_size(float download_size) {
        this.downloadSize = download_size;
    }

    public void setDownload_status(int download_status) {
        this.downloadStatus = download_status;
    }

    public void setFileList(String fileList) {
        this.fileList = fileList;
    }

    public void setGroup(long group) {
        this.group = group;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * name must not be null, since indexOf is called on it. The helper's query calls this on every
     * row it reads, so a stored name is stripped once more.
     */
    public void setName(String name) {
        // 去掉名称中"___"之后到"/"之前的部分
        int index = name.indexOf("___");
        // Example: "IMG___x/a.jpg" becomes "IMG/a.jpg", and "IMG___x" becomes "IMG". The first "/"
        // after "___" is the one used.
        if (index != -1) {
            int tempi = name.indexOf("/", index);
            if (tempi != -1) {
                name = name.substring(0, index) + name.substring(tempi);
            } else {
                name = name.substring(0, index);
            }
        }
        this.name = name;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setOld_download_status(int old_download_status) {
        this.oldDownloadStatus = old_download_status;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setStart_time(String start_time) {
        this.startTime = start_time;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setType(int type) {
        this.type = type;
    }

}
