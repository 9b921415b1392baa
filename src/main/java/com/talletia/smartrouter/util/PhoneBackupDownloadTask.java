/*
 * Holds the state of a backup download: the file currently being downloaded and the full list of
 * files to fetch. Both are public fields and can also be read or replaced through the getters and
 * setters, with no checks.
 */
package com.talletia.smartrouter.util;

import java.util.ArrayList;

/**
 * 备份下载任务信息实体类
 */
public class PhoneBackupDownloadTask {

    /** 正在下载文件的信息 */
    public PhoneBackupDownloadFileInfo task;

    /** 所有要下载的文件对象列表 */
    public ArrayList<PhoneBackupDownloadFileInfo> fileList;

    /** getter */
    public ArrayList<PhoneBackupDownloadFileInfo> getFileList() {
        return fileList;
    }

    public PhoneBackupDownloadFileInfo getTask() {
        return task;
    }

    /** setter */
    public void setFileList(ArrayList<PhoneBackupDownloadFileInfo> fileList) {
        this.fileList = fileList;
    }

    public void setTask(PhoneBackupDownloadFileInfo task) {
        this.task = task;
    }

}
