/*
 * Builds and queues the app's HTTP calls to its camera service: each static method fills a
 * parameter map, in most cases starting with the session value from AppApplication.access_token,
 * joins getServerURL with getQuery to form the URL, and hands a JsonObjectRequest to MyVolley. No
 * request body is passed, so Volley sends each call as a GET and every argument travels in the
 * query string. Most methods take a ResponseHandler that serves as both the success and the error
 * listener, while listSecHost parses its own reply and posts the result on EventBus. Each request
 * shown sends the same User-Agent header, bypasses the response cache, and carries the time zone,
 * app type and locale that getQuery adds, with the zone offset cached in the static
 * timeOffsetInSecond.
 */
package com.ValbeTec.camera.utils.volley;

import android.os.Build;
import android.text.TextUtils;

import com.ValbeTec.camera.utils.ExceptionHandler;
import com.ValbeTec.camera.utils.eventbus.ListSecHostMessage;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.entity.sechost.SecHost;
import com.welvitor.homecare.utils.CoverityFile;
import com.welvitor.homecare.utils.MyServerHost;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.zte.homecare.volley.MyVolley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and nothing is ever instantiated, so the only state shared between calls
 * is userAgent and timeOffsetInSecond, both of which any thread that builds a request reads and
 * may write.
 */
public class HomecareRequest
{
	/**
	 * Passed along with every request this class queues through MyVolley, so all of them carry the
	 * same tag.
	 */
	public static final String TAG = "HomecareRequest";
	/**
	 * -1 means the offset has not been read yet. getQuery fills it on its first call and reuses it
	 * afterwards, so a device zone change after that is only picked up if the field is set back to
	 * -1. For example, a zone eight hours east of UTC gives 28800.
	 */
	public static long timeOffsetInSecond = -1;

	/**
	 * Computed once when the class loads. The field is public and not final, so code elsewhere may
	 * replace it; getUserAgent returns whatever value it holds at that moment.
	 */
	public static String userAgent = CoverityFile.getInstance().HomecareRequest();

	/**
	 * Each anonymous request below calls this from getHeaders. The header therefore reflects
	 * userAgent at the time Volley builds the headers, not at the time the request object was
	 * created.
	 */
	public static String getUserAgent()
	{
		return userAgent;
	}

