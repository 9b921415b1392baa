/*
 * Describes one backup file as a name, path, size, date string and integer type, all public and
 * also reachable through plain getters and setters. Size is a float, and nothing here fixes its
 * unit or the meaning of the type codes.
 */
package com.talletia.smartrouter.util;

/**
 * 备份文件信息实体类
 */
public class PhoneBackupFileInfo {

    /** 文件名 */
    public String name;

    /** 文件路径 */
    public String path;

    /** 文件大小 */
    public float size;

    /** 文件日期 */
    public String date;

    /** 文件类型 */
    public int type;

    /** getter */
    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public float getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    /** setter */
    public void setDate(String date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setType(int type) {
        this.type = type;
    }

}
