// Stand-in for the LibVLC 1.x Media: a location to play.
package org.videolan.libvlc;

public class Media {

    private final String location;

    public Media(LibVLC libVLC, String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }
}
