package com.wellaren;

import com.wellaren.context.ApplicationContext;

import java.io.File;

/**
 * The app as a device installs it: the installer names a folder for its native libraries, which
 * the image views' loader reads on start. Robolectric leaves it unset.
 */
public class InstalledApplication extends ApplicationContext {
	@Override
	public void onCreate() {
		getApplicationInfo().nativeLibraryDir = new File(getApplicationInfo().dataDir, "lib").getPath();
		super.onCreate();
	}
}
