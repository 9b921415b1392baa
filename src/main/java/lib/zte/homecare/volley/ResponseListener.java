/*
 * Per-request callback: onSuccess gets the API path and the parsed result, and onError gets the
 * path and an HTTP or server error code, or -1.
 */
package lib.zte.homecare.volley;

public interface ResponseListener<T>
{
	void onSuccess(String api, T object);
	
	void onError(String api, int errorCode);
}
