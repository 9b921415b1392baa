/*
 * Plain holder for one photo, audio or video file: names, paths, thumbnail, parent directory, date
 * and size.
 */
package com.talletia.smartrouter.util;

/**
 * 照片、音频、视频信息对像
 * 
 * 
 */
public class BackupDataInfo {
    public String fileName;
    public String path;
    public String thumb_file_name;
    public String thumnnail;
    public String parent_dir; // 文件的父目录
    public String date;
    public float size;

}
