/*
 * Resolves folders under the app's private files directory and asks for each one to be made on
 * every request, so callers get a File they can write into at once.
 */
package com.dormevio.zhiyue.android;

import android.content.Context;

import java.io.File;

/**
 * The app's folders under its files.
 */
public class SystemManager {

	final File filesDir;

	public SystemManager(Context context) {
		this.filesDir = context.getFilesDir();
	}

	public File getAppImageDir() {
		return dir("images");
	}

	public File getAppDataDir() {
		return dir("data");
	}

	private File dir(String name) {
		File dir = new File(filesDir, name);
		dir.mkdirs();
		return dir;
	}
}
