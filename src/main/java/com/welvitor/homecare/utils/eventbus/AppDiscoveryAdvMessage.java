package com.welvitor.homecare.utils.eventbus;

//app发现导航页广告
public class AppDiscoveryAdvMessage {
}
