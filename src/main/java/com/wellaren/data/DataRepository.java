/*
 * Parses the bundled JSON configuration once, in the constructor. It builds the theme colours, the
 * module list in configuration order and, for web modules only, each module's Web page keyed by
 * module id. Lookups afterwards only read these collections, and read is also used by
 * AccountRepository for server answers.
 */
package com.wellaren.data;

import android.content.Context;

import com.all.sure.odds.daily.tips.R;
import com.wellaren.manager.Preferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the app's bundled configuration (res/raw/app_config.json): the theme and the modules.
 */
public class DataRepository {
	private final Preferences.Theme theme = new Preferences.Theme();
	private final List<Module> modules = new ArrayList<Module>();
	private final Map<Long, Web> webs = new HashMap<Long, Web>();

	public DataRepository(Context context) {
		try {
			// Bad JSON or a missing required key becomes an IllegalStateException, so a broken
			// configuration stops start-up instead of leaving a partly filled repository.
			JSONObject config = new JSONObject(read(context.getResources().openRawResource(R.raw.app_config)));
			JSONObject themeJson = config.getJSONObject("theme");
			theme.PrimaryBgColor = themeJson.getString("PrimaryBgColor");
			theme.ActionBarBgColor = themeJson.getString("ActionBarBgColor");
			JSONArray array = config.getJSONArray("modules");
			for (int index = 0; index < array.length(); index++) {
				JSONObject json = array.getJSONObject(index);
				Module module = new Module(json.getLong("id"), json.getString("guid"), json.getString("title"),
						json.getString("kind"), json.optString("address", null));
				modules.add(module);
				if (Module.KIND_WEB.equals(module.getKind())) {
					// Only web modules need "type" and "data"; a forum module may omit them.
					webs.put(module.getId(), new Web(json.getString("type"), json.getString("data")));
				}
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("The app's configuration can't be read", e);
		}
	}

	/** The whole text of a stream, read as UTF-8; the stream is closed. */
	public static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// in.read returns -1 at the end of the stream, which ends the loop.
			for (int read; (read = in.read(buffer)) > 0;) {
				out.write(buffer, 0, read);
			}
			// The bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
			// across two reads still decodes.
			return out.toString("UTF-8");
		} finally {
			// The stream is closed even when reading fails.
			in.close();
		}
	}

	public Preferences.Theme getTheme() {
		return theme;
	}

	public List<Module> getModules() {
		// The returned list is the repository's own.
		return modules;
	}

	public Module getModuleById(Long moduleId) {
		for (Module module : modules) {
			// A linear scan in configuration order: the first match wins, and an unknown id gives
			// null.
			if (module.getId() == moduleId) {
				return module;
			}
		}
		return null;
	}

	public Web getWebByModuleId(Long moduleId) {
		// Null for a forum module or an unknown id.
		return webs.get(moduleId);
	}
}
