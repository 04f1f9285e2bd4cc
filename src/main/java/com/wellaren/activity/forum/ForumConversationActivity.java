package com.wellaren.activity.forum;

/** Lists the signed-in user's conversations. */
public class ForumConversationActivity extends ForumListActivity {
	@Override
	protected String path() {
		return "conversations";
	}
}
