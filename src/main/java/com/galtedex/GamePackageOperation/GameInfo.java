/*
 * Gson target for the server's reply: a status, a description and a nested PackageInfo. Gson
 * matches JSON keys to these field names, so renaming a field breaks decoding.
 */
package com.galtedex.GamePackageOperation;

public class GameInfo {

	private String respseDesc;

	private String respseStatus;

	private PackageInfo resultObject;

	public String getRespseDesc() {
		return respseDesc;
	}

	public String getRespseStatus() {
		return respseStatus;
	}

	public PackageInfo getResultObject() {
		return resultObject;
	}

	public void setRespseDesc(String respseDesc) {
		this.respseDesc = respseDesc;
	}

	public void setRespseStatus(String respseStatus) {
		this.respseStatus = respseStatus;
	}

	public void setResultObject(PackageInfo resultObject) {
		this.resultObject = resultObject;
	}

	@Override
	public String toString() {
		return "GameInfo [respseDesc=" + respseDesc + ", respseStatus="
				+ respseStatus + ", resultObject=" + resultObject + "]";
	}

}
