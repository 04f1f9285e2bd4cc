/*
 * Holds a ForumAccount per module, created on first request, and fills it from the module's forum
 * server. Every public call goes through call(), which builds the URL from the module's configured
 * address, sends the account's token if there is one, and parses the answer as JSON; readResult
 * then copies success and message into an ApiResult. saveCredentials must come before saveAccount,
 * which stores the token that later calls send; signOut drops that token.
 */
package com.wellaren.manager;

import com.wellaren.data.DataRepository;
import com.wellaren.entity.StatisticItem;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.entity.forum.ForumStatistics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one forum account per module and talks to the module's forum server: JSON over HTTP,
 * every answer of the form {"success": …, "data": …, "message": …}. A signed-in call sends the
 * token of the account's sign-in in the X-Token header.
 */
public class AccountRepository {
	/** A server's answer: its data on success, its message on failure. */
	public static class ApiResult<T> {
		/**
		 * False unless the answer's "success" is true; a missing key reads as false.
		 */
		public boolean success;
		public T data;
		public String message;
	}

	private final DataRepository dataRepository;
	/**
	 * Filled lazily by getAccount, so the same ForumAccount object comes back for a module on
	 * every call.
	 */
	private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();
	/**
	 * One pair serves all modules: each saveCredentials replaces the last, whichever module it was
	 * for.
	 */
	public String userName;
	public String password;

	public AccountRepository(DataRepository dataRepository) {
		this.dataRepository = dataRepository;
	}

	/**
	 * Synchronized so the UI thread and background tasks asking at the same time get the same
	 * account.
	 */
	public synchronized ForumAccount getAccount(long moduleId) {
		ForumAccount account = accounts.get(moduleId);
		if (account == null) {
			account = new ForumAccount(moduleId);
			accounts.put(moduleId, account);
		}
		return account;
	}

	public void saveCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public boolean hasCredentials() {
		return userName != null && password != null;
	}

	/** Loads the forum's settings into the module's account. */
	public void fetchAccount(long moduleId) throws IOException, JSONException {
		ForumAccount account = getAccount(moduleId);
		// A null body makes this a GET of the path "forum".
		JSONObject answer = call(account, "forum", null);
		// A refusal leaves the account's earlier forum settings in place; a success without a
		// "data" object throws.
		if (answer.optBoolean("success")) {
			JSONObject data = answer.getJSONObject("data");
			ForumAccount.Forum forum = new ForumAccount.Forum();
			forum.signUpEnabled = data.optString("signUpEnabled", null);
			forum.peopleEnabled = data.optString("peopleEnabled", null);
			forum.guestSearchEnabled = data.optString("guestSearchEnabled", null);
			forum.guestViewEnabled = data.optString("guestViewEnabled", null);
			account.forum = forum;
		}
	}

	/** Signs in with the saved credentials; the account's user is set on success. */
	public ApiResult<ForumAccount.User> saveAccount(long moduleId) throws IOException, JSONException {
		ApiResult<ForumAccount.User> result = new ApiResult<ForumAccount.User>();
		// Without credentials no request is made, and the result has success false and no message.
		if (!hasCredentials()) {
			return result;
		}
		ForumAccount account = getAccount(moduleId);
		JSONObject answer = call(account, "signin", new JSONObject().put("userName", userName).put("password", password));
		readResult(answer, result);
		if (result.success) {
			JSONObject data = answer.getJSONObject("data");
			ForumAccount.User user = new ForumAccount.User();
			user.userId = data.getString("userId");
			user.userName = data.getString("userName");
			user.avatarUrl = data.optString("avatarUrl", null);
			user.canSearch = data.optBoolean("canSearch");
			user.canMessage = data.optBoolean("canMessage");
			user.canConversation = data.optBoolean("canConversation");
			// The token is stored before user, and every later call for this module sends it as
			// X-Token.
			account.token = data.getString("token");
			account.user = user;
			result.data = user;
		}
		return result;
	}

	/** Registers a new member at the module's forum. */
	public ApiResult<Void> signUp(long moduleId, String userName, String password, String email) throws IOException, JSONException {
		JSONObject member = new JSONObject().put("userName", userName).put("password", password).put("email", email);
		return readResult(call(getAccount(moduleId), "signup", member), new ApiResult<Void>());
	}

