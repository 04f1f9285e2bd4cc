package com.wellaren.entity.forum;

/**
 * A module's forum account: the forum's settings, and the signed-in user with the token of the
 * user's sign-in at the forum server.
 */
public class ForumAccount {
	/** The forum's settings; "1" enables a setting, "0" disables it. */
	public static class Forum {
		public String signUpEnabled;
		public String peopleEnabled;
		public String guestSearchEnabled;
		public String guestViewEnabled;
	}

	/** The signed-in user and what the user may do. */
	public static class User {
		public String userId;
		public String userName;
		public String avatarUrl;
		public boolean canSearch;
		public boolean canMessage;
		public boolean canConversation;
	}

	public final long moduleId;
	public Forum forum;
	public User user;
	public String token;

	public ForumAccount(long moduleId) {
		this.moduleId = moduleId;
	}

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean canSearch() {
		return isSignedIn() ? user.canSearch : forum != null && "1".equals(forum.guestSearchEnabled);
	}

	public boolean canMessage() {
		return isSignedIn() && user.canMessage;
	}

	public boolean canConversation() {
		return isSignedIn() && user.canConversation;
	}

	/** A guest of a forum that guests may not view. */
	public boolean isRestricted() {
		return !isSignedIn() && forum != null && !"1".equals(forum.guestViewEnabled);
	}
}
