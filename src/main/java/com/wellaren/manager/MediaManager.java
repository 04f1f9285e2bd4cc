/*
 * Holds one media item's URL and title, set together by setMedia and read back through getters,
 * plus a video flag.
 */
package com.wellaren.manager;

/** The media that MediaPlayerActivity plays. */
public class MediaManager {
	private String url;
	private String title;
	private boolean video;

	public void setMedia(String url, String title) {
		this.url = url;
		this.title = title;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}
}
