/*
 * Stand-in for the card views library, written for this project from its callers: a card, which
 * is a header and the rows a CardViewNative shows.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
	protected final Context context;
	public CardHeader header;

	public Card(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
