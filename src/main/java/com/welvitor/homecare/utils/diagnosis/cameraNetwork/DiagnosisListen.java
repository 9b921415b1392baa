/*
 * Callback that the log task calls with each diagnosis state.
 */
package com.welvitor.homecare.utils.diagnosis.cameraNetwork;

public interface DiagnosisListen {
	
	public void diagnosisState(DiagnosisStateEnum state);

}
