/*
 * Checked exception raised when script is run before the page finishes loading.
 */
package com.chinamobile.js.pluginsupport.html;

/**
 * 插件页面未加载完成异常
 *
 */
public class PageNotReadyException extends Exception{
	private static final long serialVersionUID = 1L;
	
	public PageNotReadyException(){
		
	}
}
