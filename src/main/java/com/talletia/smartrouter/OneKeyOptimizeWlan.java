/*
 * Runs a one-tap WLAN optimisation screen whose progress display is driven by the ticks of a radar
 * animation. Tapping the start layout resets the step views and starts the radar, and each radar
 * callback advances progressCounter through updateProgress, which ticks off three steps and sends
 * the optimise request when the percentage reaches 75. The router's answer comes back through
 * MySetWLANSSIDListener as a Message to WlanResultHandler, which sets resultState. While
 * resultState is still -1 the percentage stalls, and once a result is known it climbs to 100,
 * where showResult shows success or fault and re-arms optimizeStarted for another run.
 */
package com.talletia.smartrouter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.view.RadarView;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.Utils;

import lib.zte.router.business.CPEWLANManage;
import lib.zte.router.util.ZNotify;

public class OneKeyOptimizeWlan extends HomecareActivity {

    public static String TAG = OneKeyOptimizeWlan.class.getSimpleName();

    public TextView titleText;
    public Toolbar toolbar;

    public TextView topTipText;

    public TextView percentText;

    public RelativeLayout percentLayout;
    public TextView resultText;

    public RelativeLayout trigger1Layout;
    public RelativeLayout trigger2Layout;
    public RelativeLayout trigger3Layout;
    public RelativeLayout trigger4Layout;

    public ProgressBar stepProgress1;
    public ProgressBar stepProgress2;
    public ProgressBar stepProgress3;
    public ProgressBar stepProgress4;

    public ImageView stepImage1;
    public ImageView stepImage2;
    public ImageView stepImage3;
    public ImageView stepImage4;

    public TextView stepText1;
    public TextView stepText2;
    public TextView stepText3;
    public TextView stepText4;

    public RelativeLayout optimizeLayout;// 点击启动一键优化的布局
    public RadarView radarView;
    public LinearLayout workingLayout;
    public RelativeLayout wrapLayout;

    public int resultState = -1;//一键优化的结果，-1，表示结果未出来，1：表示出现故障，0：表示正常

    /**
     * Obtained from CPEBusinessAdapterAdapter in onCreate; it sends the optimise request in
     * startWlanOptimize.
     */
    public CPEWLANManage wlanManage;
    public boolean optimizeStarted; // 记录是否启动优化的标志

    public OneKeyOptimizeWlan() {
        super(R.string.null_tilte, OneKeyOptimizeWlan.class, 2);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optimize_wlan);

        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleText = (TextView) findViewById(R.id.myTitle);
        titleText.setText(R.string.sudoku_wifi_optimize);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bindViews();
        setupListeners();

        wlanManage = CPEBusinessAdapterAdapter.getWlanManage();
        wlanManage.tryGetWLANInfo(null);

        // Created after the listeners are set, but it is first used only on a tap or a radar tick.
        // Built with no Looper argument, it handles messages on the thread running onCreate.
        handler10 = new WlanResultHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears both the pending delayed radar start and any undelivered optimise result, so
        // neither runs against a destroyed activity.
        handler10.removeCallbacksAndMessages(null);
        radarView.stopRadar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isRouter() {
        return true;
    }


    // 启动一键优化
    private void startWlanOptimize() {

        // updateProgress calls this for every counter value that gives percent 75 (counters 273 to
        // 276), so without this flag four requests would be sent. showResult clears it again.
        if(!optimizeStarted) {
            MySetWLANSSIDListener mySetWLANSSIDListener = new MySetWLANSSIDListener(handler10);
            wlanManage.trySetOneKeyOptimize(true, mySetWLANSSIDListener);
            optimizeStarted = true;
        }
    }

