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

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
	private Card card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setCard(Card card) {
		this.card = card;
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (card.header != null) {
			View headerView = inflater.inflate(card.header.layout, this, false);
			card.header.setupInnerViewElements(headerView);
			addView(headerView);
		}
		if (card instanceof CardWithList && ((CardWithList) card).rows != null) {
			final CardWithList listCard = (CardWithList) card;
			for (final CardWithList.ListObject row : listCard.rows) {
				View rowView = listCard.setupChildView(row, inflater.inflate(listCard.getChildLayoutId(), this, false));
				rowView.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						if (row.getOnItemClickListener() != null) {
							row.getOnItemClickListener().onItemClick(row);
						}
					}
				});
				addView(rowView);
			}
		}
	}

	public Card getCard() {
		return card;
	}

	public void replaceCard(Card card) {
		setCard(card);
	}
}
