/*
 * One diagnostic row with a fixed int title, a fixed int abnormal-description value, and a mutable
 * status that starts at STATUS_CHECKING. Each of the four on... methods sets status to one of the
 * four constants. They accept calls in any order and any number of times.
 */
package com.welvitor.homecare.entity;

public class NetworkDiagnResultItem {

	public final int title;
	public final int abnormalDesc;
	public int status;

	public final static int STATUS_CHECKING = 0;
	/**
	 * -1 means the check itself failed to run, which is distinct from 2, where the check ran and
	 * found an abnormal result.
	 */
	public final static int STATUS_CHECKING_FAIL = -1;
	public final static int STATUS_NORMAL = 1;
	public final static int STATUS_ABNORMAL = 2;

	public NetworkDiagnResultItem(int title, int abnormalDesc) {
		super();
		this.title = title;
		this.status = STATUS_CHECKING;
		this.abnormalDesc = abnormalDesc;
	}

	public int getTitle() {
		return title;
	}

	public void onNormal() {
		status = STATUS_NORMAL;
	}

	public void onAbnormal() {
		status = STATUS_ABNORMAL;
	}
	
	public void onCheckingFail() {
		status = STATUS_CHECKING_FAIL;
	}

	public void onChecking() {
		status = STATUS_CHECKING;
	}

	public int getStatus() {
		return status;
	}

	public int getAbnormalDesc() {
		return abnormalDesc;
	}

}
