package com.wellaren.activity.forum;

/** Lists the signed-in user's messages. */
public class ForumMessageActivity extends ForumListActivity {
	@Override
	protected String path() {
		return "messages";
	}
}
