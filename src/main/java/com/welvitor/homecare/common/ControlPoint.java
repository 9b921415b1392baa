/*
 * Two control-point constants, left and right, with ordinals 0 and 1.
 */
package com.welvitor.homecare.common;

/**
 *  control point.
 */

public enum ControlPoint
{
	CP_LEFT, CP_RIGHT
}
