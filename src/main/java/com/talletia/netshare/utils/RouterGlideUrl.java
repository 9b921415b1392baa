package com.talletia.netshare.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picture of a router model: the placeholder first, then the picture kept in the model's local
 * folder (localDir/imageName.png), else fetched from host/model/imageName.png (the image server
 * or the router's LAN address) and kept there for the next time.
 */
public class RouterGlideUrl {
    public final Context context;
    public final int placeholder;
    public final String imageName;
    public final String host;
    public final String model;
    public final String localDir;
    public final ImageView imageView;

    public RouterGlideUrl(Context context, int placeholder, String imageName, String host, String model,
                          String localDir, ImageView imageView) {
        this.context = context;
        this.placeholder = placeholder;
        this.imageName = imageName;
        this.host = host;
        this.model = model;
        this.localDir = localDir;
        this.imageView = imageView;
    }

    public void showImage() {
        imageView.setImageResource(placeholder);
        final File file = TextUtils.isEmpty(localDir) ? null : new File(localDir, imageName + ".png");
        if (file != null && file.exists()) {
            show(BitmapFactory.decodeFile(file.getPath()));
            return;
        }
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(model)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String base = host.startsWith("http") ? host : "http://" + host;
                    HttpURLConnection connection = (HttpURLConnection) new URL(base + "/" + model + "/" + imageName + ".png").openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    InputStream in = connection.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap != null && file != null && (file.getParentFile().exists() || file.getParentFile().mkdirs())) {
                        FileOutputStream out = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                    }
                    show(bitmap);
                } catch (Exception e) {
                    // the placeholder stays
                }
            }
        }).start();
    }

    private void show(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(bitmap);
            }
        });
    }
}
