package unnamed;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.homecare.activity.CameraDiagnose;

import java.io.File;

/** The camera's diagnose log has downloaded: parse it (ini sections) and show it. */
public class DiagnoseDownloadCallback extends AjaxCallback<File> {
    public final CameraDiagnose diagnose;

    public DiagnoseDownloadCallback(CameraDiagnose diagnose) {
        this.diagnose = diagnose;
    }

    @Override
    public void callback(String url, File file, AjaxStatus status) {
        if (file != null) {
            CameraDiagnose.loadIni(file);
        }
        CameraDiagnose.postUpdateUi(diagnose);
    }
}
