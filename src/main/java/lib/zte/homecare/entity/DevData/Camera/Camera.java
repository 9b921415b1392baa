/*
 * Groups a camera's identity fields (oid, name, type), two int values and one nested object per
 * kind of setting, plus its state, ability model and stream settings, each readable through a
 * getter and all but the stream list writable through a setter. Nested objects and lists are
 * stored and returned as they are, so changing a returned object changes this camera's data. Any
 * of them may be null until filled, so a call such as getAudioSetting().getVolume() needs a null
 * check first.
 */
package lib.zte.homecare.entity.DevData.Camera;

import java.io.Serializable;
import java.util.List;

/**
 * A camera's configuration as the server keeps it (config part of get-host-info), with its state and ability model attached.
 */
public class Camera implements Serializable {
    /**
     * Read by both getOid and getCid, so setOid changes what each returns.
     */
    public String oid;
    public String name;
    public String type;
    /**
     * No range is checked; the setter stores any int.
     */
    public int susceptiveness;
    /**
     * Written by setPubstatus and read through GetPubStatus.
     */
    public int pubstatus;
    public CameraState cameraState;
    public CameraModel capAbility;
    public AudioSetting audioSetting;
    public AutotrackSetting autotrackSetting;
    public CloudStorageSetting cloudStorageSetting;
    public HumandetectSetting humandetectSetting;
    public MotiondetectSetting motiondetectSetting;
    public SounddetectSetting sounddetectSetting;
    public StorageSetting storageSetting;
    public VideoSetting videoSetting;
    /**
     * The list itself is returned, so changes made through the getter affect this camera.
     */
    public List<ViewSetting> viewSettings;
    public VoicereminderSetting voicereminderSetting;
    public WiFistrength wiFistrength;
    /** Stream quality per app type (the old camera list's reply). */
    public List<com.welvitor.homecare.entity.StreamSetting> streamsettings;

    /** The camera's id under the name the older screens use. */
    public String getCid() {
        // Same field as getOid.
        return oid;
    }

    /**
     * There is no setter for this list; it is filled only by assigning the public field.
     */
    public List<com.welvitor.homecare.entity.StreamSetting> getStreamSettings() {
        return streamsettings;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSusceptiveness() {
        return susceptiveness;
    }

    public void setSusceptiveness(int susceptiveness) {
        this.susceptiveness = susceptiveness;
    }

    /** 1 while the camera is shared in the video square. */
    public int GetPubStatus() {
        return pubstatus;
    }

    /**
     * Any int is stored; only the value 1 has a meaning given here.
     */
    public void setPubstatus(int pubstatus) {
        this.pubstatus = pubstatus;
    }

    /**
     * Null until set; it is the same reference the caller supplied.
     */
    public CameraState getCameraState() {
        return cameraState;
    }

    public void setCameraState(CameraState cameraState) {
        this.cameraState = cameraState;
    }

    /**
     * Returns the stored model object itself, without copying.
     */
    public CameraModel getCapAbility() {
        return capAbility;
    }

    public void setCapAbility(CameraModel capAbility) {
        this.capAbility = capAbility;
    }

    public AudioSetting getAudioSetting() {
        return audioSetting;
    }

    public void setAudioSetting(AudioSetting audioSetting) {
        this.audioSetting = audioSetting;
    }

    public AutotrackSetting getAutotrackSetting() {
        return autotrackSetting;
    }

    public void setAutotrackSetting(AutotrackSetting autotrackSetting) {
        this.autotrackSetting = autotrackSetting;
    }

    public CloudStorageSetting getCloudStorageSetting() {
        return cloudStorageSetting;
    }

    public void setCloudStorageSetting(CloudStorageSetting cloudStorageSetting) {
        this.cloudStorageSetting = cloudStorageSetting;
    }

    public HumandetectSetting getHumandetectSetting() {
        return humandetectSetting;
    }

    public void setHumandetectSetting(HumandetectSetting humandetectSetting) {
        this.humandetectSetting = humandetectSetting;
    }

    public MotiondetectSetting getMotiondetectSetting() {
        return motiondetectSetting;
    }

    public void setMotiondetectSetting(MotiondetectSetting motiondetectSetting) {
        this.motiondetectSetting = motiondetectSetting;
    }

    public SounddetectSetting getSounddetectSetting() {
        return sounddetectSetting;
    }

    public void setSounddetectSetting(SounddetectSetting sounddetectSetting) {
        this.sounddetectSetting = sounddetectSetting;
    }

    public StorageSetting getStorageSetting() {
        return storageSetting;
    }

    public void setStorageSetting(StorageSetting storageSetting) {
        this.storageSetting = storageSetting;
    }

    public VideoSetting getVideoSetting() {
        return videoSetting;
    }

    public void setVideoSetting(VideoSetting videoSetting) {
        this.videoSetting = videoSetting;
    }

    public List<ViewSetting> getViewSettings() {
        return viewSettings;
    }

    public void setViewSettings(List<ViewSetting> viewSettings) {
        this.viewSettings = viewSettings;
    }

    public VoicereminderSetting getVoicereminderSetting() {
        return voicereminderSetting;
    }

    public void setVoicereminderSetting(VoicereminderSetting voicereminderSetting) {
        this.voicereminderSetting = voicereminderSetting;
    }

    public WiFistrength getWiFistrength() {
        return wiFistrength;
    }

    public void setWiFistrength(WiFistrength wiFistrength) {
        this.wiFistrength = wiFistrength;
    }
}
