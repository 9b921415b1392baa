// Stand-in for Cling 1.x (org.teleal.cling.support.model.ProtocolInfo): a resource's
// "protocol:network:contentFormat:additionalInfo", e.g. "http-get:*:image/jpeg:*".
package org.teleal.cling.support.model;

public class ProtocolInfo {

    private final String protocol;
    private final String network;
    private final String contentFormat;
    private final String additionalInfo;

    public ProtocolInfo(String s) {
        // Cling splits on every colon and throws InvalidValueException unless exactly four fields
        // result; this stub keeps any further colons in additionalInfo and throws
        // IllegalArgumentException.
        String[] parts = s.trim().split(":", 4);
        if (parts.length != 4) {
            throw new IllegalArgumentException("Not a protocol info: " + s);
        }
        protocol = parts[0];
        network = parts[1];
        contentFormat = parts[2];
        additionalInfo = parts[3];
    }

    public ProtocolInfo(MimeType contentFormatMimeType) {
        this("http-get", "*", contentFormatMimeType.toString(), "*");
    }

    public ProtocolInfo(String protocol, String network, String contentFormat, String additionalInfo) {
        this.protocol = protocol;
        this.network = network;
        this.contentFormat = contentFormat;
        this.additionalInfo = additionalInfo;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getNetwork() {
        return network;
    }

    public String getContentFormat() {
        return contentFormat;
    }

    /** The content format as a MIME type; throws when it is not one (e.g. "*"). */
    public MimeType getContentFormatMimeType() {
        return MimeType.valueOf(contentFormat);
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProtocolInfo && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return protocol + ":" + network + ":" + contentFormat + ":" + additionalInfo;
    }
}
