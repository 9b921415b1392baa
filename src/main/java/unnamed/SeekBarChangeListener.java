/*
 * Ignores dragging and sends one request when the finger lifts: the slider's final progress goes
 * to HomecareRequest.setMedia as the camera's first media value, and the fragment itself handles
 * the reply.
 */
package unnamed;

import android.widget.SeekBar;

import com.welvitor.homecare.fragment.VideoParamsSetting;
import com.welvitor.homecare.utils.volley.HomecareRequest;
import com.welvitor.homecare.utils.volley.ResponseHandler;

/** The video page's property slider: where the user leaves it becomes the camera's brightness (sent to the cloud). */
public class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    private final VideoParamsSetting fragment;

    public SeekBarChangeListener(VideoParamsSetting fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the first media argument carries a value, the other four are null; a bar left at 60
        // sends 60 unchanged.
        HomecareRequest.setMedia(fragment.camera.getCid(), seekBar.getProgress(), null, null, null, null,
                new ResponseHandler("/api/set-media-setting", fragment.getActivity(), fragment));
    }
}
