/*
 * Requests WAN link parameters for one object path from the current router device, and the reply
 * is delivered to a handler that the caller supplies.
 */
package lib.zte.router.business;

import android.os.Handler;

import com.peltelin.LogSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivityManger {

    /**
     * get Wan state
     *
     */
    public boolean getWanState(Handler handler, String path) {
        boolean b ;
        try {
            Map<String, List<String>> valueList = new HashMap<String, List<String>>();
            List<String> list = new ArrayList<String>();
            list.add("Upstream");
            list.add("Downstream");
            list.add("V4Status");
            list.add("UpRate");
            list.add("DownRate");
            list.add("Type");
            valueList.put(path, list);
            CPEDevice device = CPEManage.getInstance().getCurrentCPEDeivce();
            // Returns what callGetParmMethod reports; any exception, such as one from a null
            // current device, gives false.
            b = device.callGetParmMethod(valueList, handler, 3 , false , false);
        } catch (Exception e)
        {
            b = false;
            if(LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return b;
    }
}
