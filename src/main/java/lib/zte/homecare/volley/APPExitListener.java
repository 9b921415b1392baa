/*
 * Callback interface the crash handler invokes after it has written a crash log.
 */
package lib.zte.homecare.volley;

public interface APPExitListener
{
	void onExit();
}
