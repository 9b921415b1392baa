package com.welvitor.homecare.entity.sechost;

import lib.zte.homecare.entity.sechost.GasSensor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lib.zte.homecare.entity.emc.EventMessage;

/**
 * One security host with a separate sensor list per kind. The constructor makes every list and
 * baseSetting non-null, but the setters store whatever reference they get, including null.
 */
public final class SecHost implements Serializable {
  /* 默认硬设备 */
  public String xsn; // 硬件序列号
  public String gwmac;
  public String oid;
  public String type;
  public String vender;
  public String name;
  public String localip;
  public String localipmask;
  public String fwversion;
  public String blversion;
  /**
   * New hosts start at full power, offline and with defence status Unset.
   */
  public int powerlevel = PowerLevel.FULL;
  public int odm = 2;
  public int onlinestatus = OnlineStatus.OFFLINE; //在线状态
  public int defencestatus = DefenceStatus.Unset; //布防状态
  public SecHostBaseSetting baseSetting;
  public List<DoorlockSensor> doorlocks;
  public List<IrDASensor> irdas;
  public List<SOSSensor> soss;
  public List<RmtCtrlSensor> rmtctrls;
  public List<SmokeSensor> smokes;
  public List<GasSensor> gass;
  /**
   * Event messages for this host. The field is named message, while its accessors are getMessages
   * and setMessages.
   */
  public List<EventMessage> message;

  public SecHost() {
    super();
    baseSetting = new SecHostBaseSetting();
    doorlocks = new ArrayList<DoorlockSensor>();
    irdas = new ArrayList<IrDASensor>();
    soss = new ArrayList<SOSSensor>();
    rmtctrls = new ArrayList<RmtCtrlSensor>();
    smokes = new ArrayList<SmokeSensor>();
    gass = new ArrayList<GasSensor>();
    message = new ArrayList<EventMessage>();
    // gwmac starts as an empty string, while the other string fields start null.
    gwmac = "";
  }

  public SecHostBaseSetting getBaseSetting() {
    return baseSetting;
  }

  public void setBaseSetting(SecHostBaseSetting pBaseSetting) {
    baseSetting = pBaseSetting;
  }

  public String getBlversion() {
    return blversion;
  }

  public void setBlversion(String pBlversion) {
    blversion = pBlversion;
  }

  public int getDefencestatus() {
    return defencestatus;
  }

  public void setDefencestatus(int pDefencestatus) {
    defencestatus = pDefencestatus;
  }

  public List<DoorlockSensor> getDoorlocks() {
    return doorlocks;
  }

  /**
   * Stores the caller's list itself, so later changes through either reference are shared.
   */
  public void setDoorlocks(List<DoorlockSensor> pDoorlocks) {
    doorlocks = pDoorlocks;
  }

  public String getFwversion() {
    return fwversion;
  }

  public void setFwversion(String pFwversion) {
    fwversion = pFwversion;
  }

  public List<GasSensor> getGass() {
    return gass;
  }

  public void setGass(List<GasSensor> pGass) {
    gass = pGass;
  }

  public String getGwmac() {
    return gwmac;
  }

  public void setGwmac(String pGwmac) {
    gwmac = pGwmac;
  }

  public List<IrDASensor> getIrdas() {
    return irdas;
  }

  public void setIrdas(List<IrDASensor> pIrdas) {
    irdas = pIrdas;
  }

  public String getLocalip() {
    return localip;
  }

  public void setLocalip(String pLocalip) {
    localip = pLocalip;
  }

  public String getLocalipmask() {
    return localipmask;
  }

  public void setLocalipmask(String pLocalipmask) {
    localipmask = pLocalipmask;
  }

  public String getName() {
    return name;
  }

  public void setName(String pName) {
    name = pName;
  }

  public int getOdm() {
    return odm;
  }

  public void setOdm(int pOdm) {
    odm = pOdm;
  }

  public String getOid() {
    return oid;
  }

  public void setOid(String pOid) {
    oid = pOid;
  }

  public int getOnlinestatus() {
    return onlinestatus;
  }

  public void setOnlinestatus(int pOnlinestatus) {
    onlinestatus = pOnlinestatus;
  }

  public int getPowerlevel() {
    return powerlevel;
  }

  public void setPowerlevel(int pPowerlevel) {
    powerlevel = pPowerlevel;
  }

  public List<RmtCtrlSensor> getRmtctrls() {
    return rmtctrls;
  }

  public void setRmtctrls(List<RmtCtrlSensor> pRmtctrls) {
    rmtctrls = pRmtctrls;
  }

  public List<SmokeSensor> getSmokes() {
    return smokes;
  }

  public void setSmokes(List<SmokeSensor> pSmokes) {
    smokes = pSmokes;
  }

  public List<SOSSensor> getSoss() {
    return soss;
  }

  public void setSoss(List<SOSSensor> pSoss) {
    soss = pSoss;
  }

  public String getType() {
    return type;
  }

  public void setType(String pType) {
    type = pType;
  }

  public String getVender() {
    return vender;
  }

  public void setVender(String pVender) {
    vender = pVender;
  }

  public String getXsn() {
    return xsn;
  }

  public void setXsn(String pXsn) {
    xsn = pXsn;
  }

  public List<EventMessage> getMessages() {
    return message;
  }

  public void setMessages(List<EventMessage> pMessage) {
    message = pMessage;
  }
}
