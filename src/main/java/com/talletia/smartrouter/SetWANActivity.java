/*
 * Lets the user view and change the router's WAN connection type: PPPoE with user name and
 * password, DHCP, or a static IPv4 address with mask, gateway and DNS. On creation it shows a tip
 * dialog and asks CPEWANManage for the current configuration, and the reply comes back as a
 * message with arg1 1 that fills the fields and selects a type. The save menu item validates the
 * fields for the selected type, builds a CPEWAN and sends it when the device is in the LAN, and
 * the result arrives as arg1 2. After a reported success it polls the WAN status through
 * checkWanStatusTask, and the replies arrive as arg1 3 until the connection settles or the retries
 * run out. The wanType field holds the current selection and is shared by switchWanType, varifyAll
 * and saveWanConfig.
 */
package com.talletia.smartrouter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.spinner.widget.CustomCheckableLinearLayout;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.EventReporter.RouterSetEventReporter;

import java.util.regex.Pattern;

import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.business.CPEWANManage;
import lib.zte.router.business.CPEWANManage.CPEWAN;
import lib.zte.router.business.CPEWANManage.GetWANConfigListener;
import lib.zte.router.business.CPEWANManage.SetWANConfigListener;
import lib.zte.router.business.CPEWANManage.WANErrorDesc;
import lib.zte.router.business.CPEWANManage.WANStatus;
import lib.zte.router.business.CPEWANManage.WANType;
import lib.zte.router.business.CPEWANManage.WANV4Status;
import lib.zte.router.util.ZException;
import lib.zte.router.util.ZNotify;

/**
 * Screen for editing the router's WAN settings, built on HomecareActivity; isRouter reports it as
 * a router page.
 */
public class SetWANActivity extends HomecareActivity{

    private Toolbar toolbar;
    
    private                  CPEWANManage           wanManage;
    /**
     * Local integer codes for the selected type, kept apart from the library's WANType enum;
     * showWanBlocks maps the enum onto these codes.
     */
    private static final int PPPoE = 0x00;
    private static final int DHCP = 0x1;
    private static final int StaticIP = 0X2;
    /**
     * Written only by switchWanType; its default 0 equals PPPoE, so before any selection varifyAll
     * and saveWanConfig treat the page as PPPoE.
     */
    private int wanType;
    
    //PPOE
    private LinearLayout pppoeBlock;
    private RelativeLayout pppoePasswordLayout;
    private EditText pppNameEdit,passwordEdit;
    //StaticIp
    private LinearLayout staticBlock;
    private EditText ipEdit,maskEdit,gatewayEdit,dns1Edit,dns2Edit;

	private CustomCheckableLinearLayout dhcpRadio , pppoeRadio , staticRadio;
    private LinearLayout dhcpContainer , pppoeContainer , staticContainer;
    private ProgressDialog progressDialog;
    private ImageView eyeIcon;
    
    private TipDialog tipDialog;
    
    private CPEDevice cpeDevice;
    
    /**
     * Starts true; while true, the next tap on the eye icon shows the password as plain text and
     * sets the flag to false, and the following tap masks it again.
     */
    private boolean passwordVisible = true;
    
    /**
     * Created in onCreate on the main thread, so every listener callback is handed to the UI
     * thread through it before views are touched.
     */
    private Handler messageHandler;
    
    /**
     * Number of extra status polls made during one post-save check; onWANStatusQuery stops polling
     * at 3 and resets it to 0 when the check ends.
     */
    private int retryCount;
    
    /**
     * Schedules the delayed status polls; onDestroy removes any poll still pending.
     */
    private final Handler uiHandler = new Handler();
    
    /**
     * Re-queries the WAN status; the reply is tagged arg1 3 by GetWanResultConfigListener. Any
     * exception thrown by the query is printed only when LogSwitch.isLogOn is set.
     */
    private final Runnable checkWanStatusTask = new Runnable() {

        @Override
        public void run() {
            try {
                wanManage.tryGetWANConfigStatus(new GetWanResultConfigListener(messageHandler));
            } catch (Exception e) {
                if(LogSwitch.isLogOn)
                    e.printStackTrace();
            }
        }
    };
    
    /**
     * Passes the title string resource, this class and the value 2 to HomecareActivity.
     */
    public SetWANActivity() {
        super(R.string.null_tilte, SetWANActivity.class, 2);
    }
    
