// Part of the Cling 1.x stand-in: a MIME type "type/subtype", as ProtocolInfo hands it out.
package org.teleal.cling.support.model;

public class MimeType {

    private final String type;
    private final String subtype;

    public MimeType(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
    }

    /** Parses "type/subtype", ignoring any ";parameters". */
    public static MimeType valueOf(String s) {
        String plain = s.trim();
        int semicolon = plain.indexOf(';');
        if (semicolon >= 0) {
            plain = plain.substring(0, semicolon).trim();
        }
        int slash = plain.indexOf('/');
        if (slash <= 0 || slash == plain.length() - 1) {
            throw new IllegalArgumentException("Not a MIME type: " + s);
        }
        return new MimeType(plain.substring(0, slash), plain.substring(slash + 1));
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MimeType)) {
            return false;
        }
        MimeType that = (MimeType) o;
        return type.equalsIgnoreCase(that.type) && subtype.equalsIgnoreCase(that.subtype);
    }

    @Override
    public int hashCode() {
        return type.toLowerCase().hashCode() * 31 + subtype.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return type + "/" + subtype;
    }
}
