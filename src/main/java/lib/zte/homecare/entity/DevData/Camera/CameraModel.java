/*
 * Describes one camera model as a type string plus a nested Features object of integer flags,
 * arrays and a quality list. Callers ask Features.has with a feature name to branch on set-up and
 * control abilities, and read the other abilities through the plain getters. The outer getFeatures
 * result must be checked for null first, because nothing in this class creates a Features.
 */
package lib.zte.homecare.entity.DevData.Camera;

import java.io.Serializable;
import java.util.List;

import lib.zte.homecare.entity.VideoQualityCapability;

/**
 * A camera model's abilities (from /api/ability): model type and feature flags (1 = has it).
 */
public class CameraModel implements Serializable {
    public String type;
    /**
     * Null until set, so reading any flag through a model that has no features throws
     * NullPointerException.
     */
    public Features features;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Features getFeatures() {
        return features;
    }

    public void setFeatures(Features features) {
        this.features = features;
    }

    /** Feature flags; int flags are 1 when supported. */
    public static class Features implements Serializable {
        /**
         * In a newly built Features every int flag is 0 and each array and the list are null, so
         * has() returns false for every name.
         */
        public int softap;
        public int smartconfig;
        public int qrcodeconfig;
        public int ethassist;
        public int ptz;
        public int autotrack;
        public int locklink;
        public int hivideo;
        public int sounddetect;
        public int persondetect;
        public int duplexvoice;
        public int cloudstoragetimepolicy;
        public int connectivitydiagnose;
        public int dlnaconfig;
        public int localfilerm;
        public int localstorageenable;
        public int modekeyconfig;
        public int nightvisionmode;
        public int rtspliveprompt;
        public int sdformat;
        public int sdremove;
        public int sntp;
        public int voiceprompt;
        public int web;
        public int wifistrength;
        /**
         * The arrays and the list are handed out by reference, so changing an element through a
         * getter changes this object.
         */
        public int[] modekey;
        public int[] newModekey;
        public int[] encryptmode;
        public String[] resolution;
        public String[] storagetype;
        public String[] historyvideo;
        public List<VideoQualityCapability> videoQualityCapability;

        /** Flag by name for the set-up and control features; false for names it does not know. */
        public boolean has(String name) {
            // Switching on a null name throws NullPointerException. Only the eight names below are
            // matched; a name such as "sounddetect" falls to default and returns false even when
            // that flag is 1, so those flags must be read through their own getters.
            switch (name) {
                // Each case needs the value to be exactly 1: with ptz = 2, has("ptz") returns
                // false, and so does any negative value.
                case "softap": return softap == 1;
                case "smartconfig": return smartconfig == 1;
                case "qrcodeconfig": return qrcodeconfig == 1;
                case "ethassist": return ethassist == 1;
                case "ptz": return ptz == 1;
                case "autotrack": return autotrack == 1;
                case "locklink": return locklink == 1;
                case "hivideo": return hivideo == 1;
                default: return false;
            }
        }

        public int getSounddetect() { return sounddetect; }
        public int getPersondetect() { return persondetect; }
        public int getDuplexvoice() { return duplexvoice; }
        public int getCloudstoragetimepolicy() { return cloudstoragetimepolicy; }
        public int getConnectivitydiagnose() { return connectivitydiagnose; }
        public int getDlnaconfig() { return dlnaconfig; }
        public int getLocalfilerm() { return localfilerm; }
        public int getLocalstorageenable() { return localstorageenable; }
        public int getModekeyconfig() { return modekeyconfig; }
        public int getNightvisionmode() { return nightvisionmode; }
        public int getRtspliveprompt() { return rtspliveprompt; }
        public int getSdformat() { return sdformat; }
        public int getSdremove() { return sdremove; }
        public int getSntp() { return sntp; }
        public int getVoiceprompt() { return voiceprompt; }
        public int getWeb() { return web; }
        public int getwifistrength() { return wifistrength; }
        public int[] getModekey() { return modekey; }
        public int[] getNewModekey() { return newModekey; }
        public int[] getEncryptmode() { return encryptmode; }
        public String[] getResolution() { return resolution; }
        public String[] getStoragetype() { return storagetype; }
        public String[] getHistoryvideo() { return historyvideo; }
        public List<VideoQualityCapability> getVideoQualityCapability() { return videoQualityCapability; }
    }
}
