/*
 * Serializable holder of OpFetch values, one slot per named lock operation, with no behaviour
 * beyond storing and returning them. Each of the 34 fields is public and also has a getter and
 * setter pair, so code can reach a slot directly or through its accessors, and both touch the same
 * field. Nothing is checked or copied: a setter stores whatever reference it is given, null
 * included. A slot that is never set stays null, so a caller should test an entry before using it.
 */
package lib.zte.homecare.entity.DevData.LockOCF;

import java.io.Serializable;

import lib.zte.homecare.entity.operate.OpFetch;

/**
 * Java serialization writes each non-null field, so writing an instance succeeds only if every
 * OpFetch stored in it is itself serializable; otherwise ObjectOutputStream throws
 * NotSerializableException.
 */
public class LockLinks implements Serializable {

    /**
     * Each accessor name below is get or set followed by the field name with its first letter
     * capitalised, so under JavaBeans naming every getter and setter pair maps to a property whose
     * name equals its field.
     */
    public OpFetch delete;
    public OpFetch self;
    public OpFetch rename;
    public OpFetch setLockMode;
    /**
     * Fields whose own names begin with set or get keep that word, which is why their accessors
     * read setSetLockMode or getGetLockBriefing further down.
     */
    public OpFetch getLockBriefing;
    public OpFetch getKidnapAlarmCfg;
    /**
     * The kidnap slots form two parallel groups, password and fingerprint, each with get, add, del
     * and update entries, while the matching setFingerprintKidnapEnable and
     * setPasswordKidnapEnable slots sit apart from them.
     */
    public OpFetch getPasswordKidnapCfg;
    public OpFetch addPasswordKidnapCfg;
    public OpFetch delPasswordKidnapCfg;
    public OpFetch updatePasswordKidnapCfg;
    public OpFetch getFingerprintKidnapCfg;
    public OpFetch addFingerprintKidnapCfg;
    public OpFetch delFingerprintKidnapCfg;
    public OpFetch updateFingerprintKidnapCfg;
    public OpFetch setPushEnable;
    public OpFetch setFingerprintKidnapEnable;
    public OpFetch setPasswordKidnapEnable;
    public OpFetch setReadflag;
    /**
     * The safegohome slots spell the word with a lower-case g, unlike getSafeGoHomeCfgAndPerson at
     * the end; accessor names copy each field exactly, so the two spellings stay distinct and a
     * search for one will miss the other.
     */
    public OpFetch getSafegohomeCfg;
    public OpFetch addSafegohomeCfg;
    public OpFetch updateSafegohomeCfg;
    public OpFetch delSafegohomeCfg;
    public OpFetch addLockPerson;
    public OpFetch delLockPerson;
    public OpFetch updateLockPerson;
    public OpFetch getRscuploadToken;
    public OpFetch resources;
    public OpFetch getLockAlarmEvent;
    public OpFetch getLockStateEvent;
    /**
     * Three separate slots cover persons with codes together, persons alone and codes alone;
     * setting one leaves the other two untouched.
     */
    public OpFetch getLockPersonAndCode;
    public OpFetch getLockPerson;
    public OpFetch getLockCode;
    public OpFetch setCodeBinding;
    public OpFetch getSafeGoHomeCfgAndPerson;


    /**
     * Each accessor only returns or stores its field: setDelete(null) clears the slot, and a later
     * getDelete() then returns null.
     */
    public OpFetch getDelete() {
        return delete;
    }

    public void setDelete(OpFetch delete) {
        this.delete = delete;
    }

    public OpFetch getSelf() {
        return self;
    }

    public void setSelf(OpFetch self) {
        this.self = self;
    }

    public OpFetch getRename() {
        return rename;
    }

    public void setRename(OpFetch rename) {
        this.rename = rename;
    }

    public OpFetch getSetLockMode() {
        return setLockMode;
    }

    /**
     * For the field setLockMode the bean prefix is added again, so this setter is setSetLockMode
     * and its getter getSetLockMode.
     */
    public void setSetLockMode(OpFetch setLockMode) {
        this.setLockMode = setLockMode;
    }

