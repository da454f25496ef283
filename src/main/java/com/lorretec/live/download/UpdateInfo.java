/*
 * Records a downloaded APK's path, MD5 and modification time for later re-checks.
 */
package com.lorretec.live.download;

import java.io.File;

public class UpdateInfo {
	File file;
	String md5;
	long lastModified;
}
