/*
 * Describes one group of stream data: an id, a frame URL, separate encryption method and key pairs
 * for the frame and for cloud data, a frame rate and a pair of stream bounds. Gson fills the
 * renamed fields from keys such as vframe_mediakey and cloud_encryptmethod. Groups compare by
 * streamts, so a list of them can be put in ascending streamts order with the standard sort.
 */
package lib.zte.homecare.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TsGroup implements Serializable,Comparable{


    public String oid;
    public String vframeurl;

    @SerializedName("vframe_encryptmethod")
    public int frameEncryptmethod;

    @SerializedName("vframe_mediakey")
    public String frameMediakey;

    @SerializedName("cloud_encryptmethod")
    public int cloudEncryptmethod;

    @SerializedName("cloud_mediakey")
    public String cloudMEdiakey;

    /**
     * Starts at 0, so a JSON record without fps leaves it 0.
     */
    @SerializedName("fps")
    public int fps=0;

    /**
     * Boxed Long so an absent value stays null rather than 0.
     */
    public Long streamte;

    public Long streamts;

    public String stream;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getVframeurl() {
        return vframeurl;
    }

    public void setVframeurl(String vframeurl) {
        this.vframeurl = vframeurl;
    }

    public int getFrameEncryptmethod() {
        return frameEncryptmethod;
    }

    public void setFrameEncryptmethod(int frameEncryptmethod) {
        this.frameEncryptmethod = frameEncryptmethod;
    }

    public String getFrameMediakey() {
        return frameMediakey;
    }

    public void setFrameMediakey(String frameMediakey) {
        this.frameMediakey = frameMediakey;
    }

    public int getCloudEncryptmethod() {
        return cloudEncryptmethod;
    }

    public void setCloudEncryptmethod(int cloudEncryptmethod) {
        this.cloudEncryptmethod = cloudEncryptmethod;
    }

    public String getCloudMEdiakey() {
        return cloudMEdiakey;
    }

    public void setCloudMEdiakey(String cloudMEdiakey) {
        this.cloudMEdiakey = cloudMEdiakey;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public Long getStreamte() {
        return streamte;
    }

    public void setStreamte(Long streamte) {
        this.streamte = streamte;
    }

    public Long getStreamts() {
        return streamts;
    }

    public void setStreamts(Long streamts) {
        this.streamts = streamts;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    /**
     * Compares streamts values ascending, e.g. 100 sorts before 250; both groups must have
     * streamts set and the argument must be a TsGroup, or the call throws.
     */
    @Override
    public int compareTo(Object o) {
        return streamts.compareTo(((TsGroup)o).getStreamts());
    }
}
