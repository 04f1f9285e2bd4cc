/*
 * Stand-in for the image views library, written for this project from its callers: gives a new
 * controller builder.
 */
package com.facebook.drawee.a.a;

public final class b_2 {
	public static d a() {
		return new d();
	}
}
