/*
 * Each snapshot cell gets a listener bound to its adapter position. A click looks up the path at
 * that position. In delete mode it forwards the tap to the cell's check box; otherwise it opens
 * the file.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.welvitor.homecare.fragment.SnappedImage;

import java.io.File;

/** A tap on a snapshot opens it in the phone's image viewer (or ticks it while deleting). */
public class ImageClickListener implements View.OnClickListener {
    private final SnappedImage.ImageAdapter adapter;
    private final int position;

    public ImageClickListener(SnappedImage.ImageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        String path = (String) adapter.getItem(position);
        // A position with no path does nothing.
        if (path == null) {
            return;
        }
        if (adapter.fragment().isDeleting) {
            // The box is found by a tag equal to the path, so each cell's box must be tagged that
            // way. performClick runs the box's own listener, keeping the tick logic in one place.
            View box = ((View) v.getParent()).findViewWithTag(path);
            if (box != null) {
                box.performClick();
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)), "image/*");
        v.getContext().startActivity(intent);
    }
}
