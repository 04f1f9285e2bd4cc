/*
 * Stand-in for the image views library, written for this project from its callers: a controller
 * that shows the image of its Uri in a view: a resource Uri from the app's drawables, any other
 * Uri through ImageView.setImageURI. No image pipeline, cache or network loader.
 */
package com.facebook.drawee.c;

import android.net.Uri;
import android.widget.ImageView;

import com.facebook.common.util.e;

public class b_2 {
	public Uri uri;
	public boolean d_3 = true;

	public void show(ImageView view) {
		if (uri == null) {
			view.setImageDrawable(null);
		} else if (e.RESOURCE_SCHEME.equals(uri.getScheme())) {
			view.setImageResource(Integer.parseInt(uri.getLastPathSegment()));
		} else {
			view.setImageURI(uri);
		}
	}
}
