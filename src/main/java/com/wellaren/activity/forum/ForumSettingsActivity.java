package com.wellaren.activity.forum;

/** Lists the forum's settings. */
public class ForumSettingsActivity extends ForumListActivity {
	@Override
	protected String path() {
		return "settings";
	}
}
