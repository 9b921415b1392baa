/*
 * Holds router login credentials and a session id. Most getters turn null into an empty string,
 * but the web name and web password fall back to a value read from CylaRo.
 */
package lib.zte.router.entity;

import lib.zte.homecare.znative.CylaRo;

public class UserInfo {
	public String name;
	public String password;
	public String webName;
	public String webPassword;
	public String sessionId;
	
	/**
	 * These three getters never return null, so callers can use the result without a null check.
	 */
	public String getName() {
		return name == null ? "" : name;
	}
	public String getPassword() {
		return password == null ? "" : password;
	}
	public String getSessionId() {
		return sessionId == null ? "" : sessionId;
	}
	// 取得设备默认用户名
	public String getWebName() {
		// Only null falls back to the CylaRo value; an empty string set here is returned
		// unchanged.
		return webName == null ? CylaRo.getInstence().getRouterWebName() : webName;
	}
	// 取得设备默认密码
	public String getWebPassword() {
		return webPassword == null ? CylaRo.getInstence().getRouterWebName() : webPassword;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	/**
	 * Passing null here makes the matching getter use the CylaRo fallback again.
	 */
	public void setWebName(String webName) {
		this.webName = webName;
	}
	public void setWebPassword(String webPassword) {
		this.webPassword = webPassword;
	}
	
}
