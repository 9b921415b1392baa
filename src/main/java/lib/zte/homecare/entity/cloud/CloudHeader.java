/*
 * Builds HTTP request headers from an authorization value and a language, adding a fixed JSON
 * content type.
 */
package lib.zte.homecare.entity.cloud;

import java.util.HashMap;
import java.util.Map;

public class CloudHeader {
    public static final String Content_Type = "Content-Type";
    public static final String Authorization = "Authorization";
    public static final String Accept_Language = "Accept-Language";

    public String authorization;
    public String language;
    /**
     * Created once in the constructor and reused by every toMap call rather than rebuilt each
     * time.
     */
    public Map<String, String> map;

    public CloudHeader(String authorization, String language) {
        this.authorization = authorization;
        this.language = language;
        this.map = new HashMap<>();
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getLanguage() {
        return language;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Overwrites the three entries on each call and returns the same map instance, so setter
     * changes only show up after the next toMap. A caller that edits the returned map also edits
     * this object's map. A null authorization or language goes in as a null value, which HashMap
     * allows.
     */
    public Map<String, String> toMap() {
        map.put(Content_Type, "application/json");
        map.put(Authorization, authorization);
        map.put(Accept_Language, language);
        return map;
    }
}
