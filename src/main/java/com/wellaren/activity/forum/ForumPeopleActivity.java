package com.wellaren.activity.forum;

/** Lists the forum's members. */
public class ForumPeopleActivity extends ForumListActivity {
	@Override
	protected String path() {
		return "members";
	}
}
