/*
 * Describes an available update as mapped by Gson, with each field bound through SerializedName to
 * a JSON key of the same name and keeping its initializer when that key is absent. priority holds
 * one of the constants FORCE_UPDATE (0), NORMAL_UPDATE (1), IGNORE_UPDATE (2) or NO_UPDATE (-1)
 * and defaults to 2. The update dialog reads title, versionlabel and version for its text, url for
 * the download, and code when checking the saved file with isFileExist.
 */
package com.welvitor.homecare.updataAPK;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 查询版本未更新标记信息；查询失败
 * <p/>
 * －１：无版本更新
 * 
 */
public class UpdateModel implements Serializable {

	/**
	 * 强制更新
	 */
	public final static int FORCE_UPDATE = 0;
	/**
	 * 普通更新
	 */
	public final static int NORMAL_UPDATE = 1;
	/**
	 * 不更新此版本
	 */
	public final static int IGNORE_UPDATE = 2;
	/**
	 * 无版本更新
	 */
	public final static int NO_UPDATE = -1;
	/**
	 * 获取到的版本号
	 */
	@SerializedName("version")
	public String version = "";
	/**
	 * 获取到的的标题
	 */
	@SerializedName("title")
	public String title = "";
	/**
	 * 获取到的标签 版本的更新内容
	 */
	@SerializedName("versionlabel")
	public String versionlabel = "";

	/**
	 * 获取到的升级版本号
	 */
	@SerializedName("upgradeVersions")
	public ArrayList<String> upgradeVersions = new ArrayList<String>();

	/**
	 * 更新类型
	 */
	@SerializedName("priority")
	public int priority = IGNORE_UPDATE;

	/**
	 * 服务端支持的最小版本
	 */
	@SerializedName("supportedminversion")
	public int supportedminversion;

	/**
	 * 获取到了的下载链接地址
	 */
	@SerializedName("url")
	public String url = "";

	/**
	 * 获取到的最小支持SDK版本
	 */
	@SerializedName("minimumSDKVersion")
	public int minimumSDKVersion = 16;

	/**
	 * 获取到的版本所对应的唯一标识
	 */
	@SerializedName("code")
	public int code;

	/**
	 * 获取到了的渠道id
	 */
	@SerializedName("channel")
	public int channel;

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getMinimumSDKVersion() {
		return minimumSDKVersion;
	}

	public void setMinimumSDKVersion(int minimumSDKVersion) {
		this.minimumSDKVersion = minimumSDKVersion;
	}

	/**
	 * Compare this value with the constants above: for example, 0 means a forced update and -1
	 * means no update.
	 */
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getSupportedminversion() {
		return supportedminversion;
	}

	public void setSupportedminversion(int supportedminversion) {
		this.supportedminversion = supportedminversion;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Passed with the local file path to isFileExist, both before download and after it, to decide
	 * whether the saved APK counts as downloaded.
	 */
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public ArrayList<String> getUpgradeVersions() {
		return upgradeVersions;
	}

	public void setUpgradeVersions(ArrayList<String> upgradeVersions) {
		this.upgradeVersions = upgradeVersions;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVersionlabel() {
		return versionlabel;
	}

	public void setVersionlabel(String versionlabel) {
		this.versionlabel = versionlabel;
	}
}
