/*
 * Hosts ForumStatisticsFragment under an action bar tinted with the theme colour, with an Up arrow
 * that closes the screen.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumStatisticsFragment;

/** Shows ForumStatisticsFragment for its ARG_MODULE_ID. */
public class ForumStatisticsActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationContext appContext = (ApplicationContext) getApplicationContext();
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.preferences.theme.ActionBarBgColor)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The fragment is added only on first creation; a recreated activity gets it back from the
		// fragment manager.
		if (savedInstanceState == null) {
			ForumStatisticsFragment fragment = new ForumStatisticsFragment();
			// All of the intent's extras become the fragment's arguments, so ARG_MODULE_ID reaches
			// it under the same key.
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up closes this activity and returns to whichever screen started it, rather than
			// building a parent stack.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
