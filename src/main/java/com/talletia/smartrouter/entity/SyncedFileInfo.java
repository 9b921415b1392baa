package com.talletia.smartrouter.entity;

import java.io.Serializable;

public class SyncedFileInfo implements Serializable {
    public String fileName;  //the file name, not include the path. Such as /sdcard/abc.jpg, only abc.jpg
    public String date;
    public String size;
    public String filePath;
    public String thumbPath;
    public String thumbName;
    public static final int IMG = 0;
    public static final int VIDEO = 1;
    /**
     * An unset type is 0, so it reads as IMG.
     */
    public int type;  //IMG or VIDEO
}
