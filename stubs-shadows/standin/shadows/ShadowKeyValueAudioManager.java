/*
 * Shadow of android.media.AudioManager whose setParameters takes "key=value" pairs with or without
 * the closing ';', as the framework does (the VLC players send "bgm_state=true"). Robolectric's own
 * shadow rejects a list without the ';'; the pairs are stored by that shadow all the same.
 */
package standin.shadows;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@Implements(AudioManager.class)
public class ShadowKeyValueAudioManager extends ShadowAudioManager {
    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
