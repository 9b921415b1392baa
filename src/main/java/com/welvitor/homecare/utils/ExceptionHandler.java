/*
 * Both handleError overloads accept a context and an error or message and do nothing.
 */
package com.welvitor.homecare.utils;

import android.content.Context;

public class ExceptionHandler {
	public static void handleError(final Context ctx, Throwable throwable) {
	}
	

	
	public static void handleError(final Context ctx, String str) {
		
	}


}
