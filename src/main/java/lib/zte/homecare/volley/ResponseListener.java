package lib.zte.homecare.volley;

/**
 * errorCode is an HTTP status or a server error code, or -1 when neither is available.
 */
public interface ResponseListener
{
	void onSuccess(String api, Object object);
	
	void onError(String api, int errorCode);
}
