package unnamed;

import android.content.Intent;
import android.view.View;

import com.welvitor.homecare.activity.AddProductActivity;
import com.welvitor.homecare.fragment.CameraList;
import com.welvitor.homecare.fragment.ZandraListFragment;

/**
 * A tap on an empty device list: the camera list ("no camera, please add") opens its add-camera
 * scan; the security-host list opens the add-device screen.
 */
public class EmptyViewClickListener implements View.OnClickListener {
    private final CameraList cameraList;
    private final ZandraListFragment zandraList;

    public EmptyViewClickListener(CameraList fragment) {
        this.cameraList = fragment;
        this.zandraList = null;
    }

    public EmptyViewClickListener(ZandraListFragment fragment) {
        this.cameraList = null;
        this.zandraList = fragment;
    }

    @Override
    public void onClick(View v) {
        if (cameraList != null) {
            cameraList.menu_add();
        } else {
            zandraList.startActivity(new Intent(zandraList.getActivity(), AddProductActivity.class));
        }
    }
}
