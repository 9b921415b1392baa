/*
 * Answers WAN rate queries with a fixed JSON-RPC response whose UpRate and DownRate values are
 * replaced by random figures on each call. The response is wrapped in a ZNetResult marked as a
 * successful TCP result and posted to the caller's Handler as a Message.
 */
package lib.zte.router.virtualBusiness;

import android.os.Handler;
import android.os.Message;

import com.peltelin.LogSwitch;

import java.util.Random;

import lib.zte.router.business.MainActivityManger;
import lib.zte.router.logic.SmartAPI;
import lib.zte.router.util.ZNetResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualMainManger extends MainActivityManger {
    public static VirtualMainManger instance;

    public static void clear(){
        instance = null;
    }


    public static VirtualMainManger getInstance(){
        if(instance==null){
            instance = new VirtualMainManger();
        }
        return instance;
    }

    @Override
    public boolean getWanState(Handler handler, String uniSessionId) {
        // A new Random on each call, so each poll gets new rates.
        Random random = new Random();
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject("{\"result\": [{\"ParamList\": [{\"Name\": \"Upstream\", \"Value\": \"616137\"}, {\"Name\": \"Downstream\", \"Value\": \"11919500\"}, {\"Name\": \"V4Status\", \"Value\": \"1\"}, {\"Name\": \"UpRate\", \"Value\": \"KB/s\"}, {\"Name\": \"DownRate\", \"Value\": \"KB/s\"}], \"InstName\": \"Device.Connect.1\"}], \"jsonrpc\": \"2.0\", \"id\": \"17\"}");
            JSONArray resultJSONArray = jsonObj.getJSONArray("result");
            JSONArray tempParamList = ((JSONObject)resultJSONArray.get(0)).getJSONArray("ParamList");
            for (int idx = 0; idx < tempParamList.length(); ++idx) {
                JSONObject tempJSONObj = (JSONObject) tempParamList.get(idx);
                if (tempJSONObj.getString("Name").equalsIgnoreCase("UpRate") || tempJSONObj.getString("Name").equalsIgnoreCase("DownRate")) {
                    // nextInt(1023) yields 0 to 1022, so a draw of 517 turns the unit-only value
                    // "KB/s" into "517KB/s". Upstream and Downstream keep their fixed numbers.
                    tempJSONObj.put("Value", random.nextInt(1023) + "KB/s");
                }
            }
        }catch(JSONException e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
        if(handler!=null){
            Message msg = new Message();
            ZNetResult result = new ZNetResult(SmartAPI.SEND_TYPE.SEND_TCP);
            result.resultTpe = ZNetResult.RESULT_TYPE.RESULT_OK;
            result.response = jsonObj;
            msg.obj = result;
            handler.sendMessage(msg);
        }
        // Returns true whether or not a handler was given.
        return true;
    }
}
