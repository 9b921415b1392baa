/*
 * Result states for a side-menu operation: ok, failed, or refresh.
 */
package com.welvitor.homecare.resideMenu;

public enum ResideMenuState {
	/**
	 * 操作正常
	 */
	RESIDE_MENU_STATE_OK,
	/**
	 * 操作失败
	 */
	RESIDE_MENU_STATE_FAILT,
	/**
	 * 操作重新刷新
	 */
	RESIDE_MENU_STATE_REFLASH
}
