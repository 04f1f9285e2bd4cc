package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.all.sure.odds.daily.tips.R;

import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import forumserver.ForumServer;

/** Starts the stand-in forum server for each test, and drives MainActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected ForumServer server;
	protected ActivityController<MainActivity> controller;

	@Before
	public void startServer() throws Exception {
		server = ForumServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Launches as on a current Android version, where a start from the application context needs a new task. */
	protected MainActivity launch() {
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 34;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	/** Taps the module of that title in MainActivity's list. */
	protected void openModule(MainActivity activity, String title) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		for (int position = 0; position < list.getCount(); position++) {
			if (list.getItemAtPosition(position).toString().equals(title)) {
				list.performItemClick(list, position, position);
			}
		}
		idle();
	}

	/** Starts the screen that the intent names, as Android would. */
	@SuppressWarnings("unchecked")
	protected static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Keeps credentials as an earlier sign-in would have, for the next opening to restore. */
	protected static void storeCredentials(String userName, String password) {
		ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
		app.credentialStore.setUserName(account(), userName);
		app.credentialStore.setPassword(account(), password);
	}

	/** The forum module's account. */
	protected static ForumAccount account() {
		return ((ApplicationContext) RuntimeEnvironment.getApplication()).accountRepository.getAccount(3);
	}

	/** Opens the forum module and waits for its account screen's first load. */
	protected MainActivity openForum() throws Exception {
		MainActivity activity = launch();
		openModule(activity, "Forum");
		waitFor(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
		return activity;
	}

	/** Runs the main looper until the background tasks have delivered what makes the condition true. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
			idle();
		}
	}

	/** Waits until the card lists exactly these rows. */
	protected static void waitForRows(Activity activity, int card, String... labels) throws Exception {
		waitFor(() -> rows(activity, card).equals(Arrays.asList(labels)));
	}

	protected static List<String> rows(Activity activity, int card) {
		return rows(activity, card, R.id.row_label);
	}

	/** The texts of that view of each row of the card. */
	protected static List<String> rows(Activity activity, int card, int text) {
		List<String> labels = new ArrayList<String>();
		ViewGroup cardView = (ViewGroup) activity.findViewById(card);
		for (int index = 0; index < cardView.getChildCount(); index++) {
			TextView label = (TextView) cardView.getChildAt(index).findViewById(text);
			if (label != null) {
				labels.add(label.getText().toString());
			}
		}
		return labels;
	}

	protected static void tapRow(Activity activity, int card, String label) {
		ViewGroup cardView = (ViewGroup) activity.findViewById(card);
		for (int index = 0; index < cardView.getChildCount(); index++) {
			TextView row = (TextView) cardView.getChildAt(index).findViewById(R.id.row_label);
			if (row != null && row.getText().toString().equals(label)) {
				cardView.getChildAt(index).performClick();
			}
		}
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