	/** Ends the account's sign-in at the server; true when the server ended it. */
	public boolean signOut(long moduleId) {
		ForumAccount account = getAccount(moduleId);
		// No token means there is no sign-in to end, so no request is made.
		if (account.token == null) {
			return false;
		}
		try {
			// The empty JSON body makes this a POST.
			boolean signedOut = call(account, "signout", new JSONObject()).optBoolean("success");
			// The token is dropped whether or not the server confirms, so later calls go without
			// it; after an exception it stays.
			account.token = null;
			return signedOut;
		} catch (IOException | JSONException e) {
			return false;
		}
	}

	public ApiResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
		JSONObject answer = call(getAccount(moduleId), "statistics", null);
		ApiResult<ForumStatistics> result = readResult(answer, new ApiResult<ForumStatistics>());
		// A success without "data" gives success with null data.
		if (result.success && answer.has("data")) {
			JSONObject data = answer.getJSONObject("data");
			result.data = new ForumStatistics();
			// For example, {"totalThreads": 12} gives 12 here, while an absent "guestOnline" stays
			// null.
			result.data.totalThreads = count(data, "totalThreads");
			result.data.totalPosts = count(data, "totalPosts");
			result.data.totalMembers = count(data, "totalMembers");
			result.data.activeMembers = count(data, "activeMembers");
			result.data.totalOnline = count(data, "totalOnline");
			result.data.guestOnline = count(data, "guestOnline");
		}
		return result;
	}

	/**
	 * A list the forum gives for the module (its path: messages, conversations, members,
	 * search?q=…, profile?userId=…, settings), each entry a labelled value.
	 */
	public ApiResult<List<StatisticItem>> getList(long moduleId, String path) throws IOException, JSONException {
		JSONObject answer = call(getAccount(moduleId), path, null);
		ApiResult<List<StatisticItem>> result = readResult(answer, new ApiResult<List<StatisticItem>>());
		if (result.success) {
			// On success "data" must be an array, and each entry needs both "label" and "value"
			// strings, or a JSONException is thrown.
			JSONArray data = answer.getJSONArray("data");
			result.data = new ArrayList<StatisticItem>();
			for (int index = 0; index < data.length(); index++) {
				StatisticItem item = new StatisticItem();
				item.label = data.getJSONObject(index).getString("label");
				item.value = data.getJSONObject(index).getString("value");
				result.data.add(item);
			}
		}
		return result;
	}

	private static Integer count(JSONObject data, String name) throws JSONException {
		// getInt also accepts a numeric string such as "7"; anything else throws JSONException.
		return data.has(name) ? data.getInt(name) : null;
	}

	private static <T> ApiResult<T> readResult(JSONObject answer, ApiResult<T> result) {
		result.success = answer.optBoolean("success");
		// Null when the answer has no message.
		result.message = answer.optString("message", null);
		return result;
	}

	/** A GET, or a POST of the given body, to the forum server's API. */
	private JSONObject call(ForumAccount account, String path, JSONObject body) throws IOException, JSONException {
		// The module must be in the configuration, since the address comes from it. For example,
		// the path "profile?userId=42" requests the address plus "/api/profile?userId=42"; the
		// path is appended as given, so callers encode its query values.
		String address = dataRepository.getModuleById(account.moduleId).getAddress();
		HttpURLConnection connection = (HttpURLConnection) new URL(address + "/api/" + path).openConnection();
		try {
			// Connecting gives up after 5 seconds, and reading after 10.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			if (account.token != null) {
				connection.setRequestProperty("X-Token", account.token);
			}
			if (body != null) {
				// Setting doOutput turns the default GET into a POST; a null body keeps the GET.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			// An HTTP error status makes getInputStream throw IOException, so callers see such an
			// answer as an exception, not as a result.
			return new JSONObject(DataRepository.read(connection.getInputStream()));
		} finally {
			// The connection is disconnected after reading and after a failure alike.
			connection.disconnect();
		}
	}
}
