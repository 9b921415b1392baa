package com.welvitor.homecare.ui.networkdiagn;

import com.welvitor.homecare.common.base.BaseUI;
import com.welvitor.homecare.entity.NetworkDiagnResultItem;

import java.util.List;

/**
 * Network Diagnosis UI interface<br/>
 * <b>function:</b>Control the actions of Network Diagnosis UI
 */
public interface NetworkDiagnUI extends BaseUI {

    /**
     * The activity calls this itself at the end of creation.
     */
    void onShowReady();

    void onShowWorking(List<NetworkDiagnResultItem> items);

    void onShowResult(List<NetworkDiagnResultItem> items);

}