    /**
     * 绑定视图
      */
    private void bindViews(){
        topTipText=(TextView)(findViewById(R.id.top_text_tip));
        percentText= (TextView)findViewById(R.id.text_percent);
        resultText=(TextView)(findViewById(R.id.text_result));
        percentLayout=(RelativeLayout)(findViewById(R.id.rl_pencent));
        optimizeLayout=(RelativeLayout)(findViewById(R.id.rl_optimize));
        radarView=(RadarView)(findViewById(R.id.radarView));
        trigger1Layout=(RelativeLayout)(findViewById(R.id.trigger1));
        trigger2Layout=(RelativeLayout)(findViewById(R.id.trigger2));
        trigger3Layout=(RelativeLayout)(findViewById(R.id.trigger3));
        trigger4Layout=(RelativeLayout)(findViewById(R.id.trigger4));
        stepProgress1=(ProgressBar)findViewById(R.id.progress_step1);
        stepProgress2=(ProgressBar)findViewById(R.id.progress_step2);
        stepProgress3=(ProgressBar)findViewById(R.id.progress_step3);
        stepProgress4=(ProgressBar)findViewById(R.id.progress_step4);
        stepImage1=(ImageView)findViewById(R.id.image_step1);
        stepImage2=(ImageView)findViewById(R.id.image_step2);
        stepImage3=(ImageView)findViewById(R.id.image_step3);
        stepImage4=(ImageView)findViewById(R.id.image_step4);
        stepText1=(TextView)findViewById(R.id.text_step1);
        stepText2=(TextView)findViewById(R.id.text_step2);
        stepText3=(TextView)findViewById(R.id.text_step3);
        stepText4=(TextView)findViewById(R.id.text_step4);
        workingLayout=(LinearLayout)(findViewById(R.id.ly_woking));
        wrapLayout=(RelativeLayout)findViewById(R.id.wrap);
        // Puts every step row into its waiting state before the first run; the click handler calls
        // it again for each later run.
        initView();
    }

    /**
     *设置视图监听器
     */
    private void setupListeners(){
        // The tick value passed in is ignored; each callback just advances progressCounter by one
        // step.
        radarView.setRadarViewCallback(new RadarView.OnRadarViewCallback() {
            @Override
            public void onProcess(int process) {
                updateProgress();
            }
        });

        optimizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Moves wrapLayout from half of 210dp below its place back to its place, while
                    // animRl slides workingLayout up from one of its own heights below. Both take
                    // 500 ms.
                    TranslateAnimation anim = new TranslateAnimation(0,0,
                            Utils.dip2px(OneKeyOptimizeWlan.this,210)/2,0);
                    anim.setDuration(500);

                    TranslateAnimation animRl=new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,
                            Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0);
                    animRl.setDuration(500);
                    workingLayout.startAnimation(animRl);
                    wrapLayout.startAnimation(anim);

