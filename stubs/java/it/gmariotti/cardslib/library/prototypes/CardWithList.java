/*
 * Stand-in for the card views library, written for this project from its callers: a card with a
 * header and a list of rows. init() builds it from the subclass: initCardHeader() gives the header,
 * initCard() sets it up, initChildren() gives the rows, getChildLayoutId() the row layout and
 * setupChildView binds a row.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
	public List<ListObject> rows;

	public CardWithList(Context context) {
		super(context);
	}

	public void init() {
		header = initCardHeader();
		initCard();
		rows = initChildren();
	}

	/** The one library call that initCard() makes; its use tells neither its name nor its effect, so
	 * it does nothing here. */
	public void a(boolean flag) {
	}

	protected abstract CardHeader initCardHeader();

	protected abstract void initCard();

	protected abstract List<ListObject> initChildren();

	public abstract int getChildLayoutId();

	public abstract View setupChildView(ListObject row, View view);

	/** A row of a card. */
	public interface ListObject {
		OnItemClickListener getOnItemClickListener();
	}

	/** A row's click listener. */
	public interface OnItemClickListener {
		void onItemClick(ListObject row);
	}

	/** A row of a card (which the stand-in doesn't keep) that may have a click listener. */
	public static class DefaultListObject implements ListObject {
		private OnItemClickListener listener;

		public DefaultListObject(Card card) {
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
		}

		public OnItemClickListener getOnItemClickListener() {
			return listener;
		}
	}
}
