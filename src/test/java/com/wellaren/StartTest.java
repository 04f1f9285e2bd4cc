/*
 * Checks the first screen. It lists three modules and opens a web module, which loads its URL with
 * an Accept-Language header and goes back to the list on back. It also opens the forum module's
 * account screen, with its two card titles and its default avatar.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.all.sure.odds.daily.tips.R;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wellaren.activity.MainActivity;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class StartTest extends AppTestCase {
	@Test
	public void listsTheModulesAndOpensAWebModule() {
		MainActivity activity = launch();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The list has three modules, and "Today" is the first.
		assertEquals(3, list.getCount());
		assertEquals("Today", list.getItemAtPosition(0).toString());

		openModule(activity, "Today");
		assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof WebFragment);
		ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.web));
		assertEquals("https://example.com/tips", web.getLastLoadedUrl());
		// The web module sends an Accept-Language header of en-US with its load.
		assertEquals("en-US", web.getLastAdditionalHttpHeaders().get("Accept-Language"));

		// Back leaves the web module. After idling, MainActivity shows the module list again with
		// all three entries.
		activity.onBackPressed();
		idle();
		assertEquals(3, ((ListView) activity.findViewById(android.R.id.list)).getCount());
	}

	@Test
	public void opensTheForumAccountScreen() throws Exception {
		MainActivity activity = openForum();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ForumAccountFragment);
		assertEquals("Account", title(activity, R.id.card_account));
		assertEquals("Forum", title(activity, R.id.card_forum));
		SimpleDraweeView avatar = (SimpleDraweeView) activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
		// The image views load through a native image pipeline that this host can't run, so the
		// check is on the image the avatar's controller asks for.
		assertTrue(avatar.getController().toString().contains("uri=" + UriUtil.getUriForResourceId(R.drawable.default_avatar_light) + ","));
	}

	/**
	 * Reads a card header's title; the forum account tests use it too.
	 */
	static String title(MainActivity activity, int card) {
		return ((TextView) activity.findViewById(card).findViewById(R.id.card_header_title)).getText().toString();
	}
}
