/*
 * Persists one web login whose name and password pass through Blowfish, with a cipher built from
 * the key of the native CylaRo instance on every call. Setters encrypt and getters decrypt, so
 * callers only handle plain text.
 */
package com.welvitor.homecare.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.welvitor.homecare.utils.diagnosis.cameraNetwork.BlowfishECB;

import lib.zte.homecare.znative.CylaRo;

/**
 * ORMLite row holding the router web login last used (one row). Name and password are stored
 * Blowfish-encrypted, as in Account.
 */
@DatabaseTable(tableName = "webAccount")
public class WebAccount {
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(canBeNull = true)
    public String name;

    @DatabaseField(canBeNull = true)
    public String password;

    private static BlowfishECB cipher() {
        return new BlowfishECB(CylaRo.getInstence().getBlowfishKey());
    }

    private static String seal(String plain) {
        // Unlike open, an encryption failure is not caught here and reaches the setter's caller;
        // null stays null, so an absent value is stored as null.
        return plain == null ? null : cipher().encrypt(plain);
    }

    private static String open(String stored) {
        if (stored == null) {
            return null;
        }
        // A value that fails to decrypt is returned unchanged, as stored text.
        try {
            return cipher().decrypt(stored);
        } catch (Exception e) {
            return stored;
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return open(name);
    }

    public void setName(String name) {
        this.name = seal(name);
    }

    public String getPassword() {
        return open(password);
    }

    public void setPassword(String password) {
        this.password = seal(password);
    }
}