                    // Resetting these allows a second run after a fault: the counter starts again
                    // from 0 and the stall at 96 waits for a new result.
                    progressCounter=0;
                    resultState = -1;
                    initView();
                    topTipText.setVisibility(RelativeLayout.GONE);
                    workingLayout.setVisibility(LinearLayout.VISIBLE);
                    trigger1Layout.setVisibility(RelativeLayout.VISIBLE);
                    optimizeLayout.setVisibility(RelativeLayout.GONE);
                    percentLayout.setVisibility(RelativeLayout.VISIBLE);
                    // Starts the radar only once the 500 ms slide-in animations have ended.
                    handler10.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            radarView.startRadar();
                        }
                    },500);
                } catch (Exception e) {
                    if(LogSwitch.isLogOn)
                        e.printStackTrace();
                }
            }
        });

    }

    public int progressCounter;//进度条的计数器，即每次加1

    /***
     *  更新进度条的显示状态，雷达扫描每回调一次调用一次，
     *  百分比为计数器*11/40。结果未返回前进度最多停在95，
     *  结果返回后继续增加到100并显示结果
     */
    private void updateProgress(){
        // Integer division: counter 100 gives 1100/40 = 27, and counter 364 gives 4004/40 = 100,
        // the first value that finishes the run.
        int percent=progressCounter*11/40;
        // This branch can only be reached after a result has arrived, because the counter stops
        // growing at 96 while resultState is -1.
        if(percent>=100){
            percentText.setText("100");
            stepImage4.setVisibility(RelativeLayout.VISIBLE);
            stepProgress4.setVisibility(RelativeLayout.GONE);
            stepText4.setText(R.string.onekey_over_step4);
            showResult();
            radarView.stopRadar();
        }else if((percent>=0)&&(percent<=25)){
            progressCounter++;
            percentText.setText(percent+"");
            // Counters 91 to 94 all give 25, so this block runs up to four times. Repeating the
            // same text and visibility changes does no harm.
            if(percent==25){
                stepText1.setText(R.string.onekey_over_step1);
                stepImage1.setVisibility(ImageView.VISIBLE);
                stepProgress1.setVisibility(ProgressBar.GONE);
                trigger2Layout.setVisibility(RelativeLayout.VISIBLE);
            }
        }else if((percent>25)&&percent<=50){
            progressCounter++;
            percentText.setText(percent+"");
            // Counters 182 to 185 give 50.
            if(percent==50){
                stepText2.setText(R.string.onekey_over_step2);
                stepImage2.setVisibility(ImageView.VISIBLE);
                stepProgress2.setVisibility(ProgressBar.GONE);
                trigger3Layout.setVisibility(RelativeLayout.VISIBLE);
            }
        }else if((percent>50)&&percent<=75){
            progressCounter++;
            percentText.setText(percent + "");
            // Counters 273 to 276 give 75; the optimise request is sent from here, after the first
            // three steps are shown as done.
            if(percent==75){

                stepText3.setText(R.string.onekey_over_step3);
                stepImage3.setVisibility(ImageView.VISIBLE);
                stepProgress3.setVisibility(ProgressBar.GONE);
                trigger4Layout.setVisibility(RelativeLayout.VISIBLE);
                startWlanOptimize();
            }
        }else{
            percentText.setText(percent + "");
            // With no result yet, the counter only grows while percent is at most 95. Counter 349
            // gives 95 and is raised to 350, which gives 96, so the display holds at 96 until the
            // handler sets resultState.
            if(resultState == -1) {
                // 最多进度到达高95%
                if(percent <= 95) {
                    progressCounter++;
                }
            } else {
                progressCounter ++;
            }
        }
    }

    /**
     * Serves as the delayed-start handler for the radar and as the target of optimise results,
     * because startWlanOptimize passes it to the listener.
     */
    public Handler handler10 ;

    private void showResult(){
        String msg=null;
        // resultState is 0 or 1 here, never -1, because the counter cannot pass 96 without a
        // result. On a fault the start layout is shown again so the user can retry.
        if(resultState == 1){
            stepImage4.setImageResource(R.drawable.wrong);
            optimizeLayout.setVisibility(View.VISIBLE);
            percentLayout.setVisibility(View.GONE);
            msg = getResources().getString(R.string.onekey_fault);
        }else{
            stepImage4.setImageResource(R.drawable.select);
            resultText.setVisibility(View.VISIBLE);
            msg = getResources().getString(R.string.onekey_ok);
        }

        // Lets the next run's percent-75 tick send a new request.
        optimizeStarted = false;

        ZNotify.Notify(this, msg);
    }

    /**
     * Restores the state before a run: all steps are hidden with spinners and "working" texts, no
     * tick images are shown, and the percentage reads 0.
     */
    private void initView(){
        resultText.setVisibility(View.GONE);
        trigger1Layout.setVisibility(View.INVISIBLE);
        trigger2Layout.setVisibility(View.INVISIBLE);
        trigger3Layout.setVisibility(View.INVISIBLE);
        trigger4Layout.setVisibility(View.INVISIBLE);
        stepProgress1.setVisibility(View.VISIBLE);
        stepProgress2.setVisibility(View.VISIBLE);
        stepProgress3.setVisibility(View.VISIBLE);
        stepProgress4.setVisibility(View.VISIBLE);

        workingLayout.setVisibility(View.GONE);
        stepImage1.setVisibility(View.GONE);
        stepImage2.setVisibility(View.GONE);
        stepImage3.setVisibility(View.GONE);
        stepImage4.setVisibility(View.GONE);

        percentText.setText("0");
        stepText1.setText(R.string.onekey_working_step1);
        stepText2.setText(R.string.onekey_working_step2);
        stepText3.setText(R.string.onekey_working_step3);
        stepText4.setText(R.string.onekey_working_step4);
    }

    /**
     * Runs on handler10's thread and records only the outcome. The progress logic reads
     * resultState on later radar ticks.
     */
    public class WlanResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // msg.obj holds the Boolean result that MySetWLANSSIDListener stored; true means the
            // setting succeeded (0), false means a fault (1).
            Boolean setResult = (Boolean) msg.obj;

            // 配置成功
            if(setResult) {
                resultState = 0;
            }
            // 配置失败
            else {
                resultState = 1; //有故障
            }


        }
    }

    /**
     * 将一键优化的设置结果转发给Handler
     */
    public class MySetWLANSSIDListener implements CPEWLANManage.SetWLANSSIDListener {

        /**
         * In this activity it is always handler10; a null handler makes callbacks be dropped.
         */
        public Handler callbackHandler; //返回Handler wlanResultHandler

        public MySetWLANSSIDListener(Handler callbackHandler) {
            this.callbackHandler = callbackHandler;
        }

        @Override
        public void onSetWLANSSID(Boolean result, boolean ok) {
            if (null != callbackHandler) {
                Message message = callbackHandler.obtainMessage();
                message.obj = result;
                // Packs both values into one message: result goes into obj and ok becomes arg1 as
                // 1 or 0. sendMessage then hands it to the handler's thread.
                message.arg1 = ok ? 1 : 0;
                callbackHandler.sendMessage(message);
            }
        }


    }
}
