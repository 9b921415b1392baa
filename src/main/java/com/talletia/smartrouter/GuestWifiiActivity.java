/*
 * Shows and edits the router's guest Wi-Fi. On creation it asks the WLAN manager for guest SSID
 * info, and the listener posts the reply to GuestHandler, which fills the form and re-prepares the
 * menu. The toolbar shows Refresh until the data has loaded and Save after that. Save either turns
 * the guest SSID off on 2.4 GHz, and on 5 GHz when the router reported a 5 GHz guest SSID, or
 * checks the name, password and rate limits and sends the new settings. Callbacks reach the UI
 * only through handler messages, and the handler dismisses the waiting dialog shown for each
 * request.
 */
package com.talletia.smartrouter;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.dialog.JudgeBottomDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.EventReporter.RouterHomeEventReporter;

import lib.zte.router.business.CPEManage;
import lib.zte.router.business.CPEWLANManage;
import lib.zte.router.util.RouterToolStatus;
import lib.zte.router.util.ZException;
import lib.zte.router.util.ZNotify;
import lib.zte.router.util.ZUtil;

public class GuestWifiiActivity extends HomecareActivity {

    public Toolbar toolbar;
    public TextView titleText;
    public LinearLayout contentLayout;
    public ToggleButton guestSwitch;
    public ImageView seeButton;

    public EditText wifiNameEdit;
    public EditText wifiPwdEdit;
    public EditText upstreamLimitEdit;
    public EditText downstreamLimitEdit;

    public LinearLayout imageLayout;
    public LinearLayout totalLayout;
    public LinearLayout guestSettingLayout;
    public ImageView titleImage;

    public boolean passwordShown = true;
    /**
     * Set by the layout listener so that the scroll happens once each time the keyboard appears,
     * not on every layout pass.
     */
    public boolean keyboardVisible;
    /**
     * Set to true by the info listener when the router reports a 5 GHz guest SSID; it decides
     * whether turning the guest SSID off also sends a 5 GHz request.
     */
    public boolean has5GBand = false;

    /**
     * Created in initViews and handed to every listener, so each reply is handled by GuestHandler.
     */
    public Handler handler;
    /**
     * Created lazily by showDialog and reused; handleMessage dismisses it after each message it
     * handles.
     */
    public Dialog tipDialog;

    /**
     * Message codes: for SSID_INFO, obj is the RadioSSID to show; for ENABLE_RESULT and
     * SET_RESULT, obj holds the Boolean result and arg1 is 1 when the router asks for a reconnect,
     * else 0.
     */
    public final int MSG_SSID_INFO = 1;
    public final int MSG_ENABLE_RESULT = 2;
    public final int MSG_SET_RESULT = 3;
    public final int MSG_FAILED = 4;

    public CPEWLANManage wlanManage;
    /**
     * Becomes true only when fillForm has shown valid data; onPrepareOptionsMenu uses it to swap
     * Refresh for Save.
     */
    public Boolean infoLoaded = false;
    /**
     * Follows the last known state: the loaded value, false after a disable result or a failure,
     * true after a settings result.
     */
    public Boolean guestEnabled = false;
    /**
     * Blocks a second fetch or disable while one is outstanding; the handler clears it for every
     * known message code. saveSettings neither checks nor sets it.
     */
    public Boolean requestPending = false;

    public GuestWifiiActivity() {
        super(R.string.null_tilte, GuestWifiiActivity.class, 2);
    }

