package de.solnelix.farbberater.app;

import android.app.Application;

import de.solnelix.farbberater.utils.Settings;

/**
 * The application; holds the one Settings instance that all screens share.
 */
public class App extends Application {

	private Settings settings;

	@Override
	public void onCreate() {
		super.onCreate();
		settings = new Settings(this);
	}

	public Settings getSettings() {
		return settings;
	}
}
