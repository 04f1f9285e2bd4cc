/*
 * Stand-in for the forum server, which can't be had here: a small server on loopback, on the JDK's
 * own HTTP server, that answers the forum calls of the app's AccountRepository (JSON over HTTP,
 * {"success": …, "data": …, "message": …}) from its own data file (forum-data.json beside this
 * file) and its open sign-ins. Every answer is computed from that data; sign-ups and sign-ins are
 * kept in memory only.
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.data.DataRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Serves every request under /api/ from one synchronized handler, so the shared data object and
 * the token map are touched by one request at a time. handle strips the /api/ prefix, splits the
 * query string, parses the JSON body and looks up the X-Token header among the open sign-ins (null
 * when the header is absent or unknown); answer then dispatches on the remaining path. answer
 * checks settings flags stored as the string "1" and the member's own can* booleans, and builds
 * its replies with success, refusal and label/value rows. A JSONException, from a malformed body
 * or from a missing field such as the email on sign-up, becomes a refusal. Refusals go out with
 * status 200 just like successes, so callers must read the success field. Sign-up appends a member
 * to the loaded list with the next id, the list's length plus one, so the fourth member gets id 4.
 */
public final class ForumServer implements HttpHandler {
	/** The port of the forum address in the app's configuration (res/raw/app_config.json). */
	public static final int PORT = 18631;

	/** The forum's data: settings, members, threads, messages, conversations. */
	public final JSONObject data;
	/** The open sign-ins: token to member. */
	private final Map<String, JSONObject> signIns = new HashMap<String, JSONObject>();
	private final HttpServer server;

	private ForumServer(int port) throws IOException, JSONException {
		data = new JSONObject(DataRepository.read(ForumServer.class.getResourceAsStream("/forum-data.json")));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/", this);
	}

	/** Starts a server with the data file's data, on the configured port. */
	public static ForumServer start() throws IOException, JSONException {
		ForumServer forumServer = new ForumServer(PORT);
		forumServer.server.start();
		return forumServer;
	}

	public void stop() {
		server.stop(0);
	}

