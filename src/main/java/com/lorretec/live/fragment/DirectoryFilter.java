/*
 * File filter that accepts a path only when it is a directory.
 */
package com.lorretec.live.fragment;

import java.io.File;
import java.io.FileFilter;

class DirectoryFilter implements FileFilter{
	
	final FragmentWaitProgress progress;

	DirectoryFilter(FragmentWaitProgress progress) {
		this.progress = progress;
	}

	@Override
	public boolean accept(File pathname) {
		return pathname.isDirectory();
	}
}
