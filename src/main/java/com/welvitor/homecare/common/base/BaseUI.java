package com.welvitor.homecare.common.base;

/**
 * 
 * <b>使用场景描述：</b><br />
 *	     所有View相关的UI接口类都必须实现此接口
 */
public interface BaseUI 
{

}
