package unnamed;

import com.google.gson.reflect.TypeToken;
import com.welvitor.homecare.fragment.CameraList;

import java.util.List;

import lib.zte.homecare.entity.DevData.Camera.CameraState;

/** The list type the old camera list parses list-camera-state's result into. */
public class CameraStateTypeToken extends TypeToken<List<CameraState>> {
    public CameraStateTypeToken(CameraList fragment) {
    }
}
