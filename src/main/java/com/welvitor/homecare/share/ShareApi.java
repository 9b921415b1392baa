/*
 * Contract for share channels: send an entity and report app installation.
 */
package com.welvitor.homecare.share;

/**
 * 分享功能绑定到微信/微博API 的规范,将来有新的分享渠道也可以按照此方法进行绑定
 *
 */
public interface ShareApi {

    boolean share(ShareEntity shareEntity);

    boolean isInstall();

}
