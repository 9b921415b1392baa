/*
 * Shows an invite code as a 180 dp QR image, starting from the "inviteCode" extra. When a
 * "/api/share-camera-merge" reply arrives, onSuccess takes the new code from its url and redraws
 * the image.
 */
package com.welvitor.homecare.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.Utils;

import lib.zte.homecare.volley.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareQRCodeActivity extends HomecareActivity implements ResponseListener
{
    public String oid;
    public String inviteCode;
    public Toolbar toolbar;
    public TextView titleText;
    public ImageView qrImage;
    public TipDialog tipDialog;
    public ShareQRCodeActivity()
    {
        super(R.string.null_tilte, ShareQRCodeActivity.class, 5);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_qrcode);
        toolbar = (Toolbar)findViewById(R.id.toolbar_actionbar_portrait);
        titleText = (TextView)getView(R.id.myTitle);
        titleText.setText(R.string.wo_act_share_qr);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        inviteCode = getIntent().getStringExtra("inviteCode");
        oid = getIntent().getStringExtra("oid");
        qrImage = (ImageView)findViewById(R.id.qr_img);
        // refreshQrCode does not touch tipDialog, so drawing before the dialog exists is fine.
        refreshQrCode();
        tipDialog = new TipDialog(this);
    }

    private void refreshQrCode()
    {
        qrImage.setImageBitmap(Utils.createQRImage(inviteCode, Utils.dip2px(this, 180), Utils.dip2px(this, 180)));
        qrImage.invalidate();
    }

    @Override
    public void onError(String url, int errno)
    {
        tipDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int clickedID = item.getItemId();
        switch (clickedID)
        {
            case android.R.id.home:
            {
                finish();
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }
    @Override
    public void onSuccess(String url, Object response)
    {
        tipDialog.dismiss();
        if (url.equalsIgnoreCase("/api/share-camera-merge"))
        {
            
            try
            {
                // Splits the url at "invite_code=". For example, a url ending in
                // "?invite_code=AB12" gives two pieces, and "AB12" becomes the code.
                String[] data = ((JSONObject)response).getJSONObject("result").getString("url").split("invite_code=");
                // A missing marker gives one piece and a repeated marker gives three. A url ending
                // in "invite_code=" also gives one piece, because split drops trailing empty
                // strings.
                if (data.length != 2)
                {
                    // On a bad url the toast is shown and the current QR image stays unchanged.
                    ToastUtil.makeText(R.string.wo_data_error, Toast.LENGTH_SHORT);
                    return;
                }
                inviteCode = data[1];
                refreshQrCode();
            }
            catch (JSONException e)
            {
                if(LogSwitch.isLogOn)
                e.printStackTrace();
            }
            catch (Exception e)
            {
                if(LogSwitch.isLogOn)
                e.printStackTrace();
            }
        }
    }

}
