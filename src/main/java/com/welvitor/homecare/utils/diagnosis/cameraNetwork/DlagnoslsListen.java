package com.welvitor.homecare.utils.diagnosis.cameraNetwork;

public interface DlagnoslsListen {
	
	public void dlagnoslsState(DlagnoslsStateEnum state);

}
