/*
 * Runs the "SensorMainApp" React Native component for one device and passes only the "di" intent
 * extra as a launch option. onMyCreate reads a color string and a light flag from the same intent
 * and uses them to recolor the status bar when a color is given.
 */
package react.ui.sensor;

import android.graphics.Color;
import android.os.Bundle;

import com.peltelin.LogSwitch;
import com.githang.statusbar.StatusBarCompat;

import react.common.base.RCTAbstractActivity;

public class RCTSensorActivity extends RCTAbstractActivity {

    public static final String INPUT_DI="di";
    public static final String INPUT_DEVTYPE="devtype";
    public static final String INPUT_VENDOR="vendor";
    public static final String INPUT_MODEL="productmodel";
    public static final String INPUT_STATUS_BAR_LIGHT = "light";
    public static final String INPUT_STATUS_BAR_COLOR = "color";


    @Override
    public String getMainComponentName() {
        return "SensorMainApp";
    }

    @Override
    public Bundle getLaunchOptions() {
        /**
         * 获得从外部Activity传入的参数，以Bundle的形式返回
         */
        String di = getIntent().getStringExtra(INPUT_DI);
        Bundle b = new Bundle();
        b.putString("di", di);

        return b;
    }

    @Override
    public void onMyCreate(Bundle savedInstanceState) {
        //修改statusbar背景颜色和状态
        String color = getIntent().getStringExtra(INPUT_STATUS_BAR_COLOR);
        boolean isLight = getIntent().getBooleanExtra(INPUT_STATUS_BAR_LIGHT,false);
        // A null or empty color leaves the status bar unchanged. A string that Color.parseColor
        // rejects is caught, and its stack trace is printed only when logging is on, so a bad
        // extra does not abort onMyCreate.
        if(color!=null&&!color.isEmpty()){
            try{
                StatusBarCompat.setStatusBarColor(this, Color.parseColor(color),isLight);
            }catch(IllegalArgumentException ex){
                if (LogSwitch.isLogOn) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
