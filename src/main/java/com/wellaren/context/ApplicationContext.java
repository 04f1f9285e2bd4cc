/*
 * Builds the app's shared objects once when the process starts and keeps them in public fields.
 * Activities and fragments reach them by casting getApplicationContext() to this class. The order
 * matters: DataRepository reads the configuration that Preferences needs for the theme and
 * AccountRepository needs for forum addresses.
 */
package com.wellaren.context;

import android.app.Application;
import android.os.Build;

import com.all.sure.odds.daily.tips.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.data.DataRepository;
import com.wellaren.manager.AccountRepository;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.FileManager;
import com.wellaren.manager.MediaManager;
import com.wellaren.manager.ModuleTracker;
import com.wellaren.manager.Preferences;

/**
 * The application: creates the app's parts once, from its bundled configuration, and hands them
 * to the screens, which reach them through getApplicationContext().
 */
public class ApplicationContext extends Application {
	public DataRepository dataRepository;
	public Preferences preferences;
	public AccountRepository accountRepository;
	public CredentialStore credentialStore;
	public FileManager fileManager;
	public ModuleTracker moduleTracker;
	public MediaManager mediaManager;
	public String userAgent;

	@Override
	public void onCreate() {
		super.onCreate();
		// Fresco has to be initialised before any of its views are inflated.
		Fresco.initialize(this);
		// A configuration that can't be read throws from this constructor, and the process fails
		// to start.
		dataRepository = new DataRepository(this);
		preferences = new Preferences(this, dataRepository.getTheme());
		accountRepository = new AccountRepository(dataRepository);
		credentialStore = new CredentialStore(this);
		fileManager = new FileManager(this);
		moduleTracker = new ModuleTracker(this);
		mediaManager = new MediaManager();
		// For example, an app name "Tips" on Android 9 gives "Tips (Android 9)".
		userAgent = getString(R.string.app_name) + " (Android " + Build.VERSION.RELEASE + ")";
	}
}
