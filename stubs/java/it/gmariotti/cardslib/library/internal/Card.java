/*
 * Stand-in for the card views library, written for this project from its callers: a card, which
 * is a header and the rows a CardViewNative shows.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
	protected final Context context;
	public i header;

	public b_2(Context context) {
		this.context = context;
	}
}
