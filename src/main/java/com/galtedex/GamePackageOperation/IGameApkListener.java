/*
 * Receives the download URL, or null on failure.
 */
package com.galtedex.GamePackageOperation;

public interface IGameApkListener {

	public void getGameApkUrl(String url);
}