    // Scrolls the view so that focusView stays above the soft keyboard while it is shown.
    private void adjustScrollOnKeyboard(final View scrollView, final View focusView) {
        // Runs on every global layout pass. Keyboard height is the root height minus the visible
        // bottom: root 1920 and visible bottom 1200 give 720, above 300, so the keyboard counts as
        // shown. If focusView then ends at 1400, the view scrolls by 200.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                scrollView.getWindowVisibleDisplayFrame(visibleFrame);
                int rootViewHeight = scrollView.getRootView().getHeight();
                int visibleBottom = visibleFrame.bottom;
                int keyboardHeight = rootViewHeight - visibleBottom;
                if (keyboardHeight > 300) {
                    if (!keyboardVisible) {
                        keyboardVisible = true;
                        int[] focusPosition = new int[2];
                        focusView.getLocationInWindow(focusPosition);
                        int focusViewBottom = focusPosition[1] + focusView.getHeight();
                        int scrollAmount = focusViewBottom - visibleBottom;
                        if (scrollAmount > 0) {
                            scrollView.scrollTo(0, scrollAmount);
                        }
                    }
                } else {
                    // With no keyboard, the flag resets so the next appearance scrolls again, and
                    // the view returns to the top.
                    keyboardVisible = false;
                    scrollView.scrollTo(0, 0);
                }
            }
        });
    }

    private void updateContentVisibility(boolean isEnabled) {
        // When fillForm passes a state different from the current one, setChecked fires the change
        // listener, which re-enters here with the same value; setting an unchanged state fires
        // nothing, so this stops.
        guestSwitch.setChecked(isEnabled);
        if (guestSwitch.isChecked()) {
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the layout's space, so the page does not jump when the switch is
            // toggled.
            contentLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshGuestInfo() {
        if (wlanManage != null) {
            // The dialog is shown even while a request is pending; the reply to that earlier
            // request dismisses it.
            showDialog();
            if (!requestPending) {
                wlanManage.tryGetWLANInfo(new MyGetWLANInfoListener(handler));
                requestPending = true;
            }
        }
    }

    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        guestSwitch = (ToggleButton) findViewById(R.id.guestWifiSwitch);
        wifiNameEdit = (EditText) findViewById(R.id.wifiName);
        wifiPwdEdit = (EditText) findViewById(R.id.wifiPwd);
        upstreamLimitEdit = (EditText) findViewById(R.id.upstreamLimit);
        downstreamLimitEdit = (EditText) findViewById(R.id.downstreamLimit);
        imageLayout = (LinearLayout) findViewById(R.id.ly_imgage);
        titleImage = (ImageView) findViewById(R.id.imgage_title);
        totalLayout = (LinearLayout) findViewById(R.id.ly_total);
        guestSettingLayout = (LinearLayout) findViewById(R.id.ly_guest_setting);
        seeButton = (ImageView) findViewById(R.id.btn_see);

        // If this fails, wlanManage stays null: refresh does nothing, turning the guest SSID off
        // sends nothing, and saving validates but sends nothing.
        try {
            this.wlanManage = CPEBusinessAdapterAdapter.getWlanManage();
        } catch (Exception e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
        }
        // Toggling only changes what is visible; nothing reaches the router until Save.
        guestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateContentVisibility(isChecked);
            }
        });

        seeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // passwordShown true means the text is masked now, so this tap reveals it.
                // onResume masks the field again and resets the flag.
                if (passwordShown) {
                    seeButton.setImageResource(R.drawable.view_on);
                    wifiPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    seeButton.setImageResource(R.drawable.view_off);
                    wifiPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordShown = !passwordShown;
                // After the transformation method changes, the caret is moved to the end of the
                // text.
                wifiPwdEdit.postInvalidate();
                Editable editable = wifiPwdEdit.getText();
                if (editable != null) {
                    Selection.setSelection(editable, editable.length());
                }
            }
        });

        // Built before onCreate calls refreshGuestInfo, so the first listener gets a non-null
        // handler. The no-argument Handler binds to the creating thread's looper, here the UI
        // thread.
        handler = new GuestHandler();
    }

    public class GuestHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Messages that arrive after finish() are dropped, and the dialog is not dismissed
                // in that case.
                if (isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case MSG_SSID_INFO:
                        CPEWLANManage.RadioSSID ssident = (CPEWLANManage.RadioSSID) msg.obj;
                        fillForm(ssident);
                        requestPending = false;
                        // Makes the menu be prepared again, so Save shows once fillForm has set
                        // infoLoaded.
                        supportInvalidateOptionsMenu();
                        break;
                    case MSG_ENABLE_RESULT:
                        Boolean result = (Boolean) msg.obj;
                        showSetResultToast(result, msg.arg1);
                        guestEnabled = false;
                        requestPending = false;
                        break;
                    case MSG_SET_RESULT:
                        result = (Boolean) msg.obj;
                        showSetResultToast(result, msg.arg1);
                        guestEnabled = true;
                        requestPending = false;
                        break;
                    case MSG_FAILED:
                        requestPending = false;
                        guestEnabled = false;
                        showErrorDialog();
                        break;
                    default:
                        break;
                }
                // Runs after every case. Any exception here, such as a failed cast, is only
                // logged.
                tipDialog.dismiss();
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null SSID only shows an error notification, leaving the form and infoLoaded unchanged. An
     * exception partway through, for example a null name or rate, shows the same notification and
     * can leave the form partly filled.
     */
    private void fillForm(CPEWLANManage.RadioSSID ssident) {
        try {
            if (ssident != null) {
                guestSettingLayout.setVisibility(View.VISIBLE);
                updateContentVisibility(ssident.Enable);
                guestEnabled = ssident.Enable;
                wifiNameEdit.setText(ssident.Name);
                wifiNameEdit.setSelection(ssident.Name.length());
                wifiPwdEdit.setText(ssident.pd);
                upstreamLimitEdit.setText(ssident.MaxUpRate.toString());
                downstreamLimitEdit.setText(ssident.MaxDownRate.toString());
                infoLoaded = true;
            } else {
                ZNotify.Notify(this, getString(R.string.setwan_get_data_fault));
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
            ZNotify.Notify(this, getString(R.string.setwan_get_data_fault));
        }
    }

    private void showSetResultToast(Boolean success, int msgType) {
        // arg1 of 1 means the router asked for a reconnect, so that message replaces the plain
        // success one.
        if (success) {
            if (1 == msgType) {
                ZNotify.Notify(this, getString(R.string.guest_wifi_set_reconnect));
            } else {
                ZNotify.Notify(this, getString(R.string.guest_wifi_set_succ));
            }
        } else {
            ZNotify.Notify(this, getString(R.string.setwan_fault));
        }
    }

    /**
     * Validation errors arrive as ZException from varifyAll and reach onSaveClicked, which hands
     * them to dealZException. Enable is set to true because this path runs only while the switch
     * is on. Values are trimmed the same way the checks trim them.
     */
    private void saveSettings() throws ZException {
        if (varifyAll()) {
            CPEWLANManage.T_SSIDCfg ssidCfg = new CPEWLANManage.T_SSIDCfg();
            ssidCfg.Enable = true;
            ssidCfg.Name = wifiNameEdit.getText().toString().trim();
            ssidCfg.pd = wifiPwdEdit.getText().toString().trim();
            ssidCfg.Upstream = upstreamLimitEdit.getText().toString().trim();
            ssidCfg.Downstream = downstreamLimitEdit.getText().toString().trim();
            if (wlanManage != null) {
                wlanManage.trySetWLANGuestSSIDNamePassword(ssidCfg, ssidCfg, new MySetGuestSSIDListener(handler));
                showDialog();
            }
        }
    }

    /**
     * Used when turning the guest SSID off. With a 5 GHz band two of these are sent, so two result
     * messages arrive, each showing a notification and dismissing the dialog.
     */
    public class MySetGuestSSIDEnableListener implements CPEWLANManage.SetWLANSSIDListener {
        public Handler handler;
        public MySetGuestSSIDEnableListener(Handler h) {
            handler = h;
        }
        @Override
        public void onSetWLANSSID(Boolean result, boolean isNeedReconnect) {
            if (null != handler) {
                Message msg = handler.obtainMessage();
                msg.what=MSG_ENABLE_RESULT;
                msg.arg1=isNeedReconnect?1:0;
                msg.obj=result;
                handler.sendMessage(msg);
            }

        }
    }

    /**
     * Reports the outcome of saving the guest settings as MSG_SET_RESULT.
     */
    public class MySetGuestSSIDListener implements CPEWLANManage.SetWLANSSIDListener {
        public Handler handler;
        public MySetGuestSSIDListener(Handler h) {
            handler = h;
        }
        @Override
        public void onSetWLANSSID(Boolean result, boolean isNeedReconnect) {
            if (null != handler) {
                Message msg = handler.obtainMessage();
                msg.what=MSG_SET_RESULT;
                msg.arg1=isNeedReconnect?1:0;
                msg.obj=result;
                handler.sendMessage(msg);
            }

        }
    }

    private void onSaveClicked() {
        try {
            // An unchecked switch means the user wants the guest SSID off, so only the enable flag
            // is sent and the form fields are not checked.
            if (!guestSwitch.isChecked()) {
                if (wlanManage != null) {
                    showDialog();
                    if (!requestPending) {
                        wlanManage.trySetWLANGuestSSIDEnable(CPEWLANManage.FrequencyBands.FB2_4G, false, new MySetGuestSSIDEnableListener(handler));
                        if (has5GBand) {
                            wlanManage.trySetWLANGuestSSIDEnable(CPEWLANManage.FrequencyBands.FB5G, false, new MySetGuestSSIDEnableListener(handler));
                        }
                        requestPending = true;
                    }
                }
            } else {
                saveSettings();
            }
        } catch (ZException e) {
            dealZException(e);
            return;
        }
        try {
            // Reported once the save path finishes without a ZException, including when a pending
            // request stopped the disable call. A failure here is only logged.
            RouterHomeEventReporter.setEVENT_RHVisWiFi(CPEManage.getInstance().getCurrentCPEDeivce().getOid(), guestSwitch.isChecked());
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A status of SUPPORT becomes MSG_SSID_INFO and anything else MSG_FAILED. Both carry the 2.4
     * GHz guest SSID, so the form always shows 2.4 GHz data. has5GBand is only ever set to true
     * here, never back to false.
     */
    public class MyGetWLANInfoListener implements CPEWLANManage.GetWLANInfoListener {
        public Handler handler;

        public MyGetWLANInfoListener(Handler h) {
            handler = h;
        }

        @Override
        public void onGetWLANInfo(CPEWLANManage manage, int status) {
            Message msg = null;
            if (null != handler) {
                msg = handler.obtainMessage();
                if (status == RouterToolStatus.SUPPORT) {
                    msg.what = MSG_SSID_INFO;
                } else {
                    msg.what = MSG_FAILED;
                }
                msg.obj = manage.m_2GGuestSSID;
                if(null != manage.m_5GGuestSSID){
                    has5GBand = true;
                }
                handler.sendMessage(msg);
            }
        }
    }

    private void showErrorDialog() {
        JudgeBottomDialog.getErrorDlgInstance(this, null).show();
    }

    private void showDialog() {
        if (tipDialog == null) tipDialog = new TipDialog(this);
        tipDialog.show();
    }

    @Override
    public boolean isRouter() {
        return true;
    }

    /**
     * Accepts 0 to 100 inclusive. parseRate turns any non-number, such as "12a" or a value beyond
     * the int range, into -1, so those are rejected too.
     */
    private boolean isValidRate(Integer rate) {
        return rate >= 0 && rate <= 100;
    }

    private Integer parseRate(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Both fields are checked for emptiness before either range, so an empty downstream field is
     * reported before a bad upstream value. The offending field gets focus. " 50 " trims to 50 and
     * passes; "101" fails with the upstream length message.
     */
    private boolean checkRateLimits() throws ZException {
        String upLimitValue = upstreamLimitEdit.getText().toString().trim();
        String downLimitValue = downstreamLimitEdit.getText().toString().trim();
        if (upLimitValue.isEmpty()) {
            upstreamLimitEdit.requestFocus();
            throw new ZException(getResources().getString(R.string.guest_up_not_null));
        }
        if (downLimitValue.isEmpty()) {
            downstreamLimitEdit.requestFocus();
            throw new ZException(getResources().getString(R.string.guest_down_not_null));
        }
        if (!upLimitValue.isEmpty() && !isValidRate(parseRate(upLimitValue))) {
            upstreamLimitEdit.requestFocus();
            throw new ZException(getResources().getString(R.string.guest_up_length));
        }
        if (!downLimitValue.isEmpty() && !isValidRate(parseRate(downLimitValue))) {
            downstreamLimitEdit.requestFocus();
            throw new ZException(getResources().getString(R.string.guest_down_length));
        }
        return true;
    }

    /**
     * The trimmed name must be non-empty, and its length from ZUtil.getLengthStringToByte must be
     * 1 to 32.
     */
    private boolean checkWifiName() throws ZException {
        String wifiName = wifiNameEdit.getText().toString().trim();
        if (wifiName == null || wifiName.isEmpty()) {
            wifiNameEdit.requestFocus();
            throw new ZException(getResources().getString(R.string.guest_wifi_name_not_null));
        }
        Integer len = ZUtil.getLengthStringToByte(wifiName);
        if (len < 1 || len > 32) {
            wifiNameEdit.requestFocus();
            throw new ZException(getResources().getString(R.string.guest_wifi_name_length));
        }
        return true;
    }

    /**
     * Checks run in order: empty, then printable ASCII, then 8 to 63 characters after trimming.
     * "pass word" passes, since the inner space is code 32 and the length is 9.
     */
    private boolean checkWifiPassword() throws ZException {
        String wifiPassword = wifiPwdEdit.getText().toString().trim();
        int length = wifiPassword.length();
        if (wifiPassword.isEmpty()) {
            wifiPwdEdit.requestFocus();
            throw new ZException(getResources().getString(R.string.guest_wifi_ps_not_null));
        }
        if (!isASCII(wifiPassword)) {
            wifiPwdEdit.requestFocus();
            throw new ZException(getResources().getString(R.string.guest_wifi_ps_suport_asc));
        }
        if (length < 8 || length > 63) {
            wifiPwdEdit.requestFocus();
            throw new ZException(getResources().getString(R.string.guest_wifi_ps_length));
        }
        return true;
    }

    /**
     * Allows only codes 32 through 126, so a tab, a newline or a non-Latin letter fails. An empty
     * string returns true.
     */
    public boolean isASCII(String str) {
        for (int i = 0; i < str.length(); i++) {
            Character ch = str.charAt(i);
            if (ch < 32 || ch > 126) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window, which shows the Wi-Fi password, out of screenshots and
        // non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_guest_wifi);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleText = (TextView) findViewById(R.id.myTitle);
        titleText.setText(R.string.sudoku_visitor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        // Starts the fetch at once; the reply fills the form and switches the menu to Save.
        refreshGuestInfo();
        // Keeps the downstream limit field, the lowest input, above the keyboard by scrolling
        // imageLayout.
        adjustScrollOnKeyboard(imageLayout, downstreamLimitEdit);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.smart_router_menu, menu);
        // Starts with Refresh only; onPrepareOptionsMenu sets the final visibility from
        // infoLoaded.
        menu.findItem(R.id.smart_menu_save).setVisible(false);
        menu.findItem(R.id.smart_menu_refresh).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the page.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        switch (item.getItemId()) {
            case R.id.smart_menu_refresh:
                refreshGuestInfo();
                break;
            case R.id.smart_menu_save:
                onSaveClicked();
                break;
        }
        // Refresh and Save are handled above and then still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (infoLoaded) {
            menu.findItem(R.id.smart_menu_save).setVisible(true);
            menu.findItem(R.id.smart_menu_refresh).setVisible(false);
        } else {
            menu.findItem(R.id.smart_menu_save).setVisible(false);
            menu.findItem(R.id.smart_menu_refresh).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the page always masks the password again.
        passwordShown = true;
        seeButton.setImageResource(R.drawable.view_off);
        wifiPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public Integer transCn2En(String str) {
        Integer i = 0;
        for (int n = 0; n < str.length(); n++) {
            String temp = str.substring(n, n + 1);
            if (temp.matches("[\u0391-\uFFE5]"))
                i += 4;
            else
                i += 1;
        }
        return i;
    }

    /**
     * Runs the name, password and rate checks in that order. The first failing check throws a
     * ZException with its message, so the user sees one problem at a time.
     */
    public boolean varifyAll() throws ZException {
        if (!checkWifiName()) {
            return false;
        }
        if (!checkWifiPassword()) {
            return false;
        }
        if (!checkRateLimits()) {
            return false;
        }
        return true;
    }
}
