package com.talletia.netshare.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Shows a router model's picture: the image saved as folderPath/model/imageName.png when there is one,
 * else the given default picture. (routerIp names the router the picture belongs to.)
 */
public class RouterGlideUrl {
    private final Context context;
    private final int defaultRes;
    private final String imageName, routerIp, model, folderPath;
    private final ImageView imageView;

    public RouterGlideUrl(Context context, int defaultRes, String imageName, String routerIp, String model,
                          String folderPath, ImageView imageView) {
        this.context = context;
        this.defaultRes = defaultRes;
        this.imageName = imageName;
        this.routerIp = routerIp;
        this.model = model;
        this.folderPath = folderPath;
        this.imageView = imageView;
    }

    public void showImage() {
        if (imageView == null) {
            return;
        }
        File file = folderPath == null || model == null ? null : new File(new File(folderPath, model), imageName + ".png");
        if (file != null && file.exists()) {
            Glide.with(context).load(file).placeholder(defaultRes).error(defaultRes).into(imageView);
        } else {
            imageView.setImageResource(defaultRes);
        }
    }
}