    /**
     * Renaming this getter to getLockBriefing() would give the bean property the name
     * lockBriefing, which no longer matches the field getLockBriefing; the doubled prefix keeps
     * name and field aligned.
     */
    public OpFetch getGetLockBriefing() {
        return getLockBriefing;
    }

    public void setGetLockBriefing(OpFetch getLockBriefing) {
        this.getLockBriefing = getLockBriefing;
    }

    public OpFetch getGetKidnapAlarmCfg() {
        return getKidnapAlarmCfg;
    }

    public void setGetKidnapAlarmCfg(OpFetch getKidnapAlarmCfg) {
        this.getKidnapAlarmCfg = getKidnapAlarmCfg;
    }

    public OpFetch getGetPasswordKidnapCfg() {
        return getPasswordKidnapCfg;
    }

    public void setGetPasswordKidnapCfg(OpFetch getPasswordKidnapCfg) {
        this.getPasswordKidnapCfg = getPasswordKidnapCfg;
    }

    public OpFetch getAddPasswordKidnapCfg() {
        return addPasswordKidnapCfg;
    }

    public void setAddPasswordKidnapCfg(OpFetch addPasswordKidnapCfg) {
        this.addPasswordKidnapCfg = addPasswordKidnapCfg;
    }

    public OpFetch getDelPasswordKidnapCfg() {
        return delPasswordKidnapCfg;
    }

    public void setDelPasswordKidnapCfg(OpFetch delPasswordKidnapCfg) {
        this.delPasswordKidnapCfg = delPasswordKidnapCfg;
    }

    public OpFetch getUpdatePasswordKidnapCfg() {
        return updatePasswordKidnapCfg;
    }

    public void setUpdatePasswordKidnapCfg(OpFetch updatePasswordKidnapCfg) {
        this.updatePasswordKidnapCfg = updatePasswordKidnapCfg;
    }

    public OpFetch getGetFingerprintKidnapCfg() {
        return getFingerprintKidnapCfg;
    }

    public void setGetFingerprintKidnapCfg(OpFetch getFingerprintKidnapCfg) {
        this.getFingerprintKidnapCfg = getFingerprintKidnapCfg;
    }

    public OpFetch getAddFingerprintKidnapCfg() {
        return addFingerprintKidnapCfg;
    }

    public void setAddFingerprintKidnapCfg(OpFetch addFingerprintKidnapCfg) {
        this.addFingerprintKidnapCfg = addFingerprintKidnapCfg;
    }

    public OpFetch getDelFingerprintKidnapCfg() {
        return delFingerprintKidnapCfg;
    }

    public void setDelFingerprintKidnapCfg(OpFetch delFingerprintKidnapCfg) {
        this.delFingerprintKidnapCfg = delFingerprintKidnapCfg;
    }

    public OpFetch getUpdateFingerprintKidnapCfg() {
        return updateFingerprintKidnapCfg;
    }

    public void setUpdateFingerprintKidnapCfg(OpFetch updateFingerprintKidnapCfg) {
        this.updateFingerprintKidnapCfg = updateFingerprintKidnapCfg;
    }

    public OpFetch getSetPushEnable() {
        return setPushEnable;
    }

    public void setSetPushEnable(OpFetch setPushEnable) {
        this.setPushEnable = setPushEnable;
    }

    public OpFetch getSetFingerprintKidnapEnable() {
        return setFingerprintKidnapEnable;
    }

    public void setSetFingerprintKidnapEnable(OpFetch setFingerprintKidnapEnable) {
        this.setFingerprintKidnapEnable = setFingerprintKidnapEnable;
    }

    public OpFetch getSetPasswordKidnapEnable() {
        return setPasswordKidnapEnable;
    }

    public void setSetPasswordKidnapEnable(OpFetch setPasswordKidnapEnable) {
        this.setPasswordKidnapEnable = setPasswordKidnapEnable;
    }

    public OpFetch getSetReadflag() {
        return setReadflag;
    }

