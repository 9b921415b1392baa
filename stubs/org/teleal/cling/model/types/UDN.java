// Stand-in for Cling 1.x (org.teleal.cling.model.types.UDN): a device's unique name, "uuid:<id>".
package org.teleal.cling.model.types;

public class UDN {

    private static final String PREFIX = "uuid:";

    private final String identifierString;

    public UDN(String identifierString) {
        // Throws on a null or empty id, while Cling's UDN constructor stores the string without
        // this check.
        if (identifierString == null || identifierString.isEmpty()) {
            throw new IllegalArgumentException("UDN identifier is empty");
        }
        this.identifierString = identifierString;
    }

    /** Parses "uuid:<id>" (the prefix is optional). */
    public static UDN valueOf(String udnString) {
        return new UDN(udnString.startsWith(PREFIX) ? udnString.substring(PREFIX.length()) : udnString);
    }

    public String getIdentifierString() {
        return identifierString;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UDN && identifierString.equals(((UDN) o).identifierString);
    }

    @Override
    public int hashCode() {
        return identifierString.hashCode();
    }

    @Override
    public String toString() {
        return PREFIX + identifierString;
    }
}
