/*
 * Runs a network diagnosis screen for a Camera passed in the launching intent. It builds the
 * views, creates a NetworkDiagnImpl attached to this activity, and initialises it with the camera.
 * The three NetworkDiagnUI methods move the screen between its ready, working and result states. A
 * tap on the radar image starts the diagnosis, going through a confirmation dialog first when the
 * network type is not "WiFi". DiagnResultListAdapter shows the rows, and its list is replaced and
 * refreshed on each working and result callback.
 */
package com.welvitor.homecare.ui.networkdiagn;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.common.base.AbstractActivity;
import com.welvitor.homecare.dialog.AlertCenterDialog;
import com.welvitor.homecare.entity.NetworkDiagnResultItem;
import com.welvitor.homecare.mediator.networkdiagn.NetworkDiagn;
import com.welvitor.homecare.mediator.networkdiagn.NetworkDiagnImpl;
import com.welvitor.homecare.utils.AnimUtils;
import com.welvitor.homecare.utils.Utils;

import java.util.List;

import lib.zte.homecare.entity.DevData.Camera.Camera;

public class NetworkDiagnActivity extends AbstractActivity implements NetworkDiagnUI {

    /**
     * Intent extra key under which the launching screen passes a serializable Camera, which
     * onMyCreate casts and hands to diagn.init.
     */
    public static final String INPUT_CAMERA = "Camera";

    /**
     * Passed to AnimUtils.rotateAnimCenter for the radar spin in onShowWorking.
     */
    public static final int ROTATE_DURATION = 2000;
    /**
     * Milliseconds for both ValueAnimators in onShowWorking.
     */
    public static final int ANIMATION_DURATION = 500;

    public NetworkDiagn diagn;
    public AlertCenterDialog confirmDialog;
    public AlertCenterDialog.DoListener doListener;
    public TextView descriptionView;
    public LinearLayout resultLayout;

    public TextView radarStartView;
    public ImageView radarTopView;
    public ImageView radarBottomView;
    public RecyclerView resultList;

    public DiagnResultListAdapter resultAdapter;

    /**
     * Set once in onMyCreate from Utils.getNetworkType. Any value other than exactly "WiFi"
     * triggers the toast and sends radar taps to confirmDialog.
     */
    public String networkType = "";

    public NetworkDiagnActivity() {
        super(NetworkDiagnActivity.class);
    }

