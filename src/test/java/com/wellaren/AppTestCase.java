package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.wellaren.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

	protected MainActivity launch() {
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

	/** Runs the main looper until the background tasks have delivered what makes the condition true. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
			idle();
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
