package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.helper.ColorUtil;

/**
 * The app's settings: the configured theme, and the user's choices kept in SharedPreferences.
 */
public class Preferences {
	public static final String DOWNLOAD_OVER_WIFI_ONLY = "download_over_wifi_only";

	/** The configured theme: PrimaryBgColor "LIGHT" or "DARK", ActionBarBgColor "#rrggbb". */
	public static class Theme {
		public String PrimaryBgColor;
		public String ActionBarBgColor;
	}

	public final Theme theme;
	private final SharedPreferences settings;

	public Preferences(Context context, Theme theme) {
		this.theme = theme;
		settings = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	public ColorUtil.ThemeType getTheme() {
		return "DARK".equals(theme.PrimaryBgColor) ? ColorUtil.ThemeType.DARK : ColorUtil.ThemeType.LIGHT;
	}

	public boolean isDownloadOverWifiOnly() {
		return settings.getBoolean(DOWNLOAD_OVER_WIFI_ONLY, false);
	}
}
