/*
 * Plain holder for one directory: item count, name, path and first thumbnail with its type.
 */
package com.talletia.smartrouter.util;

/**
 * 目录信息对象
 * 
 * 
 */
public class BackupDirectoryInfo {
    public int num;
    public String name;
    public String folderPath;
    public String firstThumb;
    public String thumbType;
}
