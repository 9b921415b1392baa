/*
 * Rebuilds the diagnose screen's result list from the activity's static cache each time it runs.
 * It stops early if the screen is closing. Otherwise it hides the spinner and clears the content
 * layout. For each section it then adds a title view, followed by one row per item, with a status
 * drawable shown on the right of each row.
 */
package unnamed;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CameraDiagnose;

import java.util.Map;

/**
 * Shows the parsed diagnose log: one row per item under its section, marked abnormal when the
 * camera reports 0/false/fail for it, else right. Hides the spinner.
 */
public class DiagnoseUiUpdater implements Runnable {
    public final CameraDiagnose diagnose;

    public DiagnoseUiUpdater(CameraDiagnose diagnose) {
        this.diagnose = diagnose;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // A closing screen gets no new views, so a late run after the user leaves does nothing.
        if (diagnose.isFinishing()) {
            return;
        }
        diagnose.findViewById(R.id.progress).setVisibility(android.view.View.GONE);
        LinearLayout content = (LinearLayout) diagnose.findViewById(R.id.diagnose_content);
        // Clearing first keeps a repeated run from stacking a second copy of every row.
        content.removeAllViews();
        // The unchecked cast expects section name to (item name to value) maps; any other shape
        // fails here with a ClassCastException. Sections appear in the map's iteration order.
        for (Map.Entry<String, Map<String, String>> section : ((Map<String, Map<String, String>>) CameraDiagnose.getCaches1()).entrySet()) {
            TextView title = new TextView(diagnose);
            title.setText(section.getKey());
            content.addView(title);
            for (Map.Entry<String, String> item : section.getValue().entrySet()) {
                String v = item.getValue();
                // The match is case-insensitive except for "0": "FAIL" and "False" are abnormal,
                // while "00" and a null value get the right mark (the row then reads "key: null").
                boolean abnormal = "0".equals(v) || "false".equalsIgnoreCase(v) || "fail".equalsIgnoreCase(v);
                TextView row = new TextView(diagnose);
                row.setText(item.getKey() + ": " + v);
                row.setCompoundDrawables(null, null, abnormal ? diagnose.abnormalDrawable : diagnose.rightDrawable, null);
                content.addView(row);
            }
        }
    }
}
