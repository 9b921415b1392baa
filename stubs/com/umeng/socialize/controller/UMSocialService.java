// Stand-in for the Umeng social SDK: share service. openShare shows a plain list of the
// configured platforms; a custom platform runs its own click listener, the others have no
// share host here and only close the list.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
    private final SocializeEntity entity;
    private final SocializeConfig config = new SocializeConfig();
    private final List<BaseShareContent> shareMedia = new ArrayList<BaseShareContent>();

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(BaseShareContent media) {
        for (int i = 0; i < shareMedia.size(); i++) {
            if (shareMedia.get(i).getClass() == media.getClass()) {
                shareMedia.set(i, media);
                return;
            }
        }
        shareMedia.add(media);
    }

    public List<BaseShareContent> getShareMedia() {
        return new ArrayList<BaseShareContent>(shareMedia);
    }

    public void openShare(final Activity activity, boolean forceSso) {
        final List<SHARE_MEDIA> platforms = config.getPlatforms();
        final List<CustomPlatform> customs = config.getCustomPlatforms();
        String[] labels = new String[platforms.size() + customs.size()];
        for (int i = 0; i < platforms.size(); i++) {
            labels[i] = platforms.get(i).name();
        }
        for (int i = 0; i < customs.size(); i++) {
            labels[platforms.size() + i] = customs.get(i).mShowWord;
        }
        new AlertDialog.Builder(activity)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        int c = which - platforms.size();
                        // A built-in platform only closes the list in this stub, where the Umeng
                        // SDK would share to it; forceSso is ignored too.
                        if (c >= 0 && customs.get(c).mClickListener != null) {
                            customs.get(c).mClickListener.onClick(activity, entity, null);
                        }
                    }
                })
                .show();
    }
}
