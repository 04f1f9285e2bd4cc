/*
 * The app's host here, which stands in for a device: there is no device or emulator, so this starts
 * the stand-in forum server, then the launcher activity (MainActivity) under Robolectric, and prints
 * what the app shows: the module list, then each module's screen, opened in turn as by a tap.
 * The README's start command runs it: mvn -B test -Dtest=AppHost
 */
package forumserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
	@Test
	public void start() throws Exception {
		ForumServer server = ForumServer.start();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView list = (ListView) main.findViewById(android.R.id.list);
			System.out.println("== " + main.getSupportActionBar().getTitle());
			show(main.findViewById(android.R.id.content), "");
			for (int position = 0; position < list.getCount(); position++) {
				list.performItemClick(list, position, position);
				settle();
				System.out.println("== " + main.getSupportActionBar().getTitle());
				show(main.findViewById(android.R.id.content), "");
				main.onBackPressed();
				settle();
			}
		} finally {
			server.stop();
		}
	}

	/** Lets the background loads finish and deliver their results. */
	private static void settle() throws InterruptedException {
		for (int round = 0; round < 40; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	/** Prints the texts and pages that are shown. */
	private static void show(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			String url = shadowOf((WebView) view).getLastLoadedUrl();
			System.out.println(indent + "[web page] " + (url != null ? url : shadowOf((WebView) view).getLastLoadDataWithBaseURL().data));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
				show(((ViewGroup) view).getChildAt(index), indent + "  ");
			}
		}
	}
}
