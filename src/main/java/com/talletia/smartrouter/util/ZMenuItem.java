/*
 * Describes one menu entry: a target activity, given either as a Class or as a full class name,
 * plus a title, an image, background resource ids, an optional name and a send type. Constructors
 * chain to the one-argument forms and then apply setters. getLinkActivityClass resolves the
 * target, using the Class when one is set and otherwise loading the class by name.
 */
package com.talletia.smartrouter.util;

import lib.zte.router.logic.SmartAPI;
import lib.zte.router.util.ZException;

public class ZMenuItem {
	/**
	 * linkActivityName to Class, use full activity name, for example com.abc.abc.XXXActivity
	 */
	public String linkActivityName;

	/**
	 * Target Activity Class
	 */
	public Class linkActivityClass;

	/**
	 * Resource ids that no constructor sets stay at 0.
	 */
	public int titleResId;
	public int imageResId;
	public int backgroudResId;
	/**
	 * This stays SEND_AUTO unless a constructor taking a send type replaces it.
	 */
	public SmartAPI.SEND_TYPE sendType = SmartAPI.SEND_TYPE.SEND_AUTO;
	public String name;

	/**
	 * Sets only the name, so getLinkActivityClass resolves the class by reflection on every call.
	 */
	public ZMenuItem(String targetActivityName) {
		this.setLinkActivityName(targetActivityName);

	}

	/**
	 * Sets only the class, which takes precedence over the name in getLinkActivityClass.
	 */
	public ZMenuItem(Class targetActivityClass) {
		this.setLinkActivityClass(targetActivityClass);

	}

	public ZMenuItem(String targetActivityName, int resTitleId) {
		this(targetActivityName);
		this.setTitleResId(resTitleId);
	}

	public ZMenuItem(Class targetActivityClass, int resTitleId) {
		this(targetActivityClass);
		this.setTitleResId(resTitleId);
	}

	/**
	 * The title id stays 0 here.
	 */
	public ZMenuItem(String targetActivityName, int imageResId,
			int backgroudResId, SmartAPI.SEND_TYPE sendtype) {
		this(targetActivityName);
		this.setImageResId(imageResId);
		this.setBackgroudResId(backgroudResId);
		this.sendType = sendtype;
	}

	public ZMenuItem(Class targetActivityClass, int imageResId,
			int backgroudResId) {
		this(targetActivityClass);
		this.setImageResId(imageResId);
		this.setBackgroudResId(backgroudResId);
	}

	/**
	 * The only Class-based constructor that replaces the default send type.
	 */
	public ZMenuItem(Class targetActivityClass, int imageResId,
			int backgroudResId, String name, SmartAPI.SEND_TYPE type) {
		this(targetActivityClass);
		this.setImageResId(imageResId);
		this.setBackgroudResId(backgroudResId);
		this.name = name;
		this.sendType = type;
	}

	public ZMenuItem(Class targetActivityClass, int imageResId,
			int backgroudResId, String name) {
		this(targetActivityClass);
		this.setImageResId(imageResId);
		this.setBackgroudResId(backgroudResId);
		this.name = name;
	}

	public ZMenuItem(Class targetActivityClass, int resTitleId, int imageResId,
			int backgroudResId) {
		this(targetActivityClass, resTitleId);
		this.setImageResId(imageResId);
		this.setBackgroudResId(backgroudResId);
	}

	public ZMenuItem(String targetActivityName, int resTitleId, int imageResId,
			int backgroudResId) {
		this(targetActivityName, resTitleId);
		this.setImageResId(imageResId);
		this.setBackgroudResId(backgroudResId);
	}

	public int getBackgroudResId() {
		return backgroudResId;
	}

	public int getImageResId() {
		return imageResId;
	}

	/**
	 * A set linkActivityClass is returned as is. Otherwise the name is loaded with Class.forName:
	 * an unknown name gives a ZException with the ClassNotFoundException as its cause, and a null
	 * name makes Class.forName throw NullPointerException, which the second catch wraps as "Fail
	 * to get Link Activity".
	 */
	public Class getLinkActivityClass() throws ZException {
		try {
			if (linkActivityClass == null) {
				return Class.forName(linkActivityName);
			} else {
				return linkActivityClass;
			}
		} catch (ClassNotFoundException e) {
			throw (new ZException("Class " + this.linkActivityName
					+ "Not Found", e));
		} catch (Exception e) {
			throw (new ZException("Fail to get Link Activity", e));
		}
	}

	public String getLinkActivityName() {
		return linkActivityName;
	}

	public String getName() {
		return name;
	}

	public SmartAPI.SEND_TYPE getSendType() {
		return sendType;
	}

	public int getTitleResId() {
		return titleResId;
	}

    /** 
     * 设置  背景资源ID
     * @param backgroudResIdValue 
     */
	public void setBackgroudResId(int backgroudResIdValue) {
		this.backgroudResId = backgroudResIdValue;
	}

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}

	public void setLinkActivityClass(Class linkActivityClass) {
		this.linkActivityClass = linkActivityClass;

	}

	public void setLinkActivityName(String linkActivityName) {
		this.linkActivityName = linkActivityName;

	}

	public void setTitleResId(int titleResId) {
		this.titleResId = titleResId;
	}

}
