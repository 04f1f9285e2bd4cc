package com.wellaren.helper;

import android.content.Context;

import java.util.Locale;

public final class LocaleHelper {
	/** The device locale as an Accept-Language value, such as "en-US". */
	public static String getAcceptLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String country = locale.getCountry();
		return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
	}
}
