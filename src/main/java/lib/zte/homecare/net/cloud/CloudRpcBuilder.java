/*
 * Keeps one process-wide CloudRpc and one request header in static fields. createOrUpdate adds a
 * trailing slash to a non-empty base URL, then either creates the instance or passes the URL to
 * its setBaseURL. createHeader builds the header once and replaces its bearer token on every later
 * call.
 */
package lib.zte.homecare.net.cloud;

import android.support.annotation.NonNull;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.cloud.CloudHeader;

/**
 * Cloud Rpc Builder
 */

public class CloudRpcBuilder {
    public static CloudRpc instance;

    public static CloudHeader header;

    public static CloudRpc createOrUpdate(@NonNull String baseUrl) {
        // Retrofit needs a base URL ending in '/', so ".../api" becomes ".../api/"; an empty
        // string stays empty, making CloudRpc use the server-info URLs.
        if (baseUrl.length() > 0 && !baseUrl.endsWith("/"))
            baseUrl = baseUrl + "/";
        if (instance == null) {
            instance = new CloudRpc(baseUrl);
        } else {
            instance.setBaseURL(baseUrl);
        }
        return instance;
    }

    public static CloudRpc create() {
        return createOrUpdate("");
    }

    public static CloudHeader createHeader() {
        String tokenStr = "Bearer " + ZTEHomecareSDK.getAccessToken();
        if (header == null) {
            String lang;
            // The language is fixed when the header is first built, and substring(0, 2) needs a
            // language code of at least two characters.
            if (ZTEHomecareSDK.getContext().getResources().getConfiguration().locale.getLanguage().toLowerCase()
                    .substring(0, 2).equals("en"))
                lang = "en-US";
            else
                lang = "zh-CN";
            header = new CloudHeader(tokenStr, lang);
        } else {
            header.setAuthorization(tokenStr);
        }
        return header;
    }

    public static CloudRpc create(String baseUrl) {
        return createOrUpdate(baseUrl);
    }

}
