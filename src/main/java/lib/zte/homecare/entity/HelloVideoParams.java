/*
 * Holds an id, an image URL and a video URL as public fields, read back through three getters.
 */
package lib.zte.homecare.entity;

import java.io.Serializable;

public class HelloVideoParams implements Serializable {
    public String oid;
    public String imageurl;
    public String videourl;

    public String getOid(){
        return oid;
    }
    public String getImageUrl(){
        return imageurl;
    }

    public String getVideoUrl(){
        return videourl;
    }

}
