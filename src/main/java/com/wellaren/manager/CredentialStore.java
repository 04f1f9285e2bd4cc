/*
 * Stores one user name and one password per forum module in a private SharedPreferences file,
 * keyed by the account's module id; ForumSignInActivity writes them after a successful sign-in.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumAccount;

/**
 * Keeps each forum account's user name and password in SharedPreferences; null clears one.
 */
public class CredentialStore {
	private final SharedPreferences store;

	public CredentialStore(Context context) {
		store = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumAccount account) {
		// For example, module 5 is read from the key "userName_5"; the result is null when nothing
		// is stored.
		return store.getString("userName_" + account.moduleId, null);
	}

	public String getPassword(ForumAccount account) {
		return store.getString("password_" + account.moduleId, null);
	}

	public void setUserName(ForumAccount account, String userName) {
		put("userName_" + account.moduleId, userName);
	}

	public void setPassword(ForumAccount account, String password) {
		put("password_" + account.moduleId, password);
	}

	private void put(String key, String value) {
		if (value == null) {
			// apply writes to disk in the background, but the in-memory value changes at once, so
			// a following get already sees the change.
			store.edit().remove(key).apply();
		} else {
			store.edit().putString(key, value).apply();
		}
	}
}
