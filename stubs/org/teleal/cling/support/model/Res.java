// Stand-in for Cling 1.x (org.teleal.cling.support.model.Res): one resource (usually a URL) of a
// content object, with its protocol info.
package org.teleal.cling.support.model;

/**
 * Holds only the protocol info, size, duration and value; Cling's Res also carries fields such as
 * bitrate, resolution and import URI.
 */
public class Res {

    private ProtocolInfo protocolInfo;
    private Long size;
    private String duration;
    private String value;

    public Res() {
    }

    public Res(ProtocolInfo protocolInfo, Long size, String value) {
        this.protocolInfo = protocolInfo;
        this.size = size;
        this.value = value;
    }

    public Res(MimeType mimeType, Long size, String value) {
        this(new ProtocolInfo(mimeType), size, value);
    }

    public ProtocolInfo getProtocolInfo() {
        return protocolInfo;
    }

    public void setProtocolInfo(ProtocolInfo protocolInfo) {
        this.protocolInfo = protocolInfo;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + protocolInfo + " " + value;
    }
}
