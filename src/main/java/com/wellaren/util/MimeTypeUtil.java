package com.wellaren.util;

import java.net.URLConnection;

public final class MimeTypeUtil {
	/** The MIME type that the URL's file name stands for, or null when it is unknown. */
	public static String getMimeType(String url) {
		String path = url.replaceAll("[?#].*$", "");
		return URLConnection.guessContentTypeFromName(path);
	}
}
