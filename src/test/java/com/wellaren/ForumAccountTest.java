/*
 * Drives the forum module's Account and Forum cards through sign-in, sign-up, sign-out, restored
 * credentials, search and row taps. Each test checks the rows each card lists, the toasts shown
 * and the sign-in state that the server records. Robolectric's shadow only records the sign-in and
 * sign-up forms that MainActivity asks to start, so the tests start them by hand and hand their
 * result back with receiveResult. A change to the server's settings shows only after
 * account().forum is cleared and onSignedOut is called, after which the tests wait for the cards'
 * new rows.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.EditText;

import com.all.sure.odds.daily.tips.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ForumAccountTest extends AppTestCase {
	private static final int ACCOUNT = R.id.card_account;
	private static final int FORUM = R.id.card_forum;

	/** Fills in the form that the row opened, submits it, and hands its result back to MainActivity. */
	private ForumSignInActivity submitForm(MainActivity main, String row, String... fields) throws Exception {
		tapRow(main, ACCOUNT, row);
		// The tapped row only records a start for a result in MainActivity's shadow, so the next
		// recorded start is this row's form.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		// Only "Sign In" opens ForumSignInActivity, and any other row must open
		// ForumSignUpActivity; the cast that follows relies on the sign-up form also being a
		// ForumSignInActivity.
		Class<?> form = row.equals("Sign In") ? ForumSignInActivity.class : ForumSignUpActivity.class;
		assertEquals(form.getName(), intent.getComponent().getClassName());
		assertEquals(3L, intent.getLongExtra("ARG_MODULE_ID", 0));
		ForumSignInActivity activity = (ForumSignInActivity) start(intent);
		// Fields are filled in this order. Passing ("alice") leaves password and email empty;
		// passing two values leaves only email empty.
		int[] ids = { R.id.user_name, R.id.password, R.id.email };
		for (int index = 0; index < fields.length; index++) {
			((EditText) activity.findViewById(ids[index])).setText(fields[index]);
		}
		// Cleared so that a toast from an earlier submit cannot satisfy the wait below.
		ShadowToast.reset();
		activity.findViewById(R.id.submit).performClick();
		// A submit ends in one of two ways: the form finishes, or a toast reports a problem. The
		// wait stops at whichever comes first, or fails after waitFor's ten seconds.
		waitFor(() -> activity.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		if (activity.isFinishing()) {
			assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
			// Delivers RESULT_OK to MainActivity as Android would when the form finishes. A
			// refused submit delivers nothing, and the form stays open.
			shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		}
		// The form is returned even when it stayed open, so callers can check isFinishing and the
		// toast.
		return activity;
	}

	/**
	 * Signs in as alice and waits for her four rows: the signed-in state that the row and sign-out
	 * tests start from.
	 */
	private MainActivity signedIn() throws Exception {
		MainActivity main = openForum();
		submitForm(main, "Sign In", "alice", "alice-secret");
		waitForRows(main, ACCOUNT, "Messages", "Conversations", "Profile", "Sign Out");
		return main;
	}

	@Test
	public void signedOutRowsFollowTheForumSettings() throws Exception {
		MainActivity main = openForum();
		// With the server's default settings, a guest sees both sign-in rows and both forum rows.
		waitForRows(main, ACCOUNT, "Sign In", "Sign Up");
		waitForRows(main, FORUM, "People", "Statistics");

		// The server's new settings reach the cards only after the cached forum settings are
		// dropped and the signed-out path loads them again.
		server.data.getJSONObject("settings").put("signUpEnabled", "0").put("peopleEnabled", "0");
		account().forum = null;
		main.onSignedOut();
		waitForRows(main, ACCOUNT, "Sign In");
		waitForRows(main, FORUM, "Statistics");

		// A forum that guests may not view restricts a guest: no People even where it is enabled.
		server.data.getJSONObject("settings").put("peopleEnabled", "1").put("guestViewEnabled", "0");
		account().forum = null;
		main.onSignedOut();
		// Waits on isRestricted first. The Forum card lists only Statistics both before and after
		// this reload, so its rows alone could not show that the new settings have arrived.
		waitFor(() -> account().isRestricted());
		waitForRows(main, FORUM, "Statistics");
	}

	@Test
	public void signInIsCheckedAndShowsTheUser() throws Exception {
		MainActivity main = openForum();
		// With only a user name the password stays empty, so the form shows a toast and stays
		// open.
		ForumSignInActivity form = submitForm(main, "Sign In", "alice");
		assertEquals("Please fill in every field", ShadowToast.getTextOfLatestToast());
		// A wrong password is refused by the server; the toast names the problem and the form does
		// not finish.
		form = submitForm(main, "Sign In", "alice", "wrong");
		assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		submitForm(main, "Sign In", "alice", "alice-secret");
		waitForRows(main, ACCOUNT, "Messages", "Conversations", "Profile", "Sign Out");
		// Once signed in, the Account card's header shows the user name instead of "Account".
		assertEquals("alice", StartTest.title(main, ACCOUNT));
		waitForRows(main, FORUM, "People", "Statistics");
		ApplicationContext app = (ApplicationContext) main.getApplication();
		// The password is kept in the credential store for the next opening, and the server holds
		// a session for alice.
		assertEquals("alice-secret", app.credentialStore.getPassword(account()));
		assertTrue(server.isSignedIn("alice"));
	}

	@Test
	public void signUpRegistersAndSignsIn() throws Exception {
		MainActivity main = openForum();
		// Sign-up takes three fields, email last, and leaves the new user signed in with the full
		// set of rows.
		submitForm(main, "Sign Up", "dave", "dave-secret", "dave@example.com");
		waitForRows(main, ACCOUNT, "Messages", "Conversations", "Profile", "Sign Out");
		assertEquals("dave", StartTest.title(main, ACCOUNT));

		// After signing out, a second sign-up with the same name is refused by the server with a
		// toast.
		submitForm(signedOutAgain(main), "Sign Up", "dave", "other", "d@example.com");
		assertEquals("That user name is taken", ShadowToast.getTextOfLatestToast());
	}

	private MainActivity signedOutAgain(MainActivity main) throws Exception {
		tapRow(main, ACCOUNT, "Sign Out");
		// The sign-out row asks for confirmation first; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForRows(main, ACCOUNT, "Sign In", "Sign Up");
		return main;
	}

	@Test
	public void signOutAsksThenEndsTheSignIn() throws Exception {
		MainActivity main = signedIn();
		tapRow(main, ACCOUNT, "Sign Out");
		// The negative button dismisses the dialog. Idling runs any posted work before the check
		// that the account is still signed in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(account().isSignedIn());

		signedOutAgain(main);
		assertEquals("Account", StartTest.title(main, ACCOUNT));
		ApplicationContext app = (ApplicationContext) main.getApplication();
		assertNull(app.credentialStore.getUserName(account()));
		// The server's side of the sign-out is polled through waitFor, which runs queued
		// main-thread work between checks.
		waitFor(() -> !server.isSignedIn("alice"));
	}

	@Test
	public void aRestartedAppRestoresTheUserAndRefreshReloads() throws Exception {
		// Credentials stored before launch let the forum restore bob without the sign-in form.
		storeCredentials("bob", "bob-secret");
		MainActivity main = openForum();
		// bob's card lists only Profile and Sign Out, with no Messages or Conversations rows.
		waitForRows(main, ACCOUNT, "Profile", "Sign Out");
		assertEquals("bob", StartTest.title(main, ACCOUNT));

		// Sets the cached user's canMessage flag, so the Messages row that appears after the
		// refresh menu item shows that the rows were rebuilt.
		account().user.canMessage = true;
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitForRows(main, ACCOUNT, "Messages", "Profile", "Sign Out");
	}

	@Test
	public void searchShowsWhenAllowedAndOpensTheSearchScreen() throws Exception {
		MainActivity main = openForum();
		MenuItem search = shadowOf(main).getOptionsMenu().findItem(R.id.menu_search);
		// With the default settings, guests may search, so the search item is shown.
		assertTrue(search.isVisible());
		((SearchView) search.getActionView()).setQuery("odds", true);
		// The search screen's start is recorded on the application's shadow, not MainActivity's,
		// so it is read from there.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("odds", intent.getStringExtra("ARG_SEARCH_QUERY"));
		assertEquals(3L, intent.getLongExtra("ARG_MODULE_ID", 0));

		// Turning guest search off hides the item once the signed-out path has loaded the new
		// settings.
		server.data.getJSONObject("settings").put("guestSearchEnabled", "0");
		account().forum = null;
		main.onSignedOut();
		waitFor(() -> !shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).isVisible());
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		MainActivity main = signedIn();
		// Each entry gives the card, the row label and the screen that the row must open.
		Object[][] rows = { { ACCOUNT, "Messages", ForumMessageActivity.class }, { ACCOUNT, "Conversations", ForumConversationActivity.class },
				{ ACCOUNT, "Profile", ForumProfileActivity.class }, { FORUM, "People", ForumPeopleActivity.class },
				{ FORUM, "Statistics", ForumStatisticsActivity.class } };
		for (Object[] row : rows) {
			tapRow(main, (Integer) row[0], (String) row[1]);
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(((Class<?>) row[2]).getName(), intent.getComponent().getClassName());
			assertEquals(3L, intent.getLongExtra("ARG_MODULE_ID", 0));
			// Only Profile also carries the user; "1" is alice's id as the server gives it.
			if (row[1].equals("Profile")) {
				assertEquals("alice", intent.getStringExtra("ARG_USER_NAME"));
				assertEquals("1", intent.getStringExtra("ARG_USER_ID"));
			}
		}
	}

	@Test
	public void anUnreachableServerLeavesTheCardsSignedOut() throws Exception {
		// The server is stopped before launch. Both cards then show only Sign In and Statistics,
		// with no Sign Up and no People rows.
		server.stop();
		MainActivity main = openForum();
		waitForRows(main, ACCOUNT, "Sign In");
		waitForRows(main, FORUM, "Statistics");
	}
}
