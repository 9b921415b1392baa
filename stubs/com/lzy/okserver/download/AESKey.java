// Stand-in for the app's OkServer fork: the media key carried with a download task (extra1).
package com.lzy.okserver.download;

import java.io.Serializable;

public class AESKey implements Serializable {
    private static final long serialVersionUID = 1L;

    private final byte[] key;

    public AESKey(byte[] key) {
        this.key = key == null ? null : key.clone();
    }

    public byte[] getKey() {
        return key == null ? null : key.clone();
    }
}
