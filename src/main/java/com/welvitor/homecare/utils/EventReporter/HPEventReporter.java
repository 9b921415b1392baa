/*
 * Holds home-page event ids and forwards any of them through the generic setHPEvent. That method
 * passes the id to BaseEventReporter.onEvent with false and no parameter map.
 */
package com.welvitor.homecare.utils.EventReporter;

public class HPEventReporter {
	/**
	 * These constants are the ids callers pass to setHPEvent. Nothing checks that a passed id is
	 * one of them, so any string is forwarded as given.
	 */
	public final static String EVENT_HPAddBtn = "HPAddBtn";
	public final static String EVENT_HPAddDev = "HPAddDev";
	public final static String EVENT_HPCamera = "HPCamera"; 
	public final static String EVENT_HPHost = "HPHost";
	public final static String EVENT_HPLock = "HPLock";
	public final static String EVENT_HPRouter = "HPRouter";
	public final static String EVENT_HPSceneAddAct = "HPSceneAddAct";
	public final static String EVENT_HPSceneEdit = "HPSceneEdit";
	public final static String EVENT_HPSceneEditOk = "HPSceneEditOk";
	public final static String EVENT_HPSceneFold = "HPSceneFold";
	public final static String EVENT_HPSceneGoHome = "HPSceneGoHome";
	public final static String EVENT_HPSceneHelp = "HPSceneHelp";
	public final static String EVENT_HPSceneLeaveHome = "HPSceneLeaveHome";
	public final static String EVENT_HPSceneNoSave = "HPSceneNoSave";
	public final static String EVENT_HPSceneSet = "HPSceneSet";
	public final static String EVENT_HPSceneSaveOk = "HPSceneSaveOk";
	public final static String EVENT_HPSceneUnfold = "HPSceneUnfold";
	public final static String EVENT_HPCreatLinkage = "HPCreatLinkage";
	/**
	 * eventId (HPAddBtn HPAddDev
	 * HPSceneAddAct HPSceneEdit HPSceneEditOk HPSceneFold HPSceneNoSave
	 * HPSceneSaveOk HPSceneUnfold )
	 */
	public static void setHPEvent(String eventId) {
		// The same false argument is used for every id. The lock and router single-argument
		// helpers pass true in this same call shape.
		BaseEventReporter.onEvent(eventId, false);
	}
}
