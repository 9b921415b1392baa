package com.welvitor.homecare.utils.diagnosis.cameraNetwork;

public enum DiagnosisStateEnum {
    STATE_NET_INIT, // 正在准备网络环境...
    STATE_NET_FAULT, // 网络检测故障
    STATE_NET_OK, // 网络检测通过
    STATE_SEARCH_FAULT, // 正在搜索故障...
    STATE_SEARCH_OK, // 搜索成功...
    STATE_RECV_FAULT, // 接收日志故障
    STATE_RECV_OK,
    STATE_UP_FILE_FAULT, // 上传日志故障
    STATE_UP_FILE_OK, // 上传日志成功
	STATE_NET_LISTEN_ERROR	//WIFI 关闭
}
