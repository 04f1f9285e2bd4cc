/*
 * Stand-in for the card views library, written for this project from its callers: a view that
 * shows a card: its header layout, bound by the header, then one row layout for each row, bound
 * by the card, a tap on a row calling the row's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
	private b_2 card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setCard(b_2 card) {
		this.card = card;
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (card.header != null) {
			View headerView = inflater.inflate(card.header.layout, this, false);
			card.header.a(headerView);
			addView(headerView);
		}
		if (card instanceof a_2 && ((a_2) card).rows != null) {
			final a_2 listCard = (a_2) card;
			for (final a_2.c row : listCard.rows) {
				View rowView = listCard.a(row, inflater.inflate(listCard.d(), this, false));
				rowView.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						if (row.getListener() != null) {
							row.getListener().a(row);
						}
					}
				});
				addView(rowView);
			}
		}
	}

	public b_2 getCard() {
		return card;
	}

	public void a(b_2 card) {
		setCard(card);
	}
}
