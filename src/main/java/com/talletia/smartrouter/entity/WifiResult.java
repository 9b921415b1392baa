/*
 * Holds a confirmation outcome: a numeric result, its description and a list of further
 * descriptions.
 */
package com.talletia.smartrouter.entity;

import java.io.Serializable;
import java.util.List;

public class WifiResult implements Serializable {
	/*确认结果*/
	public int result;
	/* 确认描述 */
	public String resultDesc;
	/*除错误描述外，无其它错误描述*/
	public List<String> resultListDesc;

	public List<String> getResultListDesc() {
		return resultListDesc;
	}

	public void setResultListDesc(List<String> resultListDesc) {
		this.resultListDesc = resultListDesc;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	/**
	 * Zero is the only success code; any other value, including a negative one, counts as failure.
	 */
	public boolean isSuccess() {
		return result == 0;
	}
}
