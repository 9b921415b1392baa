package com.welvitor.homecare.entity.sechost;

import com.welvitor.homecare.entity.HostState;

import java.io.Serializable;

// SecHost(布防)状态定义
public final class SecHostState extends HostState implements Serializable {
}
