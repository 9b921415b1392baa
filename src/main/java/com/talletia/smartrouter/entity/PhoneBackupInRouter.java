package com.talletia.smartrouter.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PhoneBackupInRouter implements Serializable{
    public String phoneMac;
    public String phomeName;
    public String folderName;

    // all the files in a folder in mobile
    public final HashMap<String, ArrayList<SyncedFileInfo>> routerFileMapToBrowse = new HashMap<>();



}
