/*
 * Offers one reporting entry point for errors given as a Throwable or as a message string.
 */
package com.ValbeTec.camera.utils;

import android.content.Context;

public class ExceptionHandler {
	
	public static void handleError(Context context, Throwable error){
	}
	
	public static void handleError(Context context, String error){
	}
}
