// Stand-in for the Umeng social SDK: share panel configuration (platforms and their order).
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {
    private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));
    private final Map<String, CustomPlatform> customPlatforms = new LinkedHashMap<String, CustomPlatform>();
    private UMSsoHandler ssoHandler;

    public void setSsoHandler(UMSsoHandler handler) {
        ssoHandler = handler;
    }

    public UMSsoHandler getSsoHandler() {
        return ssoHandler;
    }

    public void removePlatform(SHARE_MEDIA... media) {
        platforms.removeAll(Arrays.asList(media));
    }

    public void setPlatformOrder(SHARE_MEDIA... media) {
        List<SHARE_MEDIA> ordered = new ArrayList<SHARE_MEDIA>();
        for (SHARE_MEDIA m : media) {
            if (platforms.contains(m) && !ordered.contains(m)) ordered.add(m);
        }
        for (SHARE_MEDIA m : platforms) {
            if (!ordered.contains(m)) ordered.add(m);
        }
        platforms.clear();
        platforms.addAll(ordered);
    }

    public void setShareSms(boolean share) {
        if (share) {
            if (!platforms.contains(SHARE_MEDIA.SMS)) platforms.add(SHARE_MEDIA.SMS);
        } else {
            platforms.remove(SHARE_MEDIA.SMS);
        }
    }

    public void addCustomPlatform(CustomPlatform platform) {
        customPlatforms.put(platform.mKeyword, platform);
    }

    public List<SHARE_MEDIA> getPlatforms() {
        return new ArrayList<SHARE_MEDIA>(platforms);
    }

    public List<CustomPlatform> getCustomPlatforms() {
        return new ArrayList<CustomPlatform>(customPlatforms.values());
    }
}
