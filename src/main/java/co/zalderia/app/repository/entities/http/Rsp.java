/*
 * Holds a server reply's result code and messages. A code of 0 or 1000 counts as success, and
 * getToatMsg falls back to the operate_failed string resource when toatMsg is empty.
 */
package co.zalderia.app.repository.entities.http;

import app.nettest.ResourceUtil;
import app.nettest.StringUtil;

import co.zalderia.app.R;

public class Rsp {
	public int retCode;
	public String retMsg;
	public String toatMsg;

	public String getDigestString() {
		return String.format("retCode: %s, retMsg: %s, toatMsg: %s", retCode, retMsg, toatMsg);
	}

	public int getRetCode() {
		return retCode;
	}

	public String getRetMsg() {
		return retMsg;
	}

	public String getToatMsg() {
		String toatMsg = this.toatMsg;
		if (!StringUtil.isEmpty(toatMsg)) {
			return toatMsg;
		}
		//兜个底
		return ResourceUtil.getString2(R.string.operate_failed);
	}

	public boolean isSuccess() {
		return retCode == 1000 || retCode == 0;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}

	public void setToatMsg(String toatMsg) {
		this.toatMsg = toatMsg;
	}
}