    public void setSetReadflag(OpFetch setReadflag) {
        this.setReadflag = setReadflag;
    }

    public OpFetch getGetSafegohomeCfg() {
        return getSafegohomeCfg;
    }

    public void setGetSafegohomeCfg(OpFetch getSafegohomeCfg) {
        this.getSafegohomeCfg = getSafegohomeCfg;
    }

    public OpFetch getAddSafegohomeCfg() {
        return addSafegohomeCfg;
    }

    public void setAddSafegohomeCfg(OpFetch addSafegohomeCfg) {
        this.addSafegohomeCfg = addSafegohomeCfg;
    }

    public OpFetch getUpdateSafegohomeCfg() {
        return updateSafegohomeCfg;
    }

    public void setUpdateSafegohomeCfg(OpFetch updateSafegohomeCfg) {
        this.updateSafegohomeCfg = updateSafegohomeCfg;
    }

    public OpFetch getDelSafegohomeCfg() {
        return delSafegohomeCfg;
    }

    public void setDelSafegohomeCfg(OpFetch delSafegohomeCfg) {
        this.delSafegohomeCfg = delSafegohomeCfg;
    }

    public OpFetch getAddLockPerson() {
        return addLockPerson;
    }

    public void setAddLockPerson(OpFetch addLockPerson) {
        this.addLockPerson = addLockPerson;
    }

    public OpFetch getDelLockPerson() {
        return delLockPerson;
    }

    public void setDelLockPerson(OpFetch delLockPerson) {
        this.delLockPerson = delLockPerson;
    }

    public OpFetch getUpdateLockPerson() {
        return updateLockPerson;
    }

    public void setUpdateLockPerson(OpFetch updateLockPerson) {
        this.updateLockPerson = updateLockPerson;
    }

    public OpFetch getGetRscuploadToken() {
        return getRscuploadToken;
    }

    public void setGetRscuploadToken(OpFetch getRscuploadToken) {
        this.getRscuploadToken = getRscuploadToken;
    }

    /**
     * resources is one of the few slots whose name has no verb prefix, so its accessors are plain
     * getResources and setResources.
     */
    public OpFetch getResources() {
        return resources;
    }

    public void setResources(OpFetch resources) {
        this.resources = resources;
    }

    public OpFetch getGetLockAlarmEvent() {
        return getLockAlarmEvent;
    }

    public void setGetLockAlarmEvent(OpFetch getLockAlarmEvent) {
        this.getLockAlarmEvent = getLockAlarmEvent;
    }

    public OpFetch getGetLockStateEvent() {
        return getLockStateEvent;
    }

    public void setGetLockStateEvent(OpFetch getLockStateEvent) {
        this.getLockStateEvent = getLockStateEvent;
    }

    public OpFetch getGetLockPersonAndCode() {
        return getLockPersonAndCode;
    }

    public void setGetLockPersonAndCode(OpFetch getLockPersonAndCode) {
        this.getLockPersonAndCode = getLockPersonAndCode;
    }

    public OpFetch getGetLockPerson() {
        return getLockPerson;
    }

    public void setGetLockPerson(OpFetch getLockPerson) {
        this.getLockPerson = getLockPerson;
    }

    public OpFetch getGetLockCode() {
        return getLockCode;
    }

    public void setGetLockCode(OpFetch getLockCode) {
        this.getLockCode = getLockCode;
    }

    public OpFetch getSetCodeBinding() {
        return setCodeBinding;
    }

    public void setSetCodeBinding(OpFetch setCodeBinding) {
        this.setCodeBinding = setCodeBinding;
    }

    public OpFetch getGetSafeGoHomeCfgAndPerson() {
        return getSafeGoHomeCfgAndPerson;
    }

    /**
     * The last pair follows the same pattern; a new slot added to this class needs its own getter
     * and setter named from the field in the same way to keep the naming consistent.
     */
    public void setGetSafeGoHomeCfgAndPerson(OpFetch getSafeGoHomeCfgAndPerson) {
        this.getSafeGoHomeCfgAndPerson = getSafeGoHomeCfgAndPerson;
    }
}
