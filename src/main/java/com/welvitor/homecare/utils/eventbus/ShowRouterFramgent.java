package com.welvitor.homecare.utils.eventbus;

//显示路由器
public class ShowRouterFramgent {
}
