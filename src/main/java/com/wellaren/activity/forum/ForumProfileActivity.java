package com.wellaren.activity.forum;

import android.net.Uri;
import android.os.Bundle;

/** Lists the profile of the user of ARG_USER_ID, under the title ARG_USER_NAME. */
public class ForumProfileActivity extends ForumListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("ARG_USER_NAME"));
	}

	@Override
	protected String path() {
		return "profile?userId=" + Uri.encode(getIntent().getStringExtra("ARG_USER_ID"));
	}
}
