package com.talletia.smartlock.sdk;

/**
 * 监听返回接口
 */
public interface ICmdListener {
	/**
	 * 设备登录 回调监听接口
	 */
	public static interface CLListener {
		/**
		 * 设备登录 回调
		 * 
		 * @param uid
		 *            设备UID
		 * @param loginResult
		 *            设备登录结果
		 */
		public void onLoginDevice(String uid, int loginResult);
	}

	/**
	 * 设备私有属性 回调监听接口
	 */
	public static interface DPListener extends ICmdListener {
		/**
		 * 透传指令响应
		 * 
		 * @param uid
		 *            设备uid
		 * @param propertyType
		 *            透传指令类型
		 * @param json
		 *            主体部分
		 */
		public void onDeviceProperty(String uid, String propertyType,
				byte[] json);
	}

	/**
	 * 发现新设备 回调监听接口
	 * 
	 * 
	 */
	public static interface QAListener extends ICmdListener {
		/**
		 * 发现的设备
		 * 
		 * @param proxyId
		 *            (uid)
		 * @param productType
		 *            产品名称
		 * @param pv
		 *            版本号
		 * @param ts
		 *            时间戳
		 * 
		 */
		public void onFindDevice(String proxyId, String productType, int pv,
				long ts);
	}

	/**
	 * Filled by CmdListenerManage.onDeviceJoin, which passes its arguments unchanged. Register it
	 * with addDjListener and remove it with removeDjListener.
	 */
	public static interface DeviceJoinListener extends ICmdListener {
		/**
		 * 
		 * @param mDeviceId
		 *            设备ID
		 * @param errCode
		 *            错误码
		 * @param deviceState
		 *            设备状态
		 */
		public void onDeviceJoin(String mDeviceId, int errCode, int deviceState);
	}

	/**
	 * 读表
	 * 
	 * 
	 */
	public interface TableReadListener extends ICmdListener {
		/**
		 * 接收到读表回调
		 * 
		 * @param deviceId
		 * @param json
		 */
		public void onTableRead(String deviceId, String json);
	}
}
