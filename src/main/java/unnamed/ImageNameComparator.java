package unnamed;

import com.welvitor.homecare.fragment.SnappedImage;

import java.io.File;
import java.util.Comparator;

/** Orders the album's snapshot paths by file name, newest first (the names carry the snap time). */
public class ImageNameComparator implements Comparator<String> {
    public ImageNameComparator(SnappedImage fragment) {
    }

    @Override
    public int compare(String a, String b) {
        return new File(b).getName().compareTo(new File(a).getName());
    }
}
