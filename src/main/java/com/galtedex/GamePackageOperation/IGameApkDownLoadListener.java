/*
 * Download callbacks for a progress value and a final status code.
 */
package com.galtedex.GamePackageOperation;

public interface IGameApkDownLoadListener {

	public void getDownloadProgress(int progress);

	public void getGradeStatus(int status);
}