    /**
     * Dispatches on msg.arg1: 1 is the initial configuration, 2 is the result of a set request, 3
     * is a status poll reply; other codes are ignored.
     */
    private class WanMessageHandler extends Handler{
        public WanMessageHandler(){
        }
        
        @Override
        public void handleMessage(Message msg){

            Boolean isSucc;
            
            switch(msg.arg1){
            case 1:
                // For case 1 the configuration is applied and then the loading dialog opened in
                // onCreate is closed.
                CPEWAN wan = (CPEWAN) msg.obj;
                fillWanConfig(wan);
                tipDialog.dismiss();
                break;
                
            case 2:
                // arg2 is 1 when the library callback's boolean argument was true, and that value
                // is passed on as success.
                isSucc = (msg.arg2 == 1 ? true : false);
                // obj may be null when the callback supplied no text, so both paths reach
                // handleTryConnect.
                if(msg.obj != null){
                    String error = (String)msg.obj;
                    handleTryConnect(isSucc,error);
                } else
                    handleTryConnect(isSucc,null);
                break;
                
            case 3:
                final CPEWAN wanInfo = (CPEWAN) msg.obj;
                onWANStatusQuery(wanInfo);
                break;
            }
        }
    }

    /**
     * Turns the set-configuration callback into an arg1 2 message so it is handled on the
     * handler's thread.
     */
    private class SetWanConfigListener implements SetWANConfigListener{
        private Handler resultHandler;
        public SetWanConfigListener(Handler handler){
            this.resultHandler = handler;
        }
        
        @Override
        public void onSetWANConfigResult(boolean err, String msg) {

            Message message = resultHandler.obtainMessage();     
            message.arg1 = 2;
            // Message carries only ints and an object, so the boolean travels in arg2 as 1 or 0.
            message.arg2 = (err == true ? 1 : 0);
            message.obj = msg;
            resultHandler.sendMessage(message);
        }
    }
    
    /**
     * Used once, for the configuration read in onCreate; its replies are tagged arg1 1.
     */
    private class GetWanConfigListener implements GetWANConfigListener{
        private Handler resultHandler;
        public GetWanConfigListener(Handler handler){
            this.resultHandler = handler;
        }
        
        @Override
        public void onGetWANConfig(CPEWAN info) {
            Message message = resultHandler.obtainMessage();
            message.obj = info;
            message.arg1 = 1;
            resultHandler.sendMessage(message);
        }
    }

    /**
     * Same callback type as GetWanConfigListener but tagged arg1 3, which lets the handler tell a
     * status poll from the initial load.
     */
    private class GetWanResultConfigListener implements GetWANConfigListener{
        private Handler resultHandler;
        public GetWanResultConfigListener(Handler handler){
            this.resultHandler = handler;
        }
        
        @Override
        public void onGetWANConfig(CPEWAN info) {
            Message message = resultHandler.obtainMessage();
            message.obj = info;
            message.arg1 = 3;
            resultHandler.sendMessage(message);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wan);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // An empty tip leaves the dialog's text unchanged; the dialog stays up until the initial
        // configuration arrives.
        showTip("");
        
        // Views must be bound before the request below, because its reply fills these fields.
        initViews();
        
        // The handler has to exist before the request, since the listener posts its reply to it.
        messageHandler = new WanMessageHandler();
        wanManage = CPEBusinessAdapterAdapter.getRouterWanManage();
        wanManage.tryGetWANConfigStatus(new GetWanConfigListener(messageHandler));

        // saveWanConfig sends a new configuration only when this device is non-null and reports
        // being in the LAN.
        cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
    }
    