	/** Whether a sign-in of the member of that name is open. */
	public synchronized boolean isSignedIn(String userName) {
		for (JSONObject member : signIns.values()) {
			if (member.optString("userName").equals(userName)) {
				return true;
			}
		}
		return false;
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String answer;
		try {
			String path = exchange.getRequestURI().getPath().substring("/api/".length());
			String body = DataRepository.read(exchange.getRequestBody());
			String token = exchange.getRequestHeaders().getFirst("X-Token");
			answer = answer(path, query(exchange.getRequestURI().getRawQuery()),
					body.isEmpty() ? new JSONObject() : new JSONObject(body), signIns.get(token), token).toString();
		} catch (JSONException e) {
			answer = "{\"success\":false,\"message\":" + JSONObject.quote("Bad request: " + e.getMessage()) + "}";
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private JSONObject answer(String path, Map<String, String> query, JSONObject body, JSONObject user, String token) throws JSONException {
		JSONObject settings = data.getJSONObject("settings");
		if (path.equals("forum")) {
			return success(settings);
		} else if (path.equals("signin")) {
			JSONObject member = member("userName", body.optString("userName"));
			if (member == null || !member.getString("password").equals(body.optString("password"))) {
				return refusal("Wrong user name or password");
			}
			String newToken = UUID.randomUUID().toString();
			signIns.put(newToken, member);
			JSONObject signedIn = new JSONObject(member.toString()).put("token", newToken);
			signedIn.remove("password");
			return success(signedIn);
		} else if (path.equals("signup")) {
			if (!"1".equals(settings.optString("signUpEnabled"))) {
				return refusal("Sign-up is closed");
			}
			if (member("userName", body.optString("userName")) != null) {
				return refusal("That user name is taken");
			}
			JSONArray members = data.getJSONArray("members");
			members.put(new JSONObject().put("userId", String.valueOf(members.length() + 1))
					.put("userName", body.getString("userName")).put("password", body.getString("password"))
					.put("email", body.getString("email")).put("avatarUrl", "")
					.put("canSearch", true).put("canMessage", true).put("canConversation", true));
			return success(null);
		} else if (path.equals("signout")) {
			return signIns.remove(token) != null ? success(null) : refusal("Not signed in");
		} else if (path.equals("settings")) {
			return success(rows(settings, settings.keys()));
		}
		// What follows is the forum itself, closed to guests where guests may not view it.
		if (user == null && !"1".equals(settings.optString("guestViewEnabled"))) {
			return refusal("Sign in to view this forum");
		}
		if (path.equals("statistics")) {
			return success(statistics(settings));
		} else if (path.equals("members")) {
			if (user == null && !"1".equals(settings.optString("peopleEnabled"))) {
				return refusal("Sign in to see the members");
			}
			JSONArray rows = new JSONArray();
			JSONArray members = data.getJSONArray("members");
			for (int index = 0; index < members.length(); index++) {
				String name = members.getJSONObject(index).getString("userName");
				rows.put(row(name, postsBy(name) + " posts"));
			}
			return success(rows);
		} else if (path.equals("search")) {
			if (user == null ? !"1".equals(settings.optString("guestSearchEnabled")) : !user.optBoolean("canSearch")) {
				return refusal("You may not search this forum");
			}
			String words = query.containsKey("q") ? query.get("q").toLowerCase() : "";
			JSONArray rows = new JSONArray();
			JSONArray threads = data.getJSONArray("threads");
			for (int index = 0; index < threads.length(); index++) {
				JSONObject thread = threads.getJSONObject(index);
				if (thread.getString("title").toLowerCase().contains(words)) {
					rows.put(row(thread.getString("title"), thread.getString("author")));
				}
			}
			return success(rows);
		} else if (path.equals("profile")) {
			JSONObject member = member("userId", query.get("userId"));
			if (member == null) {
				return refusal("No such member");
			}
			String name = member.getString("userName");
			return success(new JSONArray().put(row("User name", name)).put(row("Posts", String.valueOf(postsBy(name))))
					.put(row("Threads", String.valueOf(count("threads", "author", name)))));
		} else if (user == null) {
			return refusal("Sign in first");
		} else if (path.equals("messages") && user.optBoolean("canMessage")) {
			JSONArray rows = new JSONArray();
			JSONArray messages = data.getJSONArray("messages");
			for (int index = 0; index < messages.length(); index++) {
				JSONObject message = messages.getJSONObject(index);
				if (message.getString("to").equals(user.getString("userName"))) {
					rows.put(row(message.getString("from"), message.getString("text")));
				}
			}
			return success(rows);
		} else if (path.equals("conversations") && user.optBoolean("canConversation")) {
			JSONArray rows = new JSONArray();
			JSONArray conversations = data.getJSONArray("conversations");
			for (int index = 0; index < conversations.length(); index++) {
				JSONObject conversation = conversations.getJSONObject(index);
				if (conversation.getJSONArray("members").toString().contains("\"" + user.getString("userName") + "\"")) {
					rows.put(row(conversation.getString("title"), conversation.getString("last")));
				}
			}
			return success(rows);
		}
		return refusal("Not found: " + path);
	}

	/** The statistics that the settings make public, counted from the data and the open sign-ins. */
	private JSONObject statistics(JSONObject settings) throws JSONException {
		JSONArray threads = data.getJSONArray("threads");
		JSONArray members = data.getJSONArray("members");
		int posts = 0;
		Set<String> posters = new HashSet<String>();
		for (int index = 0; index < threads.length(); index++) {
			JSONArray authors = threads.getJSONObject(index).getJSONArray("posts");
			posts += authors.length();
			for (int post = 0; post < authors.length(); post++) {
				posters.add(authors.getString(post));
			}
		}
		Set<String> online = new HashSet<String>();
		for (JSONObject member : signIns.values()) {
			online.add(member.getString("userName"));
		}
		int guests = settings.optInt("guestsOnline");
		Map<String, Integer> counts = new HashMap<String, Integer>();
		counts.put("totalThreads", threads.length());
		counts.put("totalPosts", posts);
		counts.put("totalMembers", members.length());
		counts.put("activeMembers", posters.size());
		counts.put("totalOnline", online.size() + guests);
		counts.put("guestOnline", guests);
		JSONObject statistics = new JSONObject();
		JSONArray shown = settings.getJSONArray("statistics");
		for (int index = 0; index < shown.length(); index++) {
			statistics.put(shown.getString(index), counts.get(shown.getString(index)));
		}
		return statistics;
	}

	private int postsBy(String userName) throws JSONException {
		int posts = 0;
		JSONArray threads = data.getJSONArray("threads");
		for (int index = 0; index < threads.length(); index++) {
			JSONArray authors = threads.getJSONObject(index).getJSONArray("posts");
			for (int post = 0; post < authors.length(); post++) {
				posts += authors.getString(post).equals(userName) ? 1 : 0;
			}
		}
		return posts;
	}

	private int count(String list, String field, String value) throws JSONException {
		int count = 0;
		JSONArray items = data.getJSONArray(list);
		for (int index = 0; index < items.length(); index++) {
			count += items.getJSONObject(index).getString(field).equals(value) ? 1 : 0;
		}
		return count;
	}

	private JSONObject member(String field, String value) throws JSONException {
		JSONArray members = data.getJSONArray("members");
		for (int index = 0; index < members.length(); index++) {
			if (members.getJSONObject(index).getString(field).equals(value)) {
				return members.getJSONObject(index);
			}
		}
		return null;
	}

	private static JSONArray rows(JSONObject object, java.util.Iterator<String> names) throws JSONException {
		JSONArray rows = new JSONArray();
		while (names.hasNext()) {
			String name = names.next();
			rows.put(row(name, String.valueOf(object.get(name))));
		}
		return rows;
	}

	private static JSONObject row(String label, String value) throws JSONException {
		return new JSONObject().put("label", label).put("value", value);
	}

	private static JSONObject success(Object data) throws JSONException {
		return new JSONObject().put("success", true).put("data", data == null ? JSONObject.NULL : data);
	}

	private static JSONObject refusal(String message) throws JSONException {
		return new JSONObject().put("success", false).put("message", message);
	}

	private static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
		}
		return query;
	}
}
