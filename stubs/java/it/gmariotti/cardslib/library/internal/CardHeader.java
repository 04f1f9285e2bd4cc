/*
 * Stand-in for the card views library, written for this project from its callers: a card header,
 * the layout that CardViewNative inflates for it and the title kept in A. Subclasses bind the
 * inflated layout in a(View).
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
	public final Context context;
	public final int layout;
	protected String A;

	public i(Context context, int layout) {
		this.context = context;
		this.layout = layout;
	}

	public void a(String title) {
		A = title;
	}

	public void a(View view) {
	}
}
