package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import lib.zte.homecare.entity.SharedCamera;

/** Gson type of the public-camera list of the video square. */
public class SharedCameraListType extends TypeToken<List<SharedCamera>> {
    public SharedCameraListType(Object owner) {
    }
}
