package unnamed;

import com.google.gson.reflect.TypeToken;
import com.welvitor.homecare.fragment.CameraList;

import java.util.List;

import lib.zte.homecare.entity.DevData.Camera.Camera;

/** The list type the old camera list parses list-camera's result into. */
public class CameraTypeToken extends TypeToken<List<Camera>> {
    public CameraTypeToken(CameraList fragment) {
    }
}
