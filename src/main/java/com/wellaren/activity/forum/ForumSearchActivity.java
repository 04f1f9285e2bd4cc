package com.wellaren.activity.forum;

import android.net.Uri;

/** Lists the forum's threads that match ARG_SEARCH_QUERY. */
public class ForumSearchActivity extends ForumListActivity {
	@Override
	protected String path() {
		return "search?q=" + Uri.encode(getIntent().getStringExtra("ARG_SEARCH_QUERY"));
	}
}
