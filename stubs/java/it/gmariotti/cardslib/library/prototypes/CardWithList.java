/*
 * Stand-in for the card views library, written for this project from its callers: a card with a
 * header and a list of rows. A() builds it from the subclass: a() gives the header, b() sets it up,
 * c() gives the rows, d() the row layout and a(c, View) binds a row.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
	public List<c> rows;
	/** The card's flag that b() sets; nothing in this stand-in reads it. */
	public boolean flag = true;

	public a_2(Context context) {
		super(context);
	}

	public void A() {
		header = a();
		b();
		rows = c();
	}

	public Context m() {
		return context;
	}

	public void a(boolean flag) {
		this.flag = flag;
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c> c();

	public abstract int d();

	public abstract View a(c row, View view);

	/** A row of a card. */
	public interface c {
		d getListener();
	}

	/** A row's click listener. */
	public interface d {
		void a(c row);
	}

	/** A row that belongs to a card and may have a click listener. */
	public static class a_3 implements c {
		public final b_2 card;
		private d listener;

		public a_3(b_2 card) {
			this.card = card;
		}

		public void a(d listener) {
			this.listener = listener;
		}

		public d getListener() {
			return listener;
		}
	}
}
