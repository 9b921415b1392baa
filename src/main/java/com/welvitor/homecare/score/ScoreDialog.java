/*
 * Activity shown as a rating prompt: showDialog launches it with the app name in the "name" extra,
 * onCreate stores that in appName, and goAppStore passes it with the package name to
 * MarketUtils.launchAppDetail. Every way of closing goes through finish, which posts a
 * DialogDismissEvent on the default EventBus.
 */
package com.welvitor.homecare.score;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.dialogManager.DialogDismissEvent;
import com.welvitor.homecare.utils.MarketUtils;
import com.welvitor.homecare.utils.Utils;

import de.greenrobot.event.EventBus;

public class ScoreDialog extends Activity {
    public ImageView contentImage, closeImage;
    public String appName = "";

    public static void showDialog(Context context, String name) {
        Intent intent = new Intent(context, ScoreDialog.class);
        intent.putExtra("name", name);

        context.startActivity(intent);
    }

    public void closeDig(View view) {
        finish();
    }

    @Override
    public void finish() {
        // Posting here rather than in closeDig or goAppStore means both buttons, and any other
        // finish call, notify subscribers.
        super.finish();
        EventBus.getDefault().post(new DialogDismissEvent());


    }

    public void goAppStore(View view) {
        MarketUtils.launchAppDetail(getApplicationContext(), getPackageName(), appName);
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_score);
        appName = getIntent().getStringExtra("name");
        closeImage = ((ImageView) findViewById(R.id.image_close));
        contentImage = ((ImageView) findViewById(R.id.imageContent));
        // The sizing is posted to the view's queue, so Utils.setImageViewHight runs on a later
        // pass of the UI thread, after setContentView has attached the layout.
        contentImage.post(new Runnable() {
            public void run() {
                Utils.setImageViewHight(ScoreDialog.this, 300, contentImage, getResources().getDrawable(R.drawable.score_img));
            }
        });
        // Called on every creation, before the user picks either button.
        MarketUtils.setDisEnableScore();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width window whose height
        // fits the content.
        getWindow().setLayout(-1, -2);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
