package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

/** Counts how often each module is opened, by the module's guid, in SharedPreferences. */
public class ModuleTracker {
	private final SharedPreferences counts;

	public ModuleTracker(Context context) {
		counts = context.getSharedPreferences("module_tracker", Context.MODE_PRIVATE);
	}

	public void trackModule(String guid) {
		counts.edit().putInt(guid, counts.getInt(guid, 0) + 1).apply();
	}
}
