/*
 * Callback that receives an error message together with a numeric code.
 */
package lib.zte.homecare;

public interface AppErrorListener
{
	public void onError(String errorMsg, int code);
}
