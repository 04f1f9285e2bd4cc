/*
 * Stand-in for the image views library, written for this project from its callers: builds the
 * controller of b_2 for an image Uri, reusing the view's old controller when there is one.
 */
package com.facebook.drawee.a.a;

import android.net.Uri;

public class d extends com.facebook.drawee.c.b_2 {
	private com.facebook.drawee.c.b_2 oldController;

	public d a(Uri request) {
		uri = request;
		return this;
	}

	public d a(com.facebook.drawee.c.b_2 oldController) {
		this.oldController = oldController;
		return this;
	}

	public com.facebook.drawee.c.b_2 c() {
		com.facebook.drawee.c.b_2 controller = oldController != null ? oldController : new com.facebook.drawee.c.b_2();
		controller.uri = uri;
		controller.d_3 = d_3;
		return controller;
	}
}
