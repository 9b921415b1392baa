/*
 * Bundles a name with four lock sections (main settings, safe-go-home, family member keys and
 * duress help) and turns the sections into one JSON text. Each section goes through Gson to JSON
 * text and is parsed back into a JSONObject so it nests as an object. The name is not serialized.
 */
package lib.zte.homecare.entity.DevData.Lock;

import com.google.gson.Gson;
import com.peltelin.LogSwitch;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LockExperienceData implements Serializable {

    /**
     * All five fields start null, and the getters return them as stored, so callers must
     * null-check.
     */
    public LockDuressHelp duressAlarm;
    public LockFamilyMemberKeys familyMemberKeys;
    public LockMainSet mainSet;
    public String name;
    public LockSafeGoHome safeGoHome;

    public LockExperienceData() {
    }

    public LockDuressHelp getDuressAlarm() {
        return duressAlarm;
    }

    public LockFamilyMemberKeys getFamilyMemberKeys() {
        return familyMemberKeys;
    }

    public LockMainSet getMainSet() {
        return mainSet;
    }

    public String getName() {
        return name;
    }

    public LockSafeGoHome getSafeGoHome() {
        return safeGoHome;
    }

    public void setDuressAlarm(LockDuressHelp duressAlarm) {
        this.duressAlarm = duressAlarm;
    }

    public void setFamilyMemberKeys(LockFamilyMemberKeys familyMemberKeys) {
        this.familyMemberKeys = familyMemberKeys;
    }

    public void setMainSet(LockMainSet mainSet) {
        this.mainSet = mainSet;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSafeGoHome(LockSafeGoHome safeGoHome) {
        this.safeGoHome = safeGoHome;
    }

    /**
     * Writes only the four sections, each as a JSON object of its fields; name is not included.
     * Null sections are dropped by JSONObject.put.
     */
    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            // If parsing throws a JSONException, the later sections are skipped and the earlier
            // ones are kept. The trace prints only when LogSwitch.isLogOn. Within each section,
            // Gson leaves null fields out by default.
            object.put("mainSet", mainSet == null ? null : new JSONObject(new Gson().toJson(mainSet)));
            object.put("safeGoHome", safeGoHome == null ? null : new JSONObject(new Gson().toJson(safeGoHome)));
            object.put("familyMemberKeys", familyMemberKeys == null ? null : new JSONObject(new Gson().toJson(familyMemberKeys)));
            object.put("duressAlarm", duressAlarm == null ? null : new JSONObject(new Gson().toJson(duressAlarm)));
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
        }

        return object.toString();
    }
}
