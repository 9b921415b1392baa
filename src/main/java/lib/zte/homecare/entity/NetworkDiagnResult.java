/*
 * Holds the result of a network diagnosis as Gson reads it from JSON, with the keys edtime,
 * edstatus and rssi landing in timestamp, status and signal. The int constants give the values
 * wantype and status are expected to take.
 */
package lib.zte.homecare.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 网络环境检测结果
 * 
 */
public class NetworkDiagnResult implements Serializable {

	public static final int WANTYPE_UNKNOWN = 0;// 未知
	public static final int WANTYPE_ETH = 1;// 以太网
	public static final int WANTYPE_WLAN = 2;// 无线

	public static final int STATUS_INIT = 0;// 初始状态
	public static final int STATUS_WORKING = 1;// 正在诊断
	public static final int STATUS_SUCCESS = 2;// 诊断成功
	public static final int STATUS_FAIL = 3;// 诊断失败

	/**
	 * Nothing in this class clamps falsecca to this limit; setFalsecca stores any value.
	 */
	public static final int FALSECCA_UPPER_LIMIT = 1000; // falsecca的上限

	@SerializedName("edtime")
	public long timestamp;// 完成时间戳
	@SerializedName("wantype")
	public int wantype;// WAN类型

	/**
	 * One of STATUS_INIT through STATUS_FAIL, 0 to 3; a JSON record without edstatus leaves the
	 * default 0, which reads as STATUS_INIT.
	 */
	@SerializedName("edstatus")
	public int status;// 诊断结果

	@SerializedName("rssi")
	public int signal;// 无线信号强度

	@SerializedName("speed")
	public int speed;// 网络速度

	@SerializedName("falsecca")
	public int falsecca;// 虚接质量评估结果，上限见FALSECCA_UPPER_LIMIT

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getWantype() {
		return wantype;
	}

	public void setWantype(int wantype) {
		this.wantype = wantype;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSignal() {
		return signal;
	}

	public void setSignal(int signal) {
		this.signal = signal;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getFalsecca() {
		return falsecca;
	}

	public void setFalsecca(int falsecca) {
		this.falsecca = falsecca;
	}

}
