/*
 * Stand-in for the card views library, written for this project from its callers: a card header,
 * the layout that CardViewNative inflates for it and its title; the context is not kept.
 * Subclasses bind the inflated layout in setupInnerViewElements.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
	public final int layout;
	protected String mTitle;

	public CardHeader(Context context, int layout) {
		this.layout = layout;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setupInnerViewElements(View view) {
	}
}
