/*
 * Holds the state of one security host: identity and network strings, status ints, a base-settings
 * object, one list per sensor kind, and a list of event messages. Every field is public and also
 * has a getter and setter that only read or replace it, so both paths reach the same storage with
 * no validation. The class is final and Serializable, so Java serialization carries all of these
 * fields.
 */
package lib.zte.homecare.entity.sechost;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lib.zte.homecare.entity.emc.EventMessage;

public final class SecHost implements Serializable {

	public String oid;
	/**
	 * A newly constructed host starts with odm 2, onlinestatus 0, defencestatus 1, powerlevel 5
	 * and an empty gwmac. Java deserialization of this Serializable class does not run these
	 * initializers, so a restored host takes its values from the stream instead.
	 */
	public int odm = 2;
	public String localip;
	public String localipmask;
	public String type;
	public String vender;
	public String fwversion;
	public String blversion;
	public String xsn;
	public String name;
	public int onlinestatus = 0;
	public int defencestatus = 1;
	/**
	 * The settings object and every list start non-null and empty, so sensors can be added
	 * straight away unless a setter has put null in their place.
	 */
	public SecHostBaseSetting baseSetting = new SecHostBaseSetting();
	public List<DoorlockSensor> doorlocks = new ArrayList<DoorlockSensor>();
	public  List<IrDASensor> irdas = new ArrayList<IrDASensor>();
	public  List<SOSSensor> soss = new ArrayList<SOSSensor>();
	public List<RmtCtrlSensor> rmtctrls = new ArrayList<RmtCtrlSensor>();
	public List<SmokeSensor> smokes = new ArrayList<SmokeSensor>();
	public List<GasSensor> gass = new ArrayList<GasSensor>();
	public String gwmac = "";
	public int powerlevel = 5;
	public List<EventMessage> message = new ArrayList<EventMessage>();
	
	public SecHostBaseSetting getBaseSetting() {
		return baseSetting;
	}
	public String getBlversion() {
		return blversion;
	}
	public int getDefencestatus() {
		return defencestatus;
	}
	/**
	 * Getters return the stored list itself rather than a copy, so adding to the result changes
	 * this host.
	 */
	public List<DoorlockSensor> getDoorlocks() {
		return doorlocks;
	}
	public String getFwversion() {
		return fwversion;
	}
	public List<GasSensor> getGass() {
		return gass;
	}
	public String getGwmac() {
		return gwmac;
	}
	public List<IrDASensor> getIrdas() {
		return irdas;
	}
	public String getLocalip() {
		return localip;
	}
	public String getLocalipmask() {
		return localipmask;
	}
	/**
	 * The field message is reached through getMessages and setMessages, names that differ from the
	 * field's own.
	 */
	public List<EventMessage> getMessages() {
		return message;
	}
	public String getName() {
		return name;
	}
	public int getOdm() {
		return odm;
	}
	public String getOid() {
		return oid;
	}
	public int getOnlinestatus() {
		return onlinestatus;
	}
	public int getPowerlevel() {
		return powerlevel;
	}
	public List<RmtCtrlSensor> getRmtctrls() {
		return rmtctrls;
	}
	public List<SmokeSensor> getSmokes() {
		return smokes;
	}
	public List<SOSSensor> getSoss() {
		return soss;
	}
	public String getType() {
		return type;
	}
	public String getVender() {
		return vender;
	}
	public String getXsn() {
		return xsn;
	}
	public void setBaseSetting(SecHostBaseSetting baseSetting) {
		this.baseSetting = baseSetting;
	}
	public void setBlversion(String blversion) {
		this.blversion = blversion;
	}
	public void setDefencestatus(int defencestatus) {
		this.defencestatus = defencestatus;
	}
	/**
	 * List setters keep the caller's reference, so the host and the caller share one list
	 * afterwards.
	 */
	public void setDoorlocks(List<DoorlockSensor> doorlocks) {
		this.doorlocks = doorlocks;
	}
	public void setFwversion(String fwversion) {
		this.fwversion = fwversion;
	}
	public void setGass(List<GasSensor> gass) {
		this.gass = gass;
	}
	public void setGwmac(String gwmac) {
		this.gwmac = gwmac;
	}
	public void setIrdas(List<IrDASensor> irdas) {
		this.irdas = irdas;
	}
	public void setLocalip(String localip) {
		this.localip = localip;
	}
	public void setLocalipmask(String localipmask) {
		this.localipmask = localipmask;
	}
	public void setMessages(List<EventMessage> message) {
		this.message = message;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOdm(int odm) {
		this.odm = odm;
	}
	public void setOid(String oid) {
		this.oid = oid;
	}
	public void setOnlinestatus(int onlinestatus) {
		this.onlinestatus = onlinestatus;
	}
	public void setPowerlevel(int powerlevel) {
		this.powerlevel = powerlevel;
	}
	public void setRmtctrls(List<RmtCtrlSensor> rmtctrls) {
		this.rmtctrls = rmtctrls;
	}
	public void setSmokes(List<SmokeSensor> smokes) {
		this.smokes = smokes;
	}
	public void setSoss(List<SOSSensor> soss) {
		this.soss = soss;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setVender(String vender) {
		this.vender = vender;
	}
}
