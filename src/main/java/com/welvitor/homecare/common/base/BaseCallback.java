/*
 * Callback with a success hook taking T and a failure hook taking E.
 */
package com.welvitor.homecare.common.base;

public interface BaseCallback <T, E>
{
	public void onSucc(T data);

	public void onFail(E error);
}
