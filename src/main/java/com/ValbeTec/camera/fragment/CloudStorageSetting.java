/*
 * Shows a camera's cloud-storage settings: toggles for enabling storage and pre-recording, an
 * expiry line, a package count, a help link and a buy button. onCreate reads the camera from the
 * activity intent. onCreateView inflates the layout, and bindViews looks up the views and wires
 * the click handlers. onViewCreated then switches to the no-package view when the camera has a
 * cloud setting. mode reports the enable toggle as "on" or "off" for callers.
 */
package com.ValbeTec.camera.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ValbeTec.camera.activity.CloudBuyActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.utils.Utils;

public class CloudStorageSetting extends Fragment {

    public static final int REQ_BUY = 1011;
    public Camera camera;
    /**
     * Formats day values; onCreate sets its zone to the device default.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public ToggleButton enableToggle; // 是否启用
    public ToggleButton preliveToggle; // 是否启用预录像
    public TextView expireTimeText; // 到期时间
    public Button buyBtn; // 购买按钮
    public TextView pkgCountText; // 已开立套餐个数
    public RelativeLayout pkgsLayout; // 已购套餐列表
    public ImageView bannerImage;

    /**
     * Must run before mode, onViewCreated or any click, since those read the fields set here.
     */
    private void bindViews(View view) {
        enableToggle = (ToggleButton) view.findViewById(R.id.cloud_enable);
        preliveToggle = (ToggleButton) view.findViewById(R.id.cloud_prelive);
        expireTimeText = (TextView) view.findViewById(R.id.cloud_expire_time);
        buyBtn = (Button) view.findViewById(R.id.cloud_buy);
        pkgCountText = (TextView) view.findViewById(R.id.cloud_pkg_count);
        pkgsLayout = (RelativeLayout) view.findViewById(R.id.cloud_pkgs_layout);
        bannerImage = (ImageView) view.findViewById(R.id.imageView5);

        view.findViewById(R.id.cloud_buy_what_is).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the help URL in a viewer through Utils.startActivity, falling back to the
                // cloud_faq string when the server gives none.
                String url = AppApplication.getServerInfo().getCloudstoragehelpurl();
                if ( TextUtils.isEmpty(url) ) {
                    url = getString(R.string.cloud_faq);
                }
                Uri uri = Uri.parse(url);
                Utils.startActivity(getActivity(), new Intent(Intent.ACTION_VIEW, uri));
            }
        });

        // 点击整行切换开关状态
        view.findViewById(R.id.cloud_enable_layout).setOnClickListener(new View.OnClickListener() {

            // Tapping anywhere on the row flips the toggle; the pre-recording row below does the
            // same.
            @Override
            public void onClick(View v) {
                enableToggle.setChecked(!enableToggle.isChecked());
            }
        });

        view.findViewById(R.id.cloud_prelive_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preliveToggle.setChecked(!preliveToggle.isChecked());
            }
        });

        view.findViewById(R.id.cloud_buy).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Launched from the fragment, so the REQ_BUY result returns to onActivityResult
                // here, where it is consumed without further action.
                Intent intent = new Intent(getActivity(), CloudBuyActivity.class);
                intent.putExtra("oid", camera.getOid());
                startActivityForResult(intent, REQ_BUY);
            }
        });
    }

    public static CloudStorageSetting newInstance() {
        return new CloudStorageSetting();
    }

    /**
     * Needs bindViews to have run first, or enableToggle is still null.
     */
    public String mode() {
        return enableToggle.isChecked() ? "on" : "off";
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_BUY:
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry a Serializable Camera under "camera", since onViewCreated
        // dereferences it.
        camera = (Camera) getActivity().getIntent().getSerializableExtra("camera");
        dateFormat.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.experience_fragment_cloud_storage, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any cloud setting hides the content view, shows the no-package view, makes the help
        // text's links respond to taps and disables buying.
        if ( camera.getCloudStorageSetting() != null ) {
            view.findViewById(com.taobao.accs.R.id.content).setVisibility(View.GONE);
            view.findViewById(R.id.cloud_no_pkg).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.cloud_buy_what_is)).setMovementMethod(LinkMovementMethod.getInstance());
            buyBtn.setEnabled(false);
        }
    }

    /**
     * Shows the activity's indeterminate progress indicator and returns true; the host must be an
     * AppCompatActivity.
     */
    public boolean submit() {
        ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        return true;
    }

}
