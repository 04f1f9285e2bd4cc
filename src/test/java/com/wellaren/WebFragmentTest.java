/*
 * Drives WebFragment inside MainActivity. It covers loading an HTML or URL module and an options
 * menu that follows history, loading and the theme. It also covers the routing of tapped links to
 * screens and other apps, downloads behind the storage permission, the page's JavaScript bridge,
 * file picking and the page shown after a load error. open() keeps the activity, the application,
 * the WebView and its WebViewClient in fields. Tests then call the client's callbacks by hand,
 * because Robolectric's WebView renders no pages.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.VideoView;

import com.all.sure.odds.daily.tips.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.web.WebFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class WebFragmentTest extends AppTestCase {
	private MainActivity main;
	private ApplicationContext app;
	private WebView web;
	private WebViewClient client;

	private void open(String title) {
		main = launch();
		app = (ApplicationContext) main.getApplication();
		openModule(main, title);
		web = (WebView) main.findViewById(R.id.web);
		client = shadowOf(web).getWebViewClient();
	}

	/** Taps a link on a loaded page; gives the intent it started, or null. */
	private Intent route(String url) {
		// Each tap follows two finished-page calls. The end of linksAreRoutedToTheirPlaces shows
		// that, without them, a link is still consumed but starts nothing.
		client.onPageFinished(web, "about:blank");
		client.onPageFinished(web, "about:blank");
		// Every routed link must be consumed, so the WebView itself never loads it.
		assertTrue(client.shouldOverrideUrlLoading(web, url));
		// Reads the next start recorded on MainActivity's shadow, which is null when the tap
		// started nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	private Menu menu() {
		// Runs pending main-thread work first, so the menu reflects the fragment's latest state.
		idle();
		return shadowOf(main).getOptionsMenu();
	}

	@Test
	public void anHtmlModuleLoadsWithTheBaseUrlAndIsCounted() {
		open("About");
		assertEquals("http://wellaren_base", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>About</h1>"));
		assertEquals(app.userAgent, web.getSettings().getUserAgentString());
		// Opening the module counted once under its guid in the module tracker's preferences.
		assertEquals(1, app.getSharedPreferences("module_tracker", Context.MODE_PRIVATE).getInt("b83e5d10-4c2f-4a7e-8f61-2c9d0e3a5b02", 0));
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "About us");
		assertEquals("About us", main.getSupportActionBar().getTitle());
		// An HTML module hides the refresh item.
		assertFalse(menu().findItem(R.id.menu_refresh).isVisible());
	}

	@Test
	public void menuFollowsHistoryLoadingAndTheme() {
		open("Today");
		client.onPageFinished(web, "https://example.com/tips");
		// With no history and the page finished, the backward and cancel items are hidden.
		assertFalse(menu().findItem(R.id.menu_backward).isVisible());
		assertFalse(menu().findItem(R.id.menu_cancel).isVisible());
		assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

		shadowOf(web).setCanGoBack(true);
		// The theme is switched before the page starts loading, so the menu rebuilt for that load
		// uses the dark back icon.
		app.preferences.theme.PrimaryBgColor = "DARK";
		client.onPageStarted(web, "https://example.com/next", null);
		assertTrue(menu().findItem(R.id.menu_backward).isVisible());
		assertTrue(menu().findItem(R.id.menu_cancel).isVisible());
		assertEquals(R.drawable.holo_dark_navigation_back, shadowOf(menu().findItem(R.id.menu_backward).getIcon()).getCreatedFromResId());
		shadowOf(main).clickMenuItem(R.id.menu_backward);
		// The backward and refresh items each call through to the WebView once.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void linksAreRoutedToTheirPlaces() {
		open("Today");
		String[][] routes = { { "wellaren.video:http://example.com/v.mp4", "com.wellaren.activity.ExoMediaPlayerActivity", "http://example.com/v.mp4" },
				{ "wellaren.audio:http://example.com/a.mp3", "com.wellaren.activity.MediaPlayerActivity", null },
				{ "wellaren.youtube:abc123", Intent.ACTION_VIEW, "vnd.youtube:abc123" },
				{ "http://wellaren_base/page", "com.wellaren.activity.WebBrowserActivity", "http:///page" },
				{ "tel:123", Intent.ACTION_DIAL, "tel:123" }, { "wtai://wp/mc;456", Intent.ACTION_VIEW, "tel:456" },
				{ "mailto:a@example.com", Intent.ACTION_SENDTO, "mailto:a@example.com" },
				{ "market://details?id=com.example", Intent.ACTION_VIEW, "market://details?id=com.example" },
				{ "https://example.com/latest.rss", Intent.ACTION_VIEW, "https://example.com/latest.rss" },
				{ "https://twitter.com/intent/tweet?url=x", Intent.ACTION_VIEW, "https://twitter.com/intent/tweet?url=x" },
				{ "intent:#Intent;package=com.example.app;end", Intent.ACTION_VIEW, "market://search?q=pname:com.example.app" },
				{ "https://example.com/clip.mp4", "com.wellaren.activity.WebActionActivity", "https://example.com/clip.mp4" },
				{ "https://example.com/page.html", "com.wellaren.activity.WebBrowserActivity", "https://example.com/page.html" } };
		for (String[] route : routes) {
			Intent intent = route(route[0]);
			// Intents that name a screen are checked by class and URL extra; the audio screen's
			// intent carries no URL extra. All others are checked by action and data.
			if (intent.getComponent() != null) {
				assertEquals(route[0], route[1], intent.getComponent().getClassName());
				assertEquals(route[0], route[2], intent.getStringExtra("URL"));
			} else {
				assertEquals(route[0], route[1], intent.getAction());
				assertEquals(route[0], route[2], intent.getDataString());
			}
		}
		// Called again without route()'s finished-page calls, the same link is still consumed but
		// starts no screen.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/page.html"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private static View content(Intent intent) throws Exception {
		// A started screen's own view is the first child of its content frame.
		return ((ViewGroup) start(intent).findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void theOpenedScreensShowAndPlayTheirMedia() throws Exception {
		open("Today");
		List<DataSource> played = new ArrayList<DataSource>();
		// The provider records every data source and answers each with 1000 ms of media and no
		// preparation delay, so the audio screen's source can be checked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> played.add(source) ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null);
		VideoView video = (VideoView) content(route("wellaren.video:http://example.com/v.mp4"));
		assertEquals("http://example.com/v.mp4", shadowOf(video).getVideoURIString());
		// The video screen plays its URL straight away.
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		// The audio screen shows its URL as text, and the first source the media player received
		// is that URL.
		assertEquals("http://example.com/a.mp3", ((TextView) content(route("wellaren.audio:http://example.com/a.mp3"))).getText().toString());
		assertEquals(DataSource.toDataSource("http://example.com/a.mp3"), played.get(0));
		WebView page = (WebView) content(route("https://example.com/page.html"));
		assertEquals("https://example.com/page.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void downloadsAskForThePermissionThenQueueTheFile() {
		open("Today");
		// The first download tap asks for the permission instead of downloading; 123 is the
		// request code checked here.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", route("https://example.com/files/report.pdf").getAction());
		assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);

		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Sets the wifi-only choice under the key that Preferences.DOWNLOAD_OVER_WIFI_ONLY names,
		// before the downloads are queued.
		app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("download_over_wifi_only", true).commit();
		// A download from the page's listener has an empty content disposition, so its name is
		// guessed from the URL and MIME type: "tips.zip".
		shadowOf(web).getDownloadListener().onDownloadStart("https://example.com/files/tips.zip", "", "", "application/zip", 10);
		// The query is dropped from the guessed name, so "report.pdf?v=2" is saved as report.pdf.
		route("https://example.com/files/report.pdf?v=2");
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(2, downloads.getRequestCount());
		// The tapped download is the second request, after the listener's download.
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(1));
		// The file goes to the app's download folder, and the wifi-only choice limits its networks
		// to wifi.
		assertEquals(app.fileManager.getDownloadUri("report.pdf"), request.getDestination());
		assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
		assertEquals("Downloading: report.pdf", ShadowToast.getTextOfLatestToast());
		assertEquals("tips.zip", shadowOf(downloads.getRequest(0)).getTitle());
	}

	@Test
	public void thePageBridgeAndFileUpload() {
		open("Today");
		// The page reaches the bridge under the name "WellaRen".
		WebFragment.JsBridge bridge = (WebFragment.JsBridge) shadowOf(web).getJavascriptInterface("WellaRen");
		bridge.showToast("Hello");
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
		// The theme is reported as "LIGHT" because the configured theme is not "DARK".
		assertEquals("LIGHT", bridge.getDisplayTheme());

		List<Uri[]> picked = new ArrayList<Uri[]>();
		// Runs the file chooser twice, first accepted and then cancelled, each time with the same
		// picked Uri in the result.
		for (int result : new int[] { Activity.RESULT_OK, Activity.RESULT_CANCELED }) {
			shadowOf(web).getWebChromeClient().onShowFileChooser(web, picked::add, null);
			Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			shadowOf(main).receiveResult(chooser, result, new Intent().setData(Uri.parse("file:///sdcard/photo.png")));
		}
		// An accepted pick hands the page an array holding the picked Uri. A cancelled pick hands
		// it null, even though the result carries data.
		assertEquals(Uri.parse("file:///sdcard/photo.png"), picked.get(0)[0]);
		assertNull(picked.get(1));
	}

	@Test
	public void aLoadErrorShowsPageNotFoundAndRefreshLoadsTheModuleAgain() {
		open("Today");
		// A load error toasts the error's description and replaces the page with a page-not-found
		// HTML.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "Host not found", "https://example.com/tips");
		assertEquals("Host not found", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Page not found</h1>"));
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		// Refresh after an error loads the module's URL again, rather than reloading the error
		// page, so reload is never called.
		assertEquals("https://example.com/tips", shadowOf(web).getLastLoadedUrl());
		assertEquals(0, shadowOf(web).getReloadInvocations());
	}
}
