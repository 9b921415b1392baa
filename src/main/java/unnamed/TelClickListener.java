/*
 * Builds a tel: URI from the shown number at click time and opens the dialler with it, which waits
 * for the user before calling.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.welvitor.homecare.activity.AboutActivity;

/** About page, service number row: opens the dialler with the number shown. */
public class TelClickListener implements View.OnClickListener {
    private final AboutActivity activity;

    public TelClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Keeps only digits and plus signs, so "+12 (34) 56-78" becomes "+12345678".
        String number = activity.tvTelNumber.getText().toString().replaceAll("[^0-9+]", "");
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }
}
