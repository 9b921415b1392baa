package unnamed;

import android.widget.CompoundButton;

import com.welvitor.homecare.fragment.SnappedImage;

import java.util.Set;

/** A snapshot's check box (tagged with its path) adds the path to or drops it from the selection to delete. */
public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final SnappedImage.ImageAdapter adapter;

    public CheckedChangeListener(SnappedImage.ImageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Set<String> selected = SnappedImage.getSelectedPaths(adapter.fragment());
        if (isChecked) {
            selected.add((String) buttonView.getTag());
        } else {
            selected.remove(buttonView.getTag());
        }
    }
}
