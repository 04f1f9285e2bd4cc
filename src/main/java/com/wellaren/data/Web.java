package com.wellaren.data;

/**
 * The page of a web module: a URL to load ("Link") or the HTML to show.
 */
public class Web {
	private final String type;
	private final String data;

	public Web(String type, String data) {
		this.type = type;
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public String getData() {
		return data;
	}
}
