/*
 * Checks the forum statistics screen: which counts it lists and in what order, how they are
 * formatted, what refresh shows, the empty view and toasts, and the icon and text colours that
 * follow the theme. Most tests open the screen directly with the forum module id. open() waits
 * until the progress view is gone, which ends loading for every case, including a refusal and an
 * unreachable server.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.all.sure.odds.daily.tips.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ForumStatisticsTest extends AppTestCase {
	private static final int STATS = R.id.card_statistics_stats;

	/** Opens the statistics screen, as the account screen's Statistics row does. */
	private ForumStatisticsActivity open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 3L);
		ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
		// The progress view being gone is the wait's sign that loading ended, whatever the
		// outcome.
		waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
		return activity;
	}

	private static boolean showsEmpty(ForumStatisticsActivity activity) {
		// Empty means both conditions together: the empty view is shown and the statistics card is
		// gone.
		return activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE && activity.findViewById(STATS).getVisibility() == View.GONE;
	}

	@Test
	public void showsTheServersCountsFromTheStatisticsRow() throws Exception {
		// With guestsOnline at 12345, both the Online and the Guests online rows read "12,345",
		// with a grouping separator.
		server.data.getJSONObject("settings").put("guestsOnline", 12345);
		MainActivity main = openForum();
		tapRow(main, R.id.card_forum, "Statistics");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ForumStatisticsActivity activity = (ForumStatisticsActivity) start(intent);
		waitForRows(activity, STATS, "Threads", "Posts", "Members", "Active members", "Online", "Guests online");
		assertEquals(Arrays.asList("3", "6", "3", "2", "12,345", "12,345"), rows(activity, STATS, R.id.row_value));
		assertEquals("Statistics", ((TextView) activity.findViewById(R.id.card_header_title)).getText().toString());

		// Tapping a row toasts its value, here "12,345".
		tapRow(activity, STATS, "Online");
		assertEquals("12,345", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadsTheForumSettingsFirstAndListsOnlyWhatTheServerGives() throws Exception {
		// The server's statistics list limits the rows to those it names, in its order: Posts,
		// then Members.
		server.data.getJSONObject("settings").put("statistics", new JSONArray().put("totalPosts").put("totalMembers"));
		ForumStatisticsActivity activity = open();
		// The screen opened directly still loaded the forum settings into the cached account
		// before listing anything.
		assertNotNull(((ApplicationContext) activity.getApplication()).accountRepository.getAccount(3).forum);
		assertEquals(Arrays.asList("Posts", "Members"), rows(activity, STATS));
	}

	@Test
	public void refreshShowsTheNewCounts() throws Exception {
		ForumStatisticsActivity activity = open();
		// Members is the third row, and reads "3" before erin signs up.
		assertEquals("3", rows(activity, STATS, R.id.row_value).get(2));
		((ApplicationContext) activity.getApplication()).accountRepository.signUp(3, "erin", "erin-secret", "erin@example.com");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// After the refresh menu item, the same row must read "4".
		waitFor(() -> rows(activity, STATS, R.id.row_value).get(2).equals("4"));
	}

	@Test
	public void emptyViewForARefusalAnUnreachableServerAndNoStatistics() throws Exception {
		// When guests may not view the forum, the screen shows the empty view and toasts the
		// refusal.
		server.data.getJSONObject("settings").put("guestViewEnabled", "0");
		assertEquals(true, showsEmpty(open()));
		assertEquals("Sign in to view this forum", ShadowToast.getTextOfLatestToast());

		// The toast is reset so that the check at the end covers the two following cases only.
		ShadowToast.reset();
		// An empty statistics list, and then a stopped server, each give the empty view without
		// any toast.
		server.data.getJSONObject("settings").put("guestViewEnabled", "1").put("statistics", new JSONArray());
		assertEquals(true, showsEmpty(open()));
		server.stop();
		assertEquals(true, showsEmpty(open()));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void iconAndLayoutFollowTheTheme() throws Exception {
		ForumStatisticsActivity activity = open();
		// With the default light theme, the refresh icon is the white one and the header text is
		// 0xFF212121.
		assertEquals(R.drawable.ic_refresh_white_24dp,
				shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
		assertEquals(0xFF212121, ((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor());

		ApplicationContext app = (ApplicationContext) activity.getApplication();
		// The theme is changed on the shared Preferences object, so the screen opened next reads
		// it on creation.
		app.preferences.theme.PrimaryBgColor = "DARK";
		app.preferences.theme.ActionBarBgColor = "#FFEB3B";
		activity = open();
		// With the dark theme and a yellow action bar, the refresh icon is the black one and the
		// header text is white.
		assertEquals(R.drawable.ic_refresh_black_24dp,
				shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
		assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor());
	}
}