    @Override
    public void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_network_diagn);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.back_white);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(false);

        TextView titleView = (TextView) findViewById(R.id.myTitle);
        titleView.setText(R.string.zhc_cfg_diagnose_network);

        this.networkType = Utils.getNetworkType(this);
        if (!"WiFi".equals(this.networkType)) {
            Toast.makeText(this, getString(R.string.zhc_cfg_network_diagn_4G_tip, networkType), Toast.LENGTH_SHORT).show();
        }

        // Reads the diagn field at call time, so it relies on diagn being assigned later in this
        // method.
        this.doListener = new AlertCenterDialog.DoListener() {
            @Override
            public void doSomething() {
                diagn.doDiagnose();
            }
        };
        // The message is formatted with networkType now, so it names the type detected at
        // creation.
        this.confirmDialog = new AlertCenterDialog(this, getString(R.string.zhc_cfg_network_diagn_4G_confirm, networkType));
        this.confirmDialog.setDoListener(this.doListener);

        this.radarStartView = (TextView) findViewById(R.id.network_diagn_radar_start);
        this.radarTopView = (ImageView) findViewById(R.id.network_diagn_radar_top);
        this.radarTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Off WiFi the tap only opens the dialog, and the diagnosis then starts from
                // doListener.
                if (!"WiFi".equals(networkType)) {
                    confirmDialog.show();
                    return;
                }
                diagn.doDiagnose();
            }
        });

        this.radarBottomView = (ImageView) findViewById(R.id.network_diagn_radar_bottom);
        this.descriptionView = (TextView) findViewById(R.id.network_diagn_description);
        this.resultLayout = (LinearLayout) findViewById(R.id.network_diagn_layout_result);
        this.resultList = (RecyclerView) findViewById(R.id.network_diagn_result_listview);
        this.resultAdapter = new DiagnResultListAdapter(this);
        this.resultList.setLayoutManager(new LinearLayoutManager(this));
        this.resultList.setAdapter(this.resultAdapter);
        this.resultList.setItemAnimator(new DefaultItemAnimator());

        // diagn must exist before init and before any radar tap. onAttach is given this activity.
        diagn = new NetworkDiagnImpl(this);
        diagn.onAttach(this);

        Intent intent = getIntent();
        // getSerializableExtra returns null when the extra is absent, and that null goes straight
        // to init.
        Camera camera = (Camera) intent.getSerializableExtra(INPUT_CAMERA);
        diagn.init(camera);

        // Puts the radar into its idle, tappable state directly, without waiting on diagn.
        onShowReady();
    }

    @Override
    public void onMyDestroy() {
        // Detaches diagn from this activity before dropping the reference.
        diagn.onDetach();
        diagn = null;
    }

    @Override
    public void onShowReady() {
        descriptionView.setText(R.string.zhc_cfg_network_diagn_des1);
        this.radarStartView.setVisibility(View.VISIBLE);
        this.radarTopView.setImageResource(R.drawable.diagnostic_button);
        // Turns back on the tap that onShowWorking and onShowResult turn off.
        this.radarTopView.setClickable(true);
        this.radarBottomView.setImageResource(R.drawable.networkdiagnosis01);
    }

    @Override
    public void onShowWorking(List<NetworkDiagnResultItem> items) {
        descriptionView.setText(R.string.zhc_cfg_network_diagn_des2);

        this.radarStartView.setVisibility(View.GONE);
        this.radarTopView.setImageResource(R.drawable.networkdiagnosis03);
        this.radarTopView.setClickable(false);
        this.radarBottomView.setImageResource(R.drawable.networkdiagnosis02);
        // The spin keeps going until onShowResult clears the animation.
        this.radarTopView.startAnimation(AnimUtils.rotateAnimCenter(ROTATE_DURATION));

        // Slide the description text up and grow the result list
        RelativeLayout.LayoutParams paramsText = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
        // Animates from the current bottom margin, or 0 when there are no layout params, to 58.
        // LayoutParams margins are raw pixels, so 58 is not scaled by screen density.
        int left = paramsText != null ? paramsText.bottomMargin : 0;
        int right = 58;
        ValueAnimator animatorText = ValueAnimator.ofInt(left, right);
        animatorText.setDuration(ANIMATION_DURATION);
        animatorText.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
                params.bottomMargin = currentValue;
                descriptionView.setLayoutParams(params);
            }
        });
        animatorText.start();

        // The integer division runs first: with a screenHeight of 1920, 1920/7 is 274, so the
        // target height is 822, three sevenths of the screen rounded down.
        ValueAnimator animatorList = ValueAnimator.ofInt(0, (AppApplication.screenHeight / 7) * 3);
        animatorList.setDuration(ANIMATION_DURATION);
        animatorList.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                // The cast needs resultLayout's parent to be a LinearLayout, since the parent
                // decides the params type.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) resultLayout.getLayoutParams();
                params.height = height;
                resultLayout.setLayoutParams(params);
            }
        });
        animatorList.start();

        // Swaps in the list and refreshes every row.
        resultAdapter.setData(items);
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onShowResult(List<NetworkDiagnResultItem> items) {
        boolean hasException = false;
        // Stops at the first item with status -1, the adapter's image case. An empty list leaves
        // hasException false and shows the des3 text.
        for (NetworkDiagnResultItem item : items) {
            int status = item.getStatus();
            if (status == -1) {
                hasException = true;
                break;
            }
        }
        if (hasException) {
            descriptionView.setText("");
        } else {
            descriptionView.setText(R.string.zhc_cfg_network_diagn_des3);
        }
        // Stops the spin started in onShowWorking, then pins the radar at a fixed rotation of -135
        // degrees.
        this.radarTopView.clearAnimation();

        this.radarStartView.setVisibility(View.GONE);
        this.radarTopView.setRotation(-135);

        this.radarTopView.setClickable(false);
        this.radarBottomView.setImageResource(R.drawable.networkdiagnosis02);

        // Same list swap and full refresh as in onShowWorking, so the rows rebind with the
        // statuses in items.
        resultAdapter.setData(items);
        resultAdapter.notifyDataSetChanged();
    }

}
