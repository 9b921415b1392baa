// Stand-in for the LibVLC 1.x MediaList: the play list of a LibVLC instance.
package org.videolan.libvlc;

import java.util.ArrayList;
import java.util.List;

public class MediaList {

    private final List<Media> items = new ArrayList<Media>();

    public void add(Media media) {
        items.add(media);
    }

    public void clear() {
        items.clear();
    }

    public int size() {
        return items.size();
    }

    public Media getMedia(int index) {
        return items.get(index);
    }
}