	/**
	 * Sends one usage record for an object, with the duration and visit time as plain decimal
	 * text, for example a durSec of 90 becomes "90".
	 */
	public static void addUserLog(String oid, String cname, long durSec, long visittime, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		reqParams.put("cname", cname);
		reqParams.put("dursec", durSec + "");
		reqParams.put("visittime", visittime + "");

		// getServerURL ends with "?" and getQuery returns pairs with no leading "&", so the two
		// join straight into host + path + "?sid=...&oid=...". This concatenation order must be
		// kept in every method.
		String url = getServerURL("/api/add-user-log") + getQuery(reqParams);

		// Passing null as the JSON body makes Volley use GET. The same responseHandler fills both
		// listener slots, so it has to handle both the parsed JSONObject and the VolleyError.
		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			// The map returned here replaces Volley's default headers for this request, so
			// User-Agent is the only header set by this class.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		// With caching off, every call reaches the server, which matters for calls that change
		// state and for replies that must be current.
		request.setShouldCache(false);
		// Queued with TAG. The actual dispatch and the later callbacks to responseHandler happen
		// off this method, which returns at once.
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Sends the registration code under the key "regcode" together with the object id and session,
	 * to the bind-camera endpoint.
	 */
	public static void bindCamera(String oid, String regCode, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("regcode", regCode);
		reqParams.put("oid", oid);

		String url = getServerURL("/api/bind-camera") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Same parameters as bindCamera plus "odm", sent to the bind-sechost endpoint instead.
	 */
	public static void bindSecHost(String oid, String odm, String regCode, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("regcode", regCode);
		reqParams.put("oid", oid);
		reqParams.put("odm", odm);

		String url = getServerURL("/api/bind-sechost") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Sends firmware release id and version to the v3 fwrefresh endpoint.
	 */
	public static void cameraRomUpdate(String oid, String fwrlsid, String fwrlsver, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		// Both values are mapped from null to "" because getQuery hands every value straight to
		// URLEncoder.encode; an empty value is still sent as "fwrlsid=" rather than dropped.
		reqParams.put("fwrlsid", fwrlsid == null ? "" : fwrlsid);
		reqParams.put("fwrlsver", fwrlsver == null ? "" : fwrlsver);

		String url = getServerURL("/api/v3/set-camera-fwrefresh") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * One of the few calls that can run without a session, since sid is optional here.
	 */
	public static void challenge(String usrname, String action, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();

		reqParams.put("username", usrname);
		reqParams.put("action", action);
		// Before sign-in the token is empty, so the query then holds only username, action and
		// getQuery's localtz, apptype and locale; once signed in, sid is added too.
		if (!TextUtils.isEmpty(AppApplication.access_token))
		{
			reqParams.put("sid", AppApplication.access_token);
		}

		String url = getServerURL("/api/challenge") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		// Overrides Volley's default policy: the first attempt waits 10000 ms, one retry is
		// allowed, and the retry timeout grows by Volley's default backoff multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(
				10000,
				1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * The old password goes out under "phrase" and the new one under "newphrase", both URL-encoded
	 * into the query string by getQuery.
	 */
	public static void changePassword(String username, String oldPwd, String newPwd, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("username", username);
		reqParams.put("phrase", oldPwd);
		reqParams.put("newphrase", newPwd);
		reqParams.put("sid", AppApplication.access_token);
		String url = getServerURL("/api/change-password") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Removes the listed ids via the ivideo remove endpoint; emids is sent as one value, so any
	 * list formatting is up to the caller.
	 */
	public static void delHelloVideo(String oid, String emids, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		// getQuery encodes values but appends keys as they are, so this key yields
		// "rmtype=emids&emids=<encoded emids>", producing two query parameters from one map entry.
		reqParams.put("rmtype=emids&emids", emids);

		String url = getServerURL("/api/ivideo/remove") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Requests diagnostic data for one object id; only the session and oid are added before
	 * getQuery.
	 */
	public static void diagnoseCamera(String oid, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);

		String url = getServerURL("/api/get-camera-diagnose") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Sends firmware version and device type along with the object id to the v3 set-format-sdc
	 * endpoint.
	 */
	public static void formatTFCard(String oid, String fwVersion, String devType, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("fwversion", fwVersion);
		reqParams.put("oid", oid);
		reqParams.put("devtype", devType);

		String url = getServerURL("/api/v3/set-format-sdc") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);

	}

	/**
	 * Sends a single stream timestamp to the non-v3 cloud tsgroups path; getTsGroups uses the v3
	 * path with a start/end window instead.
	 */
	public static void getCameraTsGroup(String oid, long streamTs, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		reqParams.put("streamts", streamTs + "");

		String url = getServerURL("/api/cloud/get-camera-tsgroups") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Sends one or more ids as a single value under "oids"; getFWVersion calls the same endpoint
	 * with a single "oid".
	 */
	public static void getCapability(String OIDs, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oids", OIDs);

		String url = getServerURL("/api/get-host-capability-model") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * devtype is fixed to "android" so the server can pick the package list for this platform.
	 */
	public static void getCloudPkgType(String oid, boolean history,
	                                   ResponseHandler responseHandler)
	{

		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		reqParams.put("devtype", "android");
		// The history flag is sent only when true, as "1"; when false the key is absent rather
		// than "0".
		if (history)
		{
			reqParams.put("history", "1");
		}

		String url = getServerURL("/api/v3/cloud/get-cloud-storage-curpkgs") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Needs only the session; the query carries sid plus getQuery's additions.
	 */
	public static void getCloudPkgs(ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);

		String url = getServerURL("/api/v3/cloud/get-storage-pkgs") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Same endpoint as getCapability, but passes one id under "oid" rather than a list under
	 * "oids".
	 */
	public static void getFWVersion(String oid, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);

		String url = getServerURL("/api/get-host-capability-model") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * type is fixed to "rsync" for the v3 get-local-stor-sync-channel endpoint.
	 */
	public static void getLocalRsyncRelay(String oid, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		reqParams.put("type", "rsync");

		String url = getServerURL("/api/v3/get-local-stor-sync-channel") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	// 获取OSS秘钥
	public static void getOSSToken(String oid, String ext,
	                               ResponseHandler responseHandler)
	{
		// rsctype is fixed to "vshare" and storedays to "7"; only the object id and file extension
		// come from the caller.
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		reqParams.put("rsctype", "vshare");
		reqParams.put("ext", ext);
		reqParams.put("storedays", "7");
		String url = getServerURL("/api/v3/get-ossupload-token") + getQuery(reqParams);
		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Sends the object id and package id with devtype fixed to "android", matching
	 * getCloudPkgType.
	 */
	public static void getPayInfo(String oid, String pkgid, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		reqParams.put("pkgid", pkgid);
		reqParams.put("devtype", "android");

		String url = getServerURL("/api/v3/cloud/get-storage-payinfo") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Adds the local timezone, app type and locale to the parameters and turns them into a query string
	 * with URL encoded values.
	 *
	 * @param params The map containing all query parameters.
	 * @return Query string built from the parameters, without a leading '&'
	 */
	public static String getQuery(Map<String, String> params)
	{
		// The sentinel check makes the Calendar lookup happen once; ZONE_OFFSET is in
		// milliseconds, so dividing by 1000 gives seconds, e.g. 3600000 becomes 3600.
		if (timeOffsetInSecond == -1)
		{
			// Raw zone offset only; daylight saving is not applied.
			timeOffsetInSecond = (Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 1000);
		}
		// This mutates the caller's map, so the three added keys also remain in reqParams after
		// the call.
		params.put("localtz", timeOffsetInSecond + "");
		// A caller-supplied apptype wins; otherwise "3" is sent. None of the methods here set
		// apptype, so they all send "3".
		if (!params.containsKey("apptype"))
		{
			params.put("apptype", "3");
		}
		// The country part is prefixed with "_" only when present, so the locale becomes, for
		// example, "en_US", or just "en" when the configuration has no country.
		String country = AppApplication.getInstance().getResources().getConfiguration().locale.getCountry();
		if (!TextUtils.isEmpty(country))
		{
			country = "_" + country;
		}
		String locale = AppApplication.getInstance().getResources().getConfiguration().locale.getLanguage() + country;
		params.put("locale", locale);
		StringBuilder result = new StringBuilder();
		// HashMap iteration order is unspecified, so parameters may appear in any order in the
		// URL; the server must not depend on order.
		for (Map.Entry<String, String> entry : params.entrySet())
		{
			try
			{
				// Only values are URL-encoded as UTF-8; keys go in unchanged, which is why a key
				// containing "=" and "&" can inject extra pairs.
				result.append("&").append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e)
			{
				// On an encoding failure the pair is left out, the stack trace is printed only
				// when logging is on, and ExceptionHandler is given the error; building continues
				// with the next entry.
				if (LogSwitch.isLogOn)
					e.printStackTrace();
				ExceptionHandler.handleError(AppApplication.getAppContext(), e);
			}
		}

		// Each pair was written with a leading "&"; substring(1) drops the first one. The map
		// always holds localtz and locale by now, so the builder is never empty here.
		return result.toString().substring(1);
	}

	/**
	 * Fetches server information using only the session value.
	 */
	public static void getServerInfo(ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);

		String url = getServerURL("/api/server-info") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Returns HOSTNAME + path + "?", e.g. "/api/keep-alive" becomes HOSTNAME + "/api/keep-alive?",
	 * ready for getQuery's output to be appended.
	 */
	public static String getServerURL(String actionURI)
	{
		return MyServerHost.HOSTNAME + actionURI + "?";
	}

	/**
	 * Looks up one object id at the v3 vsquare get-pubcam endpoint.
	 */
	public static void getSharedCamera(String oid, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);

		String url = getServerURL("/api/v3/vsquare/get-pubcam") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Requests the camera snapshot for one object id from the v3 endpoint.
	 */
	public static void getSnapShot(String oid, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);

		String url = getServerURL("/api/v3/get-camera-snapshot") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * reqType and quality are always sent as decimal text; encryptMode is optional.
	 */
	public static void getToken(String oid, int reqType, int quality, int encryptMode, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		reqParams.put("reqtype", reqType + "");
		reqParams.put("quality", quality + "");
		// -1 means "not specified": the encryptmode key is then left out entirely rather than sent
		// as "-1".
		if (encryptMode != -1)
		{
			reqParams.put("encryptmode", encryptMode + "");
		}

		String url = getServerURL("/api/v3/get-stream-token") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * days counts back from today and must not be null, because it is unboxed in the arithmetic
	 * and in the comparison below.
	 */
	public static void getTsGroups(String oid, Long days, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		// 0 is sent for today and 1 for any other day offset, including negative ones.
		reqParams.put("date", (days == 0 ? 0 : 1) + "");

		// Truncates the current local time to midnight, so todayStart is the start of today in
		// seconds since the epoch.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		long todayStart = calendar.getTimeInMillis() / 1000;
		// startts = todayStart - days*86400 and endts = todayStart - (days-1)*86400, a one-day
		// window: days 0 gives today's midnight to tomorrow's, days 1 gives yesterday's midnight
		// to today's.
		reqParams.put("startts", String.valueOf((todayStart - days * 24L * 60L * 60L)));
		reqParams.put("endts", String.valueOf((todayStart - (days - 1) * 24L * 60L * 60L)));

		String url = getServerURL("/api/v3/cloud/get-camera-tsgroups") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Fetches ts info for one stream of an object from the v3 cloud endpoint.
	 */
	public static void getTsInfo(String oid, String stream,
	                             ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		// stream + "" turns a null stream into the text "null", so URLEncoder always receives a
		// non-null value here.
		reqParams.put("stream", stream + "");

		String url = getServerURL("/api/v3/cloud/get-camera-tsinfos")
				+ getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Sends only the session value; responseHandler receives the server's reply for it.
	 */
	public static void keepAlive(ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);

		String url = getServerURL("/api/keep-alive") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Lists cameras for the current session and, like challenge and listHosts, uses a custom retry
	 * policy.
	 */
	public static void listCamera(ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);

		String url = getServerURL("/api/list-camera") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};
		// 10000 ms initial timeout with one retry, replacing Volley's shorter default timeout for
		// this list call.
		request.setRetryPolicy(
			new DefaultRetryPolicy(
				10000,
				1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * The ids go under "oid" and mark is sent as "ts_start", so the caller supplies the start
	 * point as text.
	 */
	public static void listCameraCautions(String oids, String mark, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oids);
		reqParams.put("ts_start", mark);

		String url = getServerURL("/api/list-camera-cautions") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * The ids are sent under the key "cids", not "oid" or "oids" as in the other list calls.
	 */
	public static void listCameraStatus(String OIDs, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("cids", OIDs);

		String url = getServerURL("/api/list-camera-state") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Every filter except show is optional: a null boxed value or empty string leaves its key out
	 * of the query.
	 */
	public static void listEmDetail(Integer odm, String oid, Integer cate,
	                                String emid, boolean isList, Long ts, Integer pageSize,
	                                ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		// odm, cate, ts and pageSize are boxed so that null can mean "not sent"; non-null values
		// are sent as decimal text.
		if (odm != null)
		{
			reqParams.put("odm", odm + "");
		}
		if (!TextUtils.isEmpty(oid))
		{
			reqParams.put("oid", oid);
		}
		if (cate != null)
		{
			reqParams.put("cate", cate + "");
		}
		if (!TextUtils.isEmpty(emid))
		{
			reqParams.put("emid", emid);
		}
		// The show value is "list" when isList is true and "signle", spelled as it stands,
		// otherwise.
		reqParams.put("show", isList ? "list" : "signle");
		if (ts != null)
		{
			reqParams.put("ts", ts + "");
		}
		if (pageSize != null)
		{
			reqParams.put("pagesize", pageSize + "");
		}

		String url = getServerURL("/api/v3/emc/list-emc-detail") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * odmid is sent as "odm" and ccids under "oid", both to the v3 list-emc-summary endpoint.
	 */
	public static void listEmcSummary(int odmid, String ccids, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("odm", odmid + "");
		reqParams.put("oid", ccids);

		String url = getServerURL("/api/v3/emc/list-emc-summary") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Lists hosts for the session with the same 10000 ms, one-retry policy as listCamera.
	 */
	public static void listHosts(ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);

		String url = getServerURL("/api/list-hosts") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		// The retry policy is set before queuing; setting it after addToRequestQueue could race
		// with dispatch.
		request.setRetryPolicy(
			new DefaultRetryPolicy(
				10000,
				1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Unlike the other methods, this one takes no handler: the reply is turned into a List of
	 * SecHost and delivered as a sticky EventBus message.
	 */
	public static void listSecHost()
	{

		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);

		String url = getServerURL("/api/sechost/list-sechost") + getQuery(reqParams);

		// The error listener is null, so a network or server error produces no callback and no
		// event; subscribers see nothing new in that case.
		JsonObjectRequest request = new JsonObjectRequest(url, null, new Response
				.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jsonObject)
			{
				try
				{
					// Reads the "result" array from the reply; a missing or non-array value throws
					// JSONException, caught below.
					JSONArray resultArray = jsonObject.getJSONArray("result");
					Gson gson = new Gson();
					// The anonymous TypeToken subclass keeps the generic List<SecHost> type at
					// runtime so Gson can build a typed list from the array's JSON text.
					Type listType = new TypeToken<List<SecHost>>()
					{
					}.getType();
					List<SecHost> secHostList = gson.fromJson(
							resultArray.toString(), listType);

					ListSecHostMessage listSecHostMessage = new
							ListSecHostMessage(secHostList);
					// postSticky keeps the last message, so a subscriber that registers later
					// still receives the most recent host list.
					EventBus.getDefault().postSticky(listSecHostMessage);
				} catch (JSONException e)
				{
					if (LogSwitch.isLogOn)
						e.printStackTrace();
				}
			}
		}, null)
		{
			// Same single User-Agent header as the other requests, reached through the class name
			// from inside the anonymous subclass.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", HomecareRequest.getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Sends the ids under "oid" to the vsquare list-pubcams endpoint along with the session value.
	 */
	public static void listSharedCamera(String OIDs, String userid, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", OIDs);

		String url = getServerURL("/api/vsquare/list-pubcams") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * count is sent as "limit" and from as "ts", both as decimal text.
	 */
	public static void listhellovideo(String oid, int count,
	                                  long from, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		reqParams.put("limit", Integer.toString(count));
		reqParams.put("ts", Long.toString(from));

		String url = getServerURL("/api/ivideo/list") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Signs in without a session value; captcha and csessionid are included only when non-empty.
	 */
	public static void login(String username, String phrase, String captcha, String csessionid, ResponseHandler
			responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();

		reqParams.put("username", username);
		reqParams.put("phrase", phrase);
		reqParams.put("osname", "android");
		// Spaces are stripped from the device model, e.g. "Pixel 7 Pro" becomes "Pixel7Pro", and
		// osname is fixed to "android".
		reqParams.put("udev", Build.MODEL.replace(" ", ""));
		// An empty or null captcha leaves the key out, so a first attempt without a captcha sends
		// only the credentials and device fields.
		if (!TextUtils.isEmpty(captcha))
		{
			reqParams.put("captcha", captcha);
		}
		if (!TextUtils.isEmpty(csessionid))
		{
			reqParams.put("csessionid", csessionid);
		}

		String url = getServerURL("/api/signin") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Exchanges an external token at the sso login endpoint with target fixed to "cm"; no session
	 * value is sent.
	 */
	public static void loginMobileBox(String token, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();

		reqParams.put("target", "cm");
		reqParams.put("token", token);

		String url = getServerURL("/api/sso/login") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Sends a caution id with the session to the notify-camera-caution endpoint.
	 */
	public static void notifyCaution(String ccid, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("ccid", ccid);
		reqParams.put("sid", AppApplication.access_token);

		String url = getServerURL("/api/notify-camera-caution") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * action is sent as its decimal text to the v3 ptz-ctrl endpoint.
	 */
	public static void ptzControl(String oid, int action, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		reqParams.put("action", "" + action);

		String url = getServerURL("/api/v3/ptz-ctrl") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Passes oid, ccid and state as given, together with the session value.
	 */
	public static void removeCameraCautions(String oid, String ccid, String state, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		reqParams.put("ccid", ccid);
		reqParams.put("state", state);

		String url = getServerURL("/api/remove-camera-cautions") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Removes entries within a ctime_start to ctime_end range, with settype fixed to "date".
	 */
	public static void removeEmc(String oid, String odm, String emid, int action, int cate, long ctime_start, long
			ctime_end, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		// oid and odm are sent only when non-empty; emid, action, cate and the two times are
		// always sent.
		if (!TextUtils.isEmpty(oid))
		{
			reqParams.put("oid", oid);
		}
		reqParams.put("emid", emid);
		if (!TextUtils.isEmpty(odm))
		{
			reqParams.put("odm", odm);
		}
		reqParams.put("action", action + "");
		reqParams.put("cate", cate + "");
		reqParams.put("ctime_start", ctime_start + "");
		reqParams.put("ctime_end", ctime_end + "");
		//settype=date|multisel
		reqParams.put("settype", "date");

		String url = getServerURL("/api/v3/emc/remove-emc") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Uses the same endpoint as removeEmc but with settype "multisel" and an emids list in place
	 * of a time range; all keys are always sent.
	 */
	public static void removeSelectEmcList(String oid, String odm, String emid, String emids, int action, int cate, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		reqParams.put("emid", emid);
		reqParams.put("emids", emids);
		reqParams.put("odm", odm + "");
		reqParams.put("action", action + "");
		reqParams.put("cate", cate + "");
		reqParams.put("settype", "multisel");

		String url = getServerURL("/api/v3/emc/remove-emc") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Sends the verification code as "vcode" and the new password as "password"; no session value
	 * is sent.
	 */
	public static void resetPasswordMobile(String username, String captcha, String newpassword, ResponseHandler
			responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();

		reqParams.put("username", username);
		reqParams.put("vcode", captcha);
		reqParams.put("password", newpassword);

		String url = getServerURL("/api/reset-password-mobile") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * enable is an int and is sent as its decimal text, e.g. 1 becomes "1".
	 */
	public static void setAutoTrack(String oid, int enable, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		reqParams.put("enable", enable + "");

		String url = getServerURL("/api/v3/set-autotrack-setting") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Sends the cloud storage setting for one object id to the v3 endpoint.
	 */
	public static void setCloudSetting(String oid, boolean enable, int priStrategy, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		// The boolean goes out as "true" or "false", while priStrategy is sent as a decimal
		// number.
		reqParams.put("enabled", enable + "");
		reqParams.put("pristrategy", priStrategy + "");

		String url = getServerURL("/api/v3/set-cloud-storage-setting") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * odm and status are sent as decimal text to the sechost set-sechost-defence endpoint.
	 */
	public static void setDefence(String oid, int odm, int status, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		reqParams.put("odm", odm + "");
		reqParams.put("status", status + "");

		String url = getServerURL("/api/sechost/set-sechost-defence") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Same parameter layout as removeEmc, including the optional oid and odm and settype "date",
	 * but sent to the set-emc-read endpoint.
	 */
	public static void setEmcRead(String oid, String odm, String emid, int action, int cate, long ctime_start, long
			ctime_end, ResponseHandler responseHandler)
	{

		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		if (!TextUtils.isEmpty(oid))
		{
			reqParams.put("oid", oid);
		}
		reqParams.put("emid", emid);
		if (!TextUtils.isEmpty(odm))
		{
			reqParams.put("odm", odm);
		}
		reqParams.put("action", action + "");
		reqParams.put("cate", cate + "");
		reqParams.put("ctime_start", ctime_start + "");
		reqParams.put("ctime_end", ctime_end + "");
		reqParams.put("settype", "date");
		String url = getServerURL("/api/v3/emc/set-emc-read") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Only the settings passed as non-null are sent, so a caller can change one value and leave
	 * the rest untouched on the server side.
	 */
	public static void setMedia(String oid, Integer brightness, Integer nightmode, Integer quality, Integer mirror, Integer voice, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);

		if (nightmode != null)
		{
			reqParams.put("nightmode", nightmode + "");
		}
		if (brightness != null)
		{
			reqParams.put("brightness", brightness + "");
		}
		if (quality != null)
		{
			reqParams.put("quality", quality + "");
		}
		if (mirror != null)
		{
			reqParams.put("mirror", mirror + "");
		}
		// The voice argument is sent under the key "volume".
		if (voice != null)
		{
			reqParams.put("volume", voice + "");
		}

		String url = getServerURL("/api/v3/set-media-setting") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Sends two schedule slots, each with its enabled flag as "true"/"false" plus daypart and
	 * weekdays text, along with wholeday, susceptiveness, firmware version and device type.
	 */
	public static void setMotiondetectSetting(String devType, String oid, boolean enable1, boolean enable2,
	                                          boolean wholeday, String daypart1, String daypart2, String weekdays1,
	                                          String weekdays2, String fwversion, int susceptiveness, ResponseHandler
			                                          responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		reqParams.put("enabled1", enable1 + "");
		reqParams.put("daypart1", daypart1);
		reqParams.put("weekdays1", weekdays1);
		reqParams.put("enabled2", enable2 + "");
		reqParams.put("daypart2", daypart2);
		reqParams.put("weekdays2", weekdays2);
		reqParams.put("wholeday", wholeday + "");
		reqParams.put("susceptiveness", susceptiveness + "");
		reqParams.put("fwversion", fwversion);
		reqParams.put("devtype", devType);

		String url = getServerURL("/api/v3/set-motiondetect-setting") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * action is sent as decimal text to the v3 set-rtmp-status endpoint.
	 */
	public static void setRtmpStatus(String oid, int action, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		reqParams.put("action", action + "");

		String url = getServerURL("/api/v3/set-rtmp-status") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * odm and action are sent as decimal text to the sechost set-sechost-test endpoint.
	 */
	public static void setSecHostTest(String oid, int odm, int action, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		reqParams.put("odm", odm + "");
		reqParams.put("action", action + "");

		String url = getServerURL("/api/sechost/set-sechost-test") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * devType + "" turns a null devType into the text "null"; sn is included only when non-null.
	 */
	public static void setSecParam(String devType, String oid, String sn, String key, String value, String valtype, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("devtype", devType + "");
		reqParams.put("oid", oid);
		// A null sn leaves the key out instead of sending an empty value.
		if (sn != null)
		{
			reqParams.put("sn", sn);
		}
		reqParams.put("key", key);
		reqParams.put("value", value);
		reqParams.put("valtype", valtype);

		String url = getServerURL("/api/sechost/set-dev-param") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Sends two schedule slots and the storage options for one object id to the v3
	 * set-storage-setting endpoint.
	 */
	public static void setStorageSetting(String oid, String quality, boolean enable1, boolean enable2,
	                                     boolean wholeday, boolean wr, int mode,
	                                     String daypart1, String daypart2, String weekdays1, String weekdays2,
	                                     String devType, String type, String fwversion, String path, boolean dlnaStatus,
	                                     ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("quality", quality);
		reqParams.put("oid", oid);
		reqParams.put("enabled1", enable1 + "");
		reqParams.put("daypart1", daypart1);
		reqParams.put("weekdays1", weekdays1);
		reqParams.put("enabled2", enable2 + "");
		reqParams.put("daypart2", daypart2);
		reqParams.put("weekdays2", weekdays2);
		reqParams.put("wholeday", wholeday + "");
		reqParams.put("mode", mode + "");
		// wr is sent under "write_on_trigger" as "true" or "false", like the other boolean flags
		// in this method.
		reqParams.put("write_on_trigger", wr + "");
		reqParams.put("fwversion", fwversion);
		reqParams.put("type", type);
		reqParams.put("devtype", devType);
		reqParams.put("path", path);
		// Unlike the other flags here, dlnastatus is encoded as "1" or "0".
		reqParams.put("dlnastatus", dlnaStatus ? "1" : "0");

		String url = getServerURL("/api/v3/set-storage-setting") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Sends one id under "mid" with the object id and session to the ivideo read endpoint.
	 */
	public static void setiVideoRead(String oid, String mid, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		reqParams.put("mid", mid);

		String url = getServerURL("/api/ivideo/read") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * status is sent under "enabled" as decimal text, not as "true"/"false".
	 */
	public static void setiVideoStatus(String oid, String devType, int status, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		reqParams.put("enabled", String.valueOf(status));
		reqParams.put("devtype", devType);

		String url = getServerURL("/api/v3/set-ivideo-status") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Sends the current session value to the signout endpoint; the local access_token is not
	 * changed here.
	 */
	public static void signOut(ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);

		String url = getServerURL("/api/signout") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Same parameter names as resetPasswordMobile, "vcode" and "password", sent to the
	 * signup-mobile endpoint without a session.
	 */
	public static void signupMobile(String username, String captcha, String password, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();

		reqParams.put("username", username);
		reqParams.put("vcode", captcha);
		reqParams.put("password", password);

		String url = getServerURL("/api/signup-mobile") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * idx is sent under "seq" as decimal text.
	 */
	public static void turnView(String oid, int idx, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		reqParams.put("seq", idx + "");

		String url = getServerURL("/api/v3/turn-view-setting") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Same endpoint as unbindHosts but without odm.
	 */
	public static void unBindSecHost(String oid, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);

		String url = getServerURL("/api/unbind-host") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Sends oid and odm to the same unbind-host endpoint that unBindSecHost uses.
	 */
	public static void unbindHosts(String oid, int odm, ResponseHandler responseHandler)
	{
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("sid", AppApplication.access_token);
		reqParams.put("oid", oid);
		reqParams.put("odm", odm + "");

		String url = getServerURL("/api/unbind-host") + getQuery(reqParams);

		JsonObjectRequest request = new JsonObjectRequest(url, null, responseHandler, responseHandler)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", getUserAgent());
				return headers;
			}
		};

		request.setShouldCache(false);
		MyVolley.getInstance().addToRequestQueue(request, TAG);
	}
}
