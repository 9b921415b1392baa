/*
 * Shows a bottom-aligned dialog with two numeric wheels and reports the user's choice to
 * JavaScript as the "timePicker" device event. JS first calls init with an options map, which
 * builds or reuses the dialog and configures its buttons, title and wheel ranges. It then calls
 * show and hide to toggle the dialog. The dialog and both wheels are fields shared by these calls
 * and by sendEvent, so init must run before the others, and onHostDestroy clears the dialog when
 * the activity goes away.
 */
package react.bridge;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSApplicationCausedNativeException;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.widget.NumericWheelAdapter;
import com.welvitor.homecare.widget.WheelView;

public class RCTTimePickerViewModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    private static final String TAG = "TimePickerView";

    private static final String EVENT_NAME = "timePicker";
    private static final String EVENT_KEY_CONFIRM = "confirm";
    private static final String EVENT_KEY_CANCEL = "cancel";

    private static final String OPTIONS_CONFIRM_BTN_TEXT = "confirmBtnText";
    private static final String OPTIONS_CANCEL_BTN_TEXT = "cancelBtnText";
    private static final String OPTIONS_WHEEL_TITLE = "wheelTitle";
    private static final String OPTIONS_WHEEL_FIRST_MIN = "wheelFirstMin";
    private static final String OPTIONS_WHEEL_FIRST_MAX = "wheelFirstMax";
    private static final String OPTIONS_WHEEL_FIRST_LABEL = "wheelFirstLabel";
    private static final String OPTIONS_WHEEL_FIRST_SELECTED = "wheelFirstSelected";
    private static final String OPTIONS_WHEEL_SECOND_MIN = "wheelSecondMin";
    private static final String OPTIONS_WHEEL_SECOND_MAX = "wheelSecondMax";
    private static final String OPTIONS_WHEEL_SECOND_LABEL = "wheelSecondLabel";
    private static final String OPTIONS_WHEEL_SECOND_SELECTED = "wheelSecondSelected";
    private static final String OPTIONS_IS_LOOP = "isLoop";

    /**
     * Built by the first init and kept until the host activity is destroyed; null before that.
     */
    private AlignBottomDialog dialog;
    /**
     * Reassigned on each init from the dialog's content view, and read by sendEvent for the
     * current selections.
     */
    private WheelView mWheelFirst;
    private WheelView mWheelSecond;

    public RCTTimePickerViewModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering here makes onHostDestroy run when the activity is destroyed, which is what
        // drops the dialog bound to it.
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        return "TimePickerView";
    }

    @Override
    public void onHostResume() {
        // Activity `onResume`
    }

    @Override
    public void onHostPause() {
        // Activity `onPause`
    }

    /**
     * The dialog is dropped when its activity is destroyed so the next init builds it on the
     * activity current at that time. After that, init must run again before show or hide.
     */
    @Override
    public void onHostDestroy() {
        // Activity `onDestroy`
        if (dialog != null) {
            // Dismissing before dropping the reference keeps a still-visible dialog from outliving
            // its activity's window.
            hide();
            dialog = null;
        }
    }

    @ReactMethod
    public void init(ReadableMap options) {
        Activity activity = getCurrentActivity();
        try {
            // Without a current activity there is no window to attach the dialog to, so init fails
            // at once.
            if (activity == null)
                throw new JSApplicationCausedNativeException("getCurrentActivity() failed!");

            if (dialog == null)
                dialog = new AlignBottomDialog(activity, R.layout.timewheel_alertdialog);
            else
                dialog.dismiss();

            View contentView = dialog.getContentView();
            if (contentView == null)
                throw new JSApplicationCausedNativeException("dialog.getContentView() failed!");

            TextView confirmBtn = contentView.findViewById(R.id.ok);
            confirmBtn.setText(options.getString(OPTIONS_CONFIRM_BTN_TEXT));
            // The buttons only emit events and do not close the dialog, so closing is left to
            // hide.
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEvent(EVENT_KEY_CONFIRM);
                }
            });
            TextView cancelBtn = contentView.findViewById(R.id.cancel);
            cancelBtn.setText(options.getString(OPTIONS_CANCEL_BTN_TEXT));
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEvent(EVENT_KEY_CANCEL);
                }
            });

            TextView wheelTitle = contentView.findViewById(R.id.wheelTitle);
            String title = options.getString(OPTIONS_WHEEL_TITLE);
            // A null or empty title hides the view with GONE so it takes no space.
            if (title == null || title.isEmpty())
                wheelTitle.setVisibility(View.GONE);
            else {
                wheelTitle.setVisibility(View.VISIBLE);
                wheelTitle.setText(title);
            }

            mWheelFirst = contentView.findViewById(R.id.hours);
            // Each wheel spans the min to max given in the options; the "%02d" pattern pads to two
            // digits, so 7 formats as 07.
            mWheelFirst.setAdapter(new NumericWheelAdapter(
                    options.getInt(OPTIONS_WHEEL_FIRST_MIN), options.getInt(OPTIONS_WHEEL_FIRST_MAX), "%02d"));
            mWheelFirst.setLabel(options.getString(OPTIONS_WHEEL_FIRST_LABEL));
            // The single isLoop option applies to both wheels alike.
            mWheelFirst.setCyclic(options.getBoolean(OPTIONS_IS_LOOP));
            // The selected option goes to setCurrentItem, the same scale that sendEvent reads back
            // with getCurrentItem.
            mWheelFirst.setCurrentItem(options.getInt(OPTIONS_WHEEL_FIRST_SELECTED));

            mWheelSecond = contentView.findViewById(R.id.mins);
            mWheelSecond.setAdapter(new NumericWheelAdapter(
                    options.getInt(OPTIONS_WHEEL_SECOND_MIN), options.getInt(OPTIONS_WHEEL_SECOND_MAX), "%02d"));
            mWheelSecond.setLabel(options.getString(OPTIONS_WHEEL_SECOND_LABEL));
            mWheelSecond.setCyclic(options.getBoolean(OPTIONS_IS_LOOP));
            mWheelSecond.setCurrentItem(options.getInt(OPTIONS_WHEEL_SECOND_SELECTED));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during setup, for example an option of the wrong type, is printed and
            // rethrown with a generic message, so the cause appears only in the log.
            throw new JSApplicationCausedNativeException(":( we got some errors...");
        }
    }

    @ReactMethod
    public void show() {
        dialog.show();
    }

    @ReactMethod
    public void hide() {
        dialog.dismiss();
    }

    private void sendEvent(String key) {
        WritableMap params = Arguments.createMap();
        params.putString("key", key);
        // Both wheel positions are sent with every event, for confirm and cancel alike, e.g. key
        // "cancel" with firstValue 8 and secondValue 30.
        params.putInt("firstValue", mWheelFirst.getCurrentItem());
        params.putInt("secondValue", mWheelSecond.getCurrentItem());
        ReactContext rc;
        // The event goes through the application's React context; when that context is null, the
        // event is dropped without notice.
        if ((rc = AppApplication.getInstance().getReactContext()) != null) {
            rc.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(EVENT_NAME, params);
        }
    }
}