    /**
     * Binds all views and wires the type selectors and the password eye toggle.
     */
    private void initViews(){
        pppoeBlock = (LinearLayout) findViewById(R.id.PPPoEBlock);
        pppoePasswordLayout = (RelativeLayout) findViewById(R.id.layout_PPPoEPassword);
        staticBlock = (LinearLayout) findViewById(R.id.staticBlock);
        pppNameEdit = (EditText) findViewById(R.id.pppName);
        passwordEdit = (EditText) findViewById(R.id.edit_Password);
        ipEdit = (EditText) findViewById(R.id.ip);
        maskEdit = (EditText) findViewById(R.id.mask);
        gatewayEdit = (EditText) findViewById(R.id.gateway);
        dns1Edit = (EditText) findViewById(R.id.dns1);
        dns2Edit = (EditText) findViewById(R.id.dns2);
        dhcpRadio = (CustomCheckableLinearLayout) findViewById(R.id.wan_set_dhcp_layout);
        pppoeRadio = (CustomCheckableLinearLayout) findViewById(R.id.wan_set_pppoe_layout);
        staticRadio = (CustomCheckableLinearLayout) findViewById(R.id.wan_set_static_ip_layout);
        dhcpContainer = (LinearLayout) findViewById(R.id.ly_dhcp);
        pppoeContainer = (LinearLayout) findViewById(R.id.ly_pppoe);
        staticContainer = (LinearLayout) findViewById(R.id.ly_static);
        eyeIcon =(ImageView)findViewById(R.id.iv_eye);

        // The three option containers stay INVISIBLE, keeping their space, until showWanBlocks
        // reveals them after the configuration loads.
        dhcpContainer.setVisibility(View.INVISIBLE);
        pppoeContainer.setVisibility(View.INVISIBLE);
        staticContainer.setVisibility(View.INVISIBLE);
        
        dhcpRadio.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                switchWanType(DHCP);
            }
        });
        
        pppoeRadio.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                switchWanType(PPPoE);
            }
        });
        
        staticRadio.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                switchWanType(StaticIP);
            }
        });
        
        eyeIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(passwordVisible){
                    eyeIcon.setImageResource(R.drawable.view_on);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                }
                else{
                    eyeIcon.setImageResource(R.drawable.view_off);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                passwordVisible = !passwordVisible;
                // After the transformation changes, the field is redrawn and the cursor is placed
                // at the end of the text.
                passwordEdit.postInvalidate();
                Editable etable = passwordEdit.getText();
                if(etable != null)
                    Selection.setSelection(etable, etable.length());
            }
        });
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the save item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_name_modify, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    		// Deal with item action of actionBar here
        if(item.getItemId() == android.R.id.home){
		        finish();
	            return true;
        }
        
        // A validation failure in saveWanConfig arrives as ZException and is passed to
        // dealZException; in both cases the call then falls through to the superclass.
        if(item.getItemId() == R.id.name_menu_save){

            try {
                saveWanConfig();
            } catch (ZException e) {
                dealZException(e);
            }
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Creates the single TipDialog lazily; the load, save and polling steps all share it.
     */
    private TipDialog getTipDialog(){
        if(tipDialog == null)
            tipDialog = new TipDialog(this);

        return tipDialog;
    }
    
    /**
     * A null or empty tip keeps the text the dialog already has.
     */
    private void showTip(String tip){
        
        TipDialog dialog = getTipDialog();
        if(tip != null && tip.isEmpty()==false)
            dialog.changeTipWhenShowing(tip);  
        dialog.show();
    }

    /**
     * Reveals all three option containers and selects the matching type; null or any other type,
     * as after a failed load, selects DHCP.
     */
    private void showWanBlocks(WANType type){

        dhcpContainer.setVisibility(View.VISIBLE);
        pppoeContainer.setVisibility(View.VISIBLE);
        staticContainer.setVisibility(View.VISIBLE);
        if(type == WANType.PPPoE){
            switchWanType(PPPoE);
        }else if(type == WANType.Static){
            switchWanType(StaticIP);
        }else{
            switchWanType(DHCP);
        }
     
    }
    
    /**
     * Copies the fields of the reported type into the edits, skipping any getter that returns null
     * so those edits keep their current text. A DHCP configuration fills nothing, and a null info
     * shows a notice and leaves type null, so DHCP is selected.
     */
    private void fillWanConfig(CPEWAN info) {
        WANType type = null;
        
        if(info != null){
            type = info.getWANType();
            
            if(type == WANType.PPPoE){

                String pppName = info.getUserName();
                if(pppName != null)
                    pppNameEdit.setText(pppName);

                if(info.getPassword() != null)
                    passwordEdit.setText(info.getPassword());
            }else if(type == WANType.DHCP){
            }else if(type == WANType.Static){
                
                String setIP = info.getIPAddress();
                if(setIP != null)
                    ipEdit.setText(setIP);
                
                String mask = info.getSubnetMask();
                if(mask != null)
                    maskEdit.setText(mask);

                String getway = info.getGateway();
                if(getway != null)
                    gatewayEdit.setText(getway);

                String dns1 = info.getDns1();
                if(dns1 != null)
                    dns1Edit.setText(dns1);
                
                String dns2 = info.getDns2();
                if(dns2 != null)
                    dns2Edit.setText(dns2);
            }
        }else{
            ZNotify.Notify(this,getString(R.string.setwan_get_data_fault));
        }
        
        showWanBlocks(type);
    }
    
    /**
     * On success the first status poll runs 3000 ms later and the dialog text changes to the
     * connecting tip; the dialog then stays up until onWANStatusQuery closes it. On failure the
     * dialog closes and a failure notice is shown.
     */
    private void handleTryConnect(Boolean isSucc,String msg){

        if(isSucc == true){

            uiHandler.postDelayed(checkWanStatusTask, 3000);
            
            showTip(getString(R.string.setwan_try_connect_internet));
        }else{
            TipDialog dialog = getTipDialog();
            dialog.dismiss();
            
            ZNotify.Notify(this,getString(R.string.setwan_fault));
        }
    }
    
    /**
     * Maps error values 0 to 5 to their own messages; any other value, such as the -1 passed when
     * connected, falls to the default and shows the success text.
     */
    private void showWanError(int errValue){
        
        String errTips = null;
        switch(errValue){
            case 0://Connect failure (in trying way)
                errTips = getResources().getString(R.string.setwan_connecting);
                break;
            case 1://Connect failure (ISP timeout)
                errTips = getResources().getString(R.string.setwan_isp_timeout);
                break;
            case 2://Disconnect (by user)
                errTips = getResources().getString(R.string.setwan_user_disconnect);
                break;
            case 3://Connect failure (driver error)
                errTips = getResources().getString(R.string.setwan_driver_error);
                break;
            case 4://Connect failure (User or Pass is wrong)
                errTips = getResources().getString(R.string.setwan_us_ps_error);
                break;
            case 5:
                errTips = getResources().getString(R.string.setwan_undefined);
                break;
            default://Connected
                errTips = getResources().getString(R.string.setwan_ok);
                break;
        }
        
        ZNotify.Notify(this,errTips,0);
    }
    
    /**
     * Validates first; varifyAll throws on the first bad field and returns false only for an
     * unknown wanType, and in that case nothing is sent or reported.
     */
    private void saveWanConfig() throws ZException{

        // Records the chosen WANType as the stage name for the event report.
        Enum errStage = null;
        
        if(!varifyAll())
            return;

        CPEWAN info = null;
        if(wanType == PPPoE){
            WANType pppoe = WANType.PPPoE;
            errStage = pppoe;
            info = new CPEWAN(pppoe);
            info.setUserName(pppNameEdit.getText().toString().trim());
            // The trimmed values are sent, matching what the validators checked.
            info.setPasswrod(passwordEdit.getText().toString().trim());
        }else if(wanType == DHCP){
            errStage = WANType.DHCP;
            info = new CPEWAN(WANType.DHCP);
        }else if(wanType == StaticIP){
            WANType sstatic = WANType.Static;
            errStage = sstatic;
            info = new CPEWAN(sstatic);
            info.setIPAddress(ipEdit.getText().toString().trim());
            info.setGateway(gatewayEdit.getText().toString().trim());
            info.setSubnetMask(maskEdit.getText().toString().trim());
            info.setDns1(dns1Edit.getText().toString().trim());
            info.setDns2(dns2Edit.getText().toString().trim());
        }

        // With a null device nothing is sent and no notice appears; out of the LAN only a notice
        // is shown. The event below is reported in every case that passed validation.
        if(null != cpeDevice){
            if (cpeDevice.IsInLAN() && null != info){
                showTip(getString(R.string.dialog_tip));
                wanManage.trySetWANConfig(info, new SetWanConfigListener(messageHandler));
            } else {
                ZNotify.Notify(this,getString(R.string.option_notify));
            }
        }
        
        String stage;
        if(errStage != null)
            stage = errStage.toString();
        else
            stage = "";
        
        try {            
            // The device is fetched again here, and any exception from the report is printed only
            // when logging is on.
            RouterSetEventReporter.setEVENT_RSInterSet(CPEManage.getInstance().getCurrentCPEDeivce().getOid(),stage);
        } catch (Exception e) {
            if(LogSwitch.isLogOn)
                e.printStackTrace();
        }
    }
    
    /**
     * switch to different wan type radio button
     * @param type
     */
    private void switchWanType(int type) {
        // Checks exactly one radio and shows the PPPoE block with its password row, the static
        // block, or neither for DHCP. An unknown code hides both blocks but leaves the radios as
        // they are.
        switch (type) {
        case PPPoE:
        	pppoeRadio.setChecked(true);
        	staticRadio.setChecked(false);
        	dhcpRadio.setChecked(false);
        	pppoeBlock.setVisibility(View.VISIBLE);
            pppoePasswordLayout.setVisibility(View.VISIBLE);
        	staticBlock.setVisibility(View.GONE);
        	break;
        case DHCP:
        	dhcpRadio.setChecked(true);
        	pppoeRadio.setChecked(false);
        	staticRadio.setChecked(false);
        	pppoeBlock.setVisibility(View.GONE);
            pppoePasswordLayout.setVisibility(View.GONE);
        	staticBlock.setVisibility(View.GONE);
        	break;
        case StaticIP:
        	staticRadio.setChecked(true);
        	pppoeRadio.setChecked(false);
        	dhcpRadio.setChecked(false);
        	pppoeBlock.setVisibility(View.GONE);
            pppoePasswordLayout.setVisibility(View.GONE);
        	staticBlock.setVisibility(View.VISIBLE);
        	break;
        default:
            pppoeBlock.setVisibility(View.GONE);
            pppoePasswordLayout.setVisibility(View.GONE);
            staticBlock.setVisibility(View.GONE);
            break;
        }
        // Stored even for an unknown code, which then makes varifyAll return false.
        wanType = type;
    }
    
    /**
     * Handles one status poll reply. CONNECTED shows the success text. While there is no error and
     * the state is still connecting or authenticating, it re-polls after 2000 ms up to three
     * times, so a check lasts at most about 3 s plus 3 × 2 s = 9 s. Otherwise it shows the error
     * value's message.
     */
    public void onWANStatusQuery(CPEWAN cpewan){

        WANV4Status status;
        WANStatus wState;
        WANErrorDesc errDesc;
        
        if(cpewan != null){
            
            status = cpewan.getWANV4Status();
            errDesc = cpewan.getWANErrorDesc();
            wState = cpewan.getWANStatus();

            if(status == WANV4Status.CONNECTED){
    
                showWanError(-1);
            }else{
    
                if(retryCount < 3 && errDesc == WANErrorDesc.ERROR_NONE 
                        && (wState == WANStatus.IN_CONNECTING || wState == WANStatus.IN_AUTHENTICATION)){
                    uiHandler.postDelayed(checkWanStatusTask, 2000);
                    retryCount++;
                    // Returning here keeps the dialog open and retryCount intact for the next
                    // poll.
                    return;
                }
                    
    
                int errValue = errDesc.getWANErrorValue();
                showWanError(errValue);
            }

        }else{
            ZNotify.Notify(this,getString(R.string.setwan_get_data_fault));
        }
        
        // Reached on every final outcome, so the next save starts with a fresh retry budget and a
        // closed dialog.
        retryCount = 0;
        TipDialog dialog = getTipDialog();
        dialog.dismiss();
    }

    /**
     * True for any non-empty string; a null argument also yields true, because equalsIgnoreCase
     * returns false for null.
     */
    public boolean isRequired(String param) {
        return !"".equalsIgnoreCase(param);
    }
    
    public static boolean isIPv4Address(String ipstr) {
        String regex = "^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$";
        return Pattern.compile(regex).matcher(ipstr).matches();
    }
    
    /**
     * Colors the whole text red; SPAN_EXCLUSIVE_INCLUSIVE makes text appended at the end take the
     * color too.
     */
    public SpannableString tipTransfer(String src){
        SpannableString errorTips = new SpannableString(src);
        errorTips.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, src.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return errorTips;
    }

    /**
     * Accepts only printable ASCII, codes 32 to 126. An empty string passes, while a tab, a
     * newline or any non-ASCII character fails.
     */
    public boolean isASCII(String str) {
        for (int i = 0; i < str.length(); i++) {
            Character a = str.charAt(i);
            if (a < 32 || a > 126) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Checks run in order: non-empty, then printable ASCII, then 1 to 64 characters. Each failure
     * focuses the field and throws with its message, so the method never returns false.
     */
    private boolean varifyPppoeUser() throws ZException {
        String userName = pppNameEdit.getText().toString().trim();
        if (!isRequired(userName)) {
            pppNameEdit.requestFocus();
            throw new ZException(getResources().getString(
                    R.string.setwan_ppoe_user_not_null));
        }

        if (!(isASCII(userName))) {
            pppNameEdit.requestFocus();
            throw new ZException(getResources().getString(
                    R.string.setwan_ppoe_user_ascii));
        }
        
        if(!(lengthRange(userName, 1, 64))){
            pppNameEdit.requestFocus();
            throw new ZException(getResources().getString(R.string.setwan_ppoe_user_length));
        }

        return true;
    }

    /**
     * Both bounds are inclusive: with min 1 and max 64, a length of 64 passes and 65 fails.
     */
    public boolean lengthRange(String str, int min, int max) {
        int len = str.length();
        return (len <= max) && (len >= min);
    }
    
    /**
     * The password may be empty because the minimum is 0, but it must be printable ASCII and at
     * most 64 characters.
     */
    private boolean varifyPppoePassword() throws ZException {
        String password = passwordEdit.getText().toString().trim();
        if (!(isASCII(password))) {
            passwordEdit.requestFocus();
            throw new ZException(getResources().getString(
                    R.string.setwan_ppoe_ps_ascii));
        }
        
        if(!(lengthRange(password, 0, 64))){
            passwordEdit.requestFocus();
            throw new ZException(getResources().getString(R.string.setwan_ppoe_ps_length));
        }

        return true;
    }
    
    /**
     * The address is required; an empty field fails the pattern and throws.
     */
    private boolean verifyIpAddress() throws ZException {
        String ip = ipEdit.getText().toString().trim();
        if (!isIPv4Address(ip)) {
            ipEdit.requestFocus();
            throw new ZException(getResources().getString(
                    R.string.setwan_ppoe_ip_error));
        }
        return true;
    }

    /**
     * The mask is required and uses the same dotted-quad check as the address.
     */
    private boolean verifyMask() throws ZException {
        String mask = maskEdit.getText().toString().trim();
        if (!isIPv4Address(mask)) {
            maskEdit.requestFocus();
            throw new ZException(getResources().getString(
                    R.string.setwan_ppoe_mask_ip_error));
        }
        return true;
    }
    
    private boolean verifyGateway() throws ZException {
        String gateway = gatewayEdit.getText().toString().trim();
        if (!isIPv4Address(gateway)) {
            gatewayEdit.requestFocus();
            throw new ZException(getResources().getString(
                    R.string.setwan_ppoe_getway_ip_error));
        }

        return true;
    }
    
    /**
     * DNS entries are optional: an empty field is accepted, and only non-empty text must match the
     * IPv4 pattern.
     */
    private boolean verifyDns1() throws ZException {
        String dns = dns1Edit.getText().toString().trim();
        if(isRequired(dns)){
            if (!isIPv4Address(dns)) {
                dns1Edit.requestFocus();
                throw new ZException(getResources().getString(
                        R.string.setwan_ppoe_dns_ip_error));
            }
        }

        return true;
    }
    
    private boolean verifyDns2() throws ZException {
        String dns = dns2Edit.getText().toString().trim();
        if(isRequired(dns)){
            if (!isIPv4Address(dns)) {
                dns2Edit.requestFocus();
                throw new ZException(getResources().getString(
                        R.string.setwan_ppoe_dns2_ip_error));
            }
        }

        return true;
    }
    
    /**
     * The && chains run the validators in field order and stop at the first one that throws. False
     * is returned only when wanType is none of the three codes.
     */
    public boolean varifyAll() throws ZException {

        if(wanType == PPPoE){

            return varifyPppoeUser() && varifyPppoePassword();
        }else if(wanType == DHCP){
            return true;
        }else if(wanType == StaticIP){

            return verifyIpAddress() && verifyMask() && verifyGateway() && verifyDns1() && verifyDns2();
        }

        return false;
    }
    
    @Override
    public boolean isRouter() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Removes a pending status poll and any queued messages, so neither runs after the
        // activity is destroyed.
        uiHandler.removeCallbacks(checkWanStatusTask);
        if(messageHandler != null)
            messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
