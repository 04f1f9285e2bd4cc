/*
 * Base of the forum list screens: a subclass supplies only path(). onCreate reads the module id,
 * wires the empty view and starts LoadListTask. The task fetches the list through
 * AccountRepository.getList off the main thread, then turns each item into a two-line row; a
 * server refusal puts the server's message into the empty view.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.all.sure.odds.daily.tips.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.StatisticItem;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.AccountRepository;
import com.wellaren.util.AppAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The list screen of the forum screens: shows, as a plain list, what the forum server gives at
 * path() for ARG_MODULE_ID; nothing, or a server that can't be reached, shows the empty view.
 */
public abstract class ForumListActivity extends AppCompatActivity {
	protected long moduleId;
	private ListView listView;

	/** The server's path of this screen's list. */
	protected abstract String path();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_list);
		// A missing extra gives module 0.
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		listView = (ListView) findViewById(R.id.list);
		listView.setEmptyView(findViewById(R.id.empty));
		// path() is called from the task's doInBackground, not here.
		new LoadListTask().execute();
	}

	private final class LoadListTask extends AppAsyncTask {
		@Override
		protected Object doInBackground() {
			try {
				return ((ApplicationContext) getApplicationContext()).accountRepository.getList(moduleId, path());
			} catch (Exception e) {
				ErrorLogger.log(e);
				// A failure leaves a null result, which onPostExecute shows as an empty list with
				// the empty view's text unchanged.
				return null;
			}
		}

		@Override
		protected void onPreExecute() {
			// The empty view is hidden while loading; the ListView shows it again by itself once
			// the adapter set in onPostExecute has no rows.
			findViewById(R.id.empty).setVisibility(View.GONE);
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void onPostExecute(Object data) {
			AccountRepository.ApiResult<List<StatisticItem>> result = (AccountRepository.ApiResult<List<StatisticItem>>) data;
			List<String> rows = new ArrayList<String>();
			if (result != null && result.success && result.data != null) {
				for (StatisticItem item : result.data) {
					// For example, label "Posts" and value "12" become the two-line row
					// "Posts\n12".
					rows.add(item.label + "\n" + item.value);
				}
			} else if (result != null && result.message != null) {
				((TextView) findViewById(R.id.empty)).setText(result.message);
			}
			// The adapter is set even when there are no rows, which is what brings the empty view
			// back.
			listView.setAdapter(new ArrayAdapter<String>(ForumListActivity.this, android.R.layout.simple_list_item_1, rows));
		}

		@Override
		protected void onCancelled() {
		}
	}
}
