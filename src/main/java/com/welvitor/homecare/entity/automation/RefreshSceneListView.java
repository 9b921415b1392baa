package com.welvitor.homecare.entity.automation;

/**
 * 更新场景列表
 */

public class RefreshSceneListView {
}
