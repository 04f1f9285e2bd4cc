/*
 * Opens the forum's list screens (messages, conversations, profile, people and search results) and
 * compares each screen's rows, read through toString, with what the server holds. A search with no
 * match and a stopped server must both show the empty view. Each screen is started by hand from
 * the intent recorded on the application's shadow, because Robolectric only records starts.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;

import com.all.sure.odds.daily.tips.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ForumListTest extends AppTestCase {
	/** Starts the screen that the intent names and gives the rows it lists once loaded. */
	private static List<String> shown(Intent intent) throws Exception {
		Activity activity = start(intent);
		ListView list = (ListView) activity.findViewById(R.id.list);
		// The adapter being set is taken as the sign that the screen's load has finished.
		waitFor(() -> list.getAdapter() != null);
		List<String> rows = new ArrayList<String>();
		for (int position = 0; position < list.getCount(); position++) {
			rows.add(list.getItemAtPosition(position).toString());
		}
		// Ties the empty view to the row count both ways: it is visible exactly when no rows were
		// listed.
		assertEquals(rows.isEmpty(), activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		return rows;
	}

	private static List<String> tap(MainActivity main, int card, String row) throws Exception {
		tapRow(main, card, row);
		// Screens opened from the cards are recorded on the application's shadow, so the intent is
		// read from there.
		return shown(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static List<String> search(MainActivity main, String query) throws Exception {
		((SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery(query, true);
		return shown(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theForumScreensListWhatTheServerGives() throws Exception {
		storeCredentials("alice", "alice-secret");
		MainActivity main = openForum();
		waitForRows(main, R.id.card_account, "Messages", "Conversations", "Profile", "Sign Out");
		// Each row joins two texts with a newline, here the sender and the message.
		assertEquals(Arrays.asList("bob\nDid you see the odds for Sunday?", "carol\nThanks for the welcome!"), tap(main, R.id.card_account, "Messages"));
		assertEquals(Arrays.asList("Sunday's picks\nLet's compare on Saturday.", "Forum rules\nBe kind to newcomers."),
				tap(main, R.id.card_account, "Conversations"));
		assertEquals(Arrays.asList("User name\nalice", "Posts\n4", "Threads\n2"), tap(main, R.id.card_account, "Profile"));
		assertEquals(Arrays.asList("alice\n4 posts", "bob\n2 posts", "carol\n0 posts"), tap(main, R.id.card_forum, "People"));
		// The query "ODDS" finds "How to read the odds", so the query's case does not have to
		// match the title's.
		assertEquals(Arrays.asList("How to read the odds\nbob"), search(main, "ODDS"));
	}

	@Test
	public void nothingFoundOrAnUnreachableServerShowsTheEmptyView() throws Exception {
		MainActivity main = openForum();
		assertEquals(0, search(main, "no such thread").size());
		server.stop();
		// Once the server is stopped, the People screen still opens but shows no rows and the
		// empty view.
		assertEquals(0, tap(main, R.id.card_forum, "People").size());
	}
}
