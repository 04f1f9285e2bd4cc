package com.wellaren.data;

/**
 * A module of the app's configuration: a web page or a forum.
 */
public class Module {
	public static final String KIND_WEB = "web";
	public static final String KIND_FORUM = "forum";

	private final long id;
	private final String guid;
	private final String title;
	private final String kind;
	private final String address;

	public Module(long id, String guid, String title, String kind, String address) {
		this.id = id;
		this.guid = guid;
		this.title = title;
		this.kind = kind;
		this.address = address;
	}

	public long getId() {
		return id;
	}

	public String getGuid() {
		return guid;
	}

	public String getTitle() {
		return title;
	}

	public String getKind() {
		return kind;
	}

	/** The forum server's address of a forum module. */
	public String getAddress() {
		return address;
	}

	@Override
	public String toString() {
		return title;
	}
}
