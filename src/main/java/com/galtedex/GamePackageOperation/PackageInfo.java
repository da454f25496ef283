/*
 * Gson model of the resultObject part of the reply; every value, including size and version code,
 * is a String, so numeric use needs parsing. It shares its simple name with
 * android.content.pm.PackageInfo, which GameApkOperation therefore writes out in full.
 */
package com.galtedex.GamePackageOperation;

public class PackageInfo {

	private String packagesize;

	private String updatedetail;

	/**
	 * Hex MD5 that the downloaded file must match, ignoring case, before installation.
	 */
	private String updatemd5;

	/**
	 * Passed to the downloader; null or empty skips the download.
	 */
	private String updateurl;

	private String updateversion;

	private String updateversioncode;

	public String getPackagesize() {
		return packagesize;
	}

	public String getUpdatedetail() {
		return updatedetail;
	}

	public String getUpdatemd5() {
		return updatemd5;
	}

	public String getUpdateurl() {
		return updateurl;
	}

	public String getUpdateversion() {
		return updateversion;
	}

	public String getUpdateversioncode() {
		return updateversioncode;
	}

	public void setPackagesize(String packagesize) {
		this.packagesize = packagesize;
	}

	public void setUpdatedetail(String updatedetail) {
		this.updatedetail = updatedetail;
	}

	public void setUpdatemd5(String updatemd5) {
		this.updatemd5 = updatemd5;
	}

	public void setUpdateurl(String updateurl) {
		this.updateurl = updateurl;
	}

	public void setUpdateversion(String updateversion) {
		this.updateversion = updateversion;
	}

	public void setUpdateversioncode(String updateversioncode) {
		this.updateversioncode = updateversioncode;
	}

}
