/*
 * The spinner position is used directly as the flipper child index, so the spinner's hosts must be
 * in the same order as the flipper's rows.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ViewFlipper;

import com.welvitor.homecare.fragment.ZandraListFragment;

/** Picking a host in a row's host spinner flips the list to that host's row. */
public class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
    private final ZandraListFragment fragment;

    public ItemSelectedListener(ZandraListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ViewFlipper flipper = ZandraListFragment.getHostFlipper(fragment);
        // The flipper may be null before the list is built. Out-of-range positions are ignored,
        // and re-selecting the host already shown, as on the spinner's first callback, causes no
        // flip.
        if (flipper != null && position < flipper.getChildCount() && flipper.getDisplayedChild() != position) {
            flipper.setDisplayedChild(position);
        }
    }

    /**
     * With nothing selected, the shown host stays as it is.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
