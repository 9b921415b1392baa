package com.talletia.smartlock.sdk.bo;

import java.io.Serializable;

/**
 * Paging and table-query parameters passed as a Serializable. No field is validated here, so zero
 * or negative pageSize and currentPage pass through unchanged.
 */
public class ReadTableParam implements Serializable {
	/**
	 * Keep this value unless old serialized instances should stop deserializing.
	 */
	public static final long serialVersionUID = -2555979548334470807L;

	public int pageSize;
	public int currentPage;
	public int tableNo;
	public int queryType;
	public String timeStamp;
	public int serverVersion;
	/**
	 * This is the boolean flag itself. Its getter is isGetDeleteIds.
	 */
	public boolean getDeleteIds;

	/**
	 * @return the pageSize
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * @param pageSize the pageSize to set
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * @return the currentPage
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * @param currentPage the currentPage to set
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * @return the tableNo
	 */
	public int getTableNo() {
		return tableNo;
	}

	/**
	 * @param tableNo the tableNo to set
	 */
	public void setTableNo(int tableNo) {
		this.tableNo = tableNo;
	}

	/**
	 * @return the queryType
	 */
	public int getQueryType() {
		return queryType;
	}

	/**
	 * @param queryType the queryType to set
	 */
	public void setQueryType(int queryType) {
		this.queryType = queryType;
	}

	/**
	 * @return the timeStamp
	 */
	public String getTimeStamp() {
		return timeStamp;
	}

	/**
	 * @param timeStamp the timeStamp to set
	 */
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * @return the serverVersion
	 */
	public int getServerVersion() {
		return serverVersion;
	}

	/**
	 * @param serverVersion the serverVersion to set
	 */
	public void setServerVersion(int serverVersion) {
		this.serverVersion = serverVersion;
	}

	/**
	 * @return the getDeleteIds
	 */
	public boolean isGetDeleteIds() {
		return getDeleteIds;
	}

	/**
	 * @param getDeleteIds the getDeleteIds to set
	 */
	public void setGetDeleteIds(boolean getDeleteIds) {
		this.getDeleteIds = getDeleteIds;
	}
}
