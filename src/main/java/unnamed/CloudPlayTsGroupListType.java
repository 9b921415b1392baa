package unnamed;

import com.google.gson.reflect.TypeToken;
import com.welvitor.homecare.activity.CloudPlay;
import com.welvitor.homecare.entity.TsGroup;

import java.util.List;

/** The list type of the day's recording groups (get-camera-tsgroups). */
public class CloudPlayTsGroupListType extends TypeToken<List<TsGroup>> {
    public CloudPlayTsGroupListType(CloudPlay target) {
    }
}
