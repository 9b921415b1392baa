// Stand-in for Cling 1.x (org.teleal.cling.support.model.BrowseFlag): what a ContentDirectory
// Browse returns, the object itself or its direct children.
package org.teleal.cling.support.model;

public enum BrowseFlag {
    METADATA("BrowseMetadata"),
    DIRECT_CHILDREN("BrowseDirectChildren");

    private final String protocolString;

    BrowseFlag(String protocolString) {
        this.protocolString = protocolString;
    }

    @Override
    public String toString() {
        return protocolString;
    }

    /** The flag with that protocol string, or null. */
    public static BrowseFlag valueOrNullOf(String s) {
        for (BrowseFlag flag : values()) {
            if (flag.protocolString.equals(s)) {
                return flag;
            }
        }
        return null;
    }
}
