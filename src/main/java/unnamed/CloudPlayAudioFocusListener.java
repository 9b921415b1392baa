/*
 * Reacts to audio focus changes by calling CloudPlay's play toggle. pausedByLoss remembers that a
 * pause came from focus loss rather than from the user.
 */
package unnamed;

import android.media.AudioManager;

import com.welvitor.homecare.activity.CloudPlay;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.LibVlcUtil;

/** Another app took the sound: the cloud video pauses; when the sound comes back a video this paused plays on. */
public class CloudPlayAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    private final CloudPlay target;
    /**
     * This flag is set only when a focus loss paused a playing video, and a later gain resumes
     * only in that case. A video that was already paused stays paused.
     */
    private boolean pausedByLoss;

    public CloudPlayAudioFocusListener(CloudPlay target) {
        this.target = target;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        LibVLC vlc;
        try {
            vlc = LibVlcUtil.getLibVlcInstance();
        } catch (LibVlcException e) {
            // Without a LibVLC instance there is nothing to pause or resume, so the change is
            // ignored.
            return;
        }
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (vlc.isPlaying()) {
                pausedByLoss = true;
                target.playControl();   // playing: pauses
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && pausedByLoss) {
            // The flag is cleared before the state check, so one gain consumes it even when the
            // player is no longer paused.
            pausedByLoss = false;
            if (vlc.getPlayerState() == LibVLC.STATE_PAUSED) {
                target.playControl();   // paused: resumes
            }
        }
    }
}
