/*
 * Stand-in for the image views library, written for this project from its callers: the Uri of an
 * app's drawable resource.
 */
package com.facebook.common.util;

import android.net.Uri;

public final class e {
	public static final String RESOURCE_SCHEME = "res";

	public static Uri a(int resourceId) {
		return new Uri.Builder().scheme(RESOURCE_SCHEME).path(String.valueOf(resourceId)).build();
	}
}
